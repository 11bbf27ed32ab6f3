/*
 * Turns integer category codes into display strings read from the app's string resources. There
 * are two static lookups: one for a small top-level set of codes and one for a much larger set of
 * finer codes. Each is a chain of equality tests that stops at the first match. Neither method
 * keeps state, so they can be called in any order by any caller holding a Context. A code that
 * neither chain lists gets the shared 'other' resource string rather than null.
 */
package com.milatia.core.ui;

import android.content.Context;

import com.welderia.milatia.R;

/**
 * Has no fields and is used only through its static methods. Both lookups read every string
 * through context.getResources(), so the returned text follows the resource configuration of the
 * Context passed in, not any value stored here.
 */
public class AiringCategoryUI {

	/**
	 * Maps a top-level code to its label. Only the eight consecutive values 67856 through 67863
	 * have their own strings. For example, 67858 fails the first two tests and returns the sports
	 * resource, while 67864, the next integer, passes no test and falls to the final else. The
	 * codes accepted here do not overlap those tested in getL2Category, so a code passed to the
	 * wrong method yields the 'other' string rather than an error.
	 */
	public static String getL1Category(Context context, int category){

		// This null start is never returned, because every branch below, including the final else,
		// assigns a string before the return.
		String categoryStr=null;

		// Every branch, the else included, calls context.getResources(), so a null Context throws
		// NullPointerException for any code, even one that would end in the fallback.
		if(category==67856){
			categoryStr = context.getResources().getString(R.string.vsipcategory_movies);
		}
		else if(category==67857){
			categoryStr = context.getResources().getString(R.string.vsipcategory_tvseries);
		}
		else if(category==67858){
			categoryStr = context.getResources().getString(R.string.vsipcategory_sports);
		}
		else if(category==67859){
			categoryStr = context.getResources().getString(R.string.vsipcategory_news_info);
		}
		else if(category==67860){
			categoryStr = context.getResources().getString(R.string.vsipcategory_entertainment);
		}
		else if(category==67861){
			categoryStr = context.getResources().getString(R.string.vsipcategory_kids);
		}
		else if(category==67862){
			categoryStr = context.getResources().getString(R.string.vsipcategory_music);
		}
		else if(category==67863){
			categoryStr = context.getResources().getString(R.string.vsipcategory_topics_documentary);
		}
		else{
			categoryStr = context.getResources().getString(R.string.vsipcategory_other);
		}


		// Nothing is cached. Each call does a fresh resource lookup, so a call made after a
		// configuration change reads through whatever Resources the given Context holds at that
		// moment.
		return categoryStr;
	}

	/**
	 * Maps a finer-grained code to its label using the same first-match chain as getL1Category,
	 * over codes tested from 67865 up to 67997. The tests run one after another, so a code near
	 * the end, such as 67997, passes through every earlier comparison before it matches. Each test
	 * is a single int comparison, so the cost stays small, but inserting a new code in the middle
	 * changes nothing for later codes as long as its value is not already tested above it.
	 */
	public static String getL2Category(Context context, int category){

		String categoryStr=null;

		// The tests mostly follow ascending order. Not every integer in the span has a branch, and
		// any value without one, such as 67864 just below this first test, reaches the final else
		// and gets the 'other' string.
		if(category==67865){
			categoryStr = context.getResources().getString(R.string.vsipcategory_action);
		}
		else if(category==67866){
			categoryStr= context.getResources().getString(R.string.vsipcategory_adult);
		}
		else if(category==67867){
			categoryStr = context.getResources().getString(R.string.vsipcategory_adventure);
		}
		else if(category==67868){
			categoryStr = context.getResources().getString(R.string.vsipcategory_animation);
		}
		else if(category==67869){
			categoryStr = context.getResources().getString(R.string.vsipcategory_art_experimental);
		}
		else if(category==67870){
			categoryStr = context.getResources().getString(R.string.vsipcategory_biopics);
		}
		else if(category==67871){
			categoryStr = context.getResources().getString(R.string.vsipcategory_classic_literature);
		}
		else if(category==67872){
			categoryStr = context.getResources().getString(R.string.vsipcategory_comedy);
		}
	
		else if(category==67873){
			categoryStr = context.getResources().getString(R.string.vsipcategory_crime);
		}
		else if(category==67874){
			categoryStr = context.getResources().getString(R.string.vsipcategory_drama);
		}
		else if(category==67876){
			categoryStr = context.getResources().getString(R.string.vsipcategory_epic);
		}
		else if(category==67877){
			categoryStr = context.getResources().getString(R.string.vsipcategory_fantasy);
		}
		else if(category==67878){
			categoryStr = context.getResources().getString(R.string.vsipcategory_history);
		}
		else if(category==67879){
			categoryStr = context.getResources().getString(R.string.vsipcategory_horror);
		}
		else if(category==67880){
			categoryStr = context.getResources().getString(R.string.vsipcategory_musical);
		}
		else if(category==67881){
			categoryStr = context.getResources().getString(R.string.vsipcategory_mystery);
		}
		else if(category==67882){
			categoryStr = context.getResources().getString(R.string.vsipcategory_romance);
		}
		else if(category==67883){
			categoryStr = context.getResources().getString(R.string.vsipcategory_sciencefiction);
		}
		else if(category==67884){
			categoryStr = context.getResources().getString(R.string.vsipcategory_spy);
		}
		else if(category==67885){
			categoryStr = context.getResources().getString(R.string.vsipcategory_swashbuckler);
		}
		else if(category==67886){
			categoryStr = context.getResources().getString(R.string.vsipcategory_teenager);
		}
		else if(category==67887){
			categoryStr = context.getResources().getString(R.string.vsipcategory_thriller);
		}
		else if(category==67888){
			categoryStr = context.getResources().getString(R.string.vsipcategory_war);
		}else if(category==67889){
			categoryStr = context.getResources().getString(R.string.vsipcategory_western);
		}
		else if(category==67890){
			// 67890 through 67895 read series-format resource names such as docudrama, reality,
			// sitcom and soap, following the film-genre run that ends with western at 67889.
			categoryStr=context.getResources().getString(R.string.vsipcategory_docudrama);
		}
		else if(category==67891){
			categoryStr=context.getResources().getString(R.string.vsipcategory_hospital);
		}
		else if(category==67892){
			categoryStr=context.getResources().getString(R.string.vsipcategory_proceduraldrama);
		}
		else if(category==67893){
			categoryStr=context.getResources().getString(R.string.vsipcategory_reality);
		}
		else if(category==67894){
			categoryStr=context.getResources().getString(R.string.vsipcategory_sitcom);
		}
		else if(category==67895){
			categoryStr=context.getResources().getString(R.string.vsipcategory_soap);
		}
		else if(category==67896){
			// From here through 67923 the branches read sport-named resources. The general 'other
			// sports' string comes first in this run, while getL1Category returns the broader
			// sports label for 67858, so the two methods give different text for related codes.
			categoryStr=context.getResources().getString(R.string.vsipcategory_othersports);
		}
		else if(category==67897){
			categoryStr=context.getResources().getString(R.string.vsipcategory_athletics_track_field);
		}
		else if(category==67898){
			categoryStr=context.getResources().getString(R.string.vsipcategory_baseball);
		}
		else if(category==67899){
			categoryStr=context.getResources().getString(R.string.vsipcategory_basketball);
		}
		else if(category==67900){
			categoryStr=context.getResources().getString(R.string.vsipcategory_boxing);
		}
		else if(category==67901){
			categoryStr=context.getResources().getString(R.string.vsipcategory_cricket);
		}
		else if(category==67902){
			categoryStr=context.getResources().getString(R.string.vsipcategory_cycling);
		}
		else if(category==67903){
			categoryStr=context.getResources().getString(R.string.vsipcategory_equesterian);
		}
		else if(category==67904){
			categoryStr=context.getResources().getString(R.string.vsipcategory_extremesports);
		}
		else if(category==67905){
			categoryStr=context.getResources().getString(R.string.vsipcategory_fieldhockey);
		}
		else if(category==67906){
			categoryStr=context.getResources().getString(R.string.vsipcategory_football);
		}
		else if(category==67907){
			categoryStr=context.getResources().getString(R.string.vsipcategory_golf);
		}
		else if(category==67908){
			categoryStr=context.getResources().getString(R.string.vsipcategory_handball);
		}
		else if(category==67909){
			categoryStr=context.getResources().getString(R.string.vsipcategory_icehockey);
		}
		else if(category==67910){
			categoryStr=context.getResources().getString(R.string.vsipcategory_martialarts);
		}
		else if(category==67911){
			categoryStr=context.getResources().getString(R.string.vsipcategory_motorsports);
		}
		else if(category==67912){
			categoryStr=context.getResources().getString(R.string.vsipcategory_olympics);
		}
		else if(category==67913){
			categoryStr=context.getResources().getString(R.string.vsipcategory_teamsports);
		}
		else if(category==67914){
			categoryStr=context.getResources().getString(R.string.vsipcategory_physicalfitness);
		}
		else if(category==67915){
			categoryStr=context.getResources().getString(R.string.vsipcategory_prowrestling);
		}
		else if(category==67916){
			categoryStr=context.getResources().getString(R.string.vsipcategory_sailing);
		}
		else if(category==67917){
			categoryStr=context.getResources().getString(R.string.vsipcategory_soccer);
		}
		else if(category==67918){
			categoryStr=context.getResources().getString(R.string.vsipcategory_specialevent);
		}
		else if(category==67919){
			categoryStr=context.getResources().getString(R.string.vsipcategory_sportsnews);
		}
		else if(category==67920){
			categoryStr=context.getResources().getString(R.string.vsipcategory_tennis);
		}
		else if(category==67921){
			categoryStr=context.getResources().getString(R.string.vsipcategory_volleyball);
		}
		else if(category==67922){
			categoryStr=context.getResources().getString(R.string.vsipcategory_watersports);
		}
		else if(category==67923){
			categoryStr=context.getResources().getString(R.string.vsipcategory_wintersports);
		}
		else if(category==67924){
			// 67924 through 67933 select news and information resource names. This is a finer
			// split than the single news_info string that getL1Category returns for 67859.
			categoryStr=context.getResources().getString(R.string.vsipcategory_communityissues);
		}
		else if(category==67925){
			categoryStr=context.getResources().getString(R.string.vsipcategory_currentaffairs);
		}
		else if(category==67926){
			categoryStr=context.getResources().getString(R.string.vsipcategory_finance_economics);
		}
		else if(category==67927){
			categoryStr=context.getResources().getString(R.string.vsipcategory_infomercial_shopping);
		}
		else if(category==67928){
			categoryStr=context.getResources().getString(R.string.vsipcategory_instructional);
		}
		else if(category==67929){
			categoryStr=context.getResources().getString(R.string.vsipcategory_interview);
		}
		else if(category==67930){
			categoryStr=context.getResources().getString(R.string.vsipcategory_news);
		}
		else if(category==67931){
			categoryStr=context.getResources().getString(R.string.vsipcategory_newsmagazine);
		}
		else if(category==67932){
			categoryStr=context.getResources().getString(R.string.vsipcategory_politics);
		}
		else if(category==67933){
			categoryStr=context.getResources().getString(R.string.vsipcategory_wheather);
		}
		else if(category==67934){
			// 67934 through 67940 select entertainment-format names such as award ceremonies, game
			// or quiz shows and talk shows, next to the single entertainment string that
			// getL1Category returns for 67860.
			categoryStr=context.getResources().getString(R.string.vsipcategory_awardceremonies);
		}
		else if(category==67935){
			categoryStr=context.getResources().getString(R.string.vsipcategory_charityprograms);
		}
		else if(category==67936){
			categoryStr=context.getResources().getString(R.string.vsipcategory_comedyshows);
		}
		else if(category==67937){
			categoryStr=context.getResources().getString(R.string.vsipcategory_entertainmentnews);
		}
		else if(category==67938){
			categoryStr=context.getResources().getString(R.string.vsipcategory_game_quizshow);
		}
		else if(category==67939){
			categoryStr=context.getResources().getString(R.string.vsipcategory_stageproduction);
		}
		else if(category==67940){
			categoryStr=context.getResources().getString(R.string.vsipcategory_talkshow);
		}
		else if(category==67941){
			// 67941 through 67966 select music-style resource names, each a narrower label than
			// the music string that getL1Category returns for 67862.
			categoryStr=context.getResources().getString(R.string.vsipcategory_alternative);
		}
		else if(category==67942){
			categoryStr=context.getResources().getString(R.string.vsipcategory_blues);
		}

		else if(category==67943){
			categoryStr=context.getResources().getString(R.string.vsipcategory_charts);
		}
		else if(category==67944){
			categoryStr=context.getResources().getString(R.string.vsipcategory_childrens);
		}
		else if(category==67945){
			categoryStr=context.getResources().getString(R.string.vsipcategory_classical);
		}
		else if(category==67946){
			categoryStr=context.getResources().getString(R.string.vsipcategory_concert);
		}

		else if(category==67947){
			categoryStr=context.getResources().getString(R.string.vsipcategory_country_folk);
		}
		else if(category==67948){
			categoryStr=context.getResources().getString(R.string.vsipcategory_dance_house);
		}
		else if(category==67949){
			categoryStr=context.getResources().getString(R.string.vsipcategory_easylistening);
		}
		else if(category==67950){
			categoryStr=context.getResources().getString(R.string.vsipcategory_electronica);
		}

		else if(category==67951){
			categoryStr=context.getResources().getString(R.string.vsipcategory_hiphop_rap);
		}
		else if(category==67952){
			categoryStr=context.getResources().getString(R.string.vsipcategory_holiday);
		}
		else if(category==67953){
			categoryStr=context.getResources().getString(R.string.vsipcategory_indierock);
		}
		else if(category==67954){
			categoryStr=context.getResources().getString(R.string.vsipcategory_jazz);
		}

		else if(category==67955){
			categoryStr=context.getResources().getString(R.string.vsipcategory_latin);
		}
		else if(category==67956){
			categoryStr=context.getResources().getString(R.string.vsipcategory_metal);
		}
		else if(category==67957){
			categoryStr=context.getResources().getString(R.string.vsipcategory_newage);
		}
		else if(category==67958){
			categoryStr=context.getResources().getString(R.string.vsipcategory_pop);
		}

		else if(category==67959){
			categoryStr=context.getResources().getString(R.string.vsipcategory_punk);
		}
		else if(category==67960){
			categoryStr=context.getResources().getString(R.string.vsipcategory_r_b);
		}
		else if(category==67961){
			categoryStr=context.getResources().getString(R.string.vsipcategory_reggae);
		}
		else if(category==67962){
			categoryStr=context.getResources().getString(R.string.vsipcategory_religious);
		}

		else if(category==67963){
			categoryStr=context.getResources().getString(R.string.vsipcategory_rock);
		}
		else if(category==67964){
			categoryStr=context.getResources().getString(R.string.vsipcategory_soundtrack_musical);
		}
		else if(category==67965){
			categoryStr=context.getResources().getString(R.string.vsipcategory_spoken_audio);
		}
		else if(category==67966){
			categoryStr=context.getResources().getString(R.string.vsipcategory_traditional);
		}
		else if(category==67968){
			// From 67968 to the end, the resources cover topic-style names such as education, law
			// and science. 67986 reuses the same music string that 67862 returns from
			// getL1Category, so the displayed text alone does not show which lookup or which code
			// produced it.
			categoryStr=context.getResources().getString(R.string.vsipcategory_fantasy_superheroes);
		}
		else if(category==67969){
			categoryStr=context.getResources().getString(R.string.vsipcategory_animals_pets);		}
		else if(category==67970){
			categoryStr=context.getResources().getString(R.string.vsipcategory_art_design);		}
		else if(category==67971){
			categoryStr=context.getResources().getString(R.string.vsipcategory_business_industry);		}
		else if(category==67972){
			categoryStr=context.getResources().getString(R.string.vsipcategory_education);		}
		else if(category==67973){
			categoryStr=context.getResources().getString(R.string.vsipcategory_ethnicity_culture);		}
		else if(category==67974){
			categoryStr=context.getResources().getString(R.string.vsipcategory_family_relationships);		}
		else if(category==67975){
			categoryStr=context.getResources().getString(R.string.vsipcategory_fashion);		}
		else if(category==67976){
			categoryStr=context.getResources().getString(R.string.vsipcategory_filmliteratue_arts);		}
		else if(category==67977){
			categoryStr=context.getResources().getString(R.string.vsipcategory_fire_rescue);		}
		else if(category==67978){
			categoryStr=context.getResources().getString(R.string.vsipcategory_fitness_exercise);		}
		else if(category==67979){
			categoryStr=context.getResources().getString(R.string.vsipcategory_food_cooking);		}
		else if(category==67980){
			categoryStr=context.getResources().getString(R.string.vsipcategory_government_politics);		}
		else if(category==67981){
			categoryStr=context.getResources().getString(R.string.vsipcategory_health_wellness);		}
		else if(category==67981){
			categoryStr=context.getResources().getString(R.string.vsipcategory_history);		}
		else if(category==67982){
			categoryStr=context.getResources().getString(R.string.vsipcategory_hobbies_games);		}
		else if(category==67983){
			categoryStr=context.getResources().getString(R.string.vsipcategory_holidays_events);		}
		else if(category==67984){
			categoryStr=context.getResources().getString(R.string.vsipcategory_home_garden);		}
		else if(category==67985){
			categoryStr=context.getResources().getString(R.string.vsipcategory_law);		}
		else if(category==67986){
			categoryStr=context.getResources().getString(R.string.vsipcategory_music);		}
		else if(category==67987){
			categoryStr=context.getResources().getString(R.string.vsipcategory_outdoors);		}
		else if(category==67988){
			categoryStr=context.getResources().getString(R.string.vsipcategory_performingarts);		}
		else if(category==67989){
			categoryStr=context.getResources().getString(R.string.vsipcategory_police_investigation);		}
		else if(category==67990){
			categoryStr=context.getResources().getString(R.string.vsipcategory_popularculture);		}
		else if(category==67991){
			categoryStr=context.getResources().getString(R.string.vsipcategory_religion);		}
		else if(category==67992){
			categoryStr=context.getResources().getString(R.string.vsipcategory_science);		}
		else if(category==67993){
			categoryStr=context.getResources().getString(R.string.vsipcategory_sexuality);		}
		else if(category==67994){
			categoryStr=context.getResources().getString(R.string.vsipcategory_society);		}
		else if(category==67995){
			categoryStr=context.getResources().getString(R.string.vsipcategory_technology_media);		}
		else if(category==67996){
			categoryStr=context.getResources().getString(R.string.vsipcategory_thesupernatural);		}
		else if(category==67997){
			categoryStr=context.getResources().getString(R.string.vsipcategory_transportation);		}
		else{
			// Unmatched codes end here, including any value from getL1Category's range, such as
			// 67856, and any gap between listed values.
			categoryStr = context.getResources().getString(R.string.vsipcategory_other);
		}


		// The string comes straight from Resources.getString, which throws
		// Resources.NotFoundException instead of returning null if an id cannot be resolved, so
		// callers get either text or an exception.
		return categoryStr;
	}

}

/*
 * Builds a screen of the current airing's program contributors: a paged strip of photo cards, a
 * cast list and a crew list grouped by contribution type. onCreate inflates the layout once.
 * onActivityCreated calls loadData only while the static newCastCrewLoaded flag is false; loadData
 * fills the three adapters and sets the flag, and clearContributers drops the adapters and resets
 * it. Contribution type IDs below 15950 go to the cast list and all others to the crew list.
 * Tapping a card opens a dialog that finishes filling itself after the contributor is parsed on a
 * background thread. Tapping the dialog's image opens a full-screen copy, and tapping that copy
 * returns to the dialog.
 */
package com.milatia.core.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.operation.LoadImageOperation;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSAVWork;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSContributer;
import com.welderia.vsgracenoteparser.VSContribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The root view is built in onCreate and returned unchanged from onCreateView, so the same layout
 * object is reused each time the fragment's view is created.
 */
public class CastCrewFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance: true after loadData fills the adapters, false
     * again after clearContributers. While it is true, onActivityCreated skips loading, even in a
     * newly created instance.
     */
    public static boolean newCastCrewLoaded = false;

    /**
     * Copied from CoreMainActivity.currentAiring in onCreate and again in onCreateView; every list
     * built here reads this airing's program contributors.
     */
    private VSAiring currentAiring;
    private LinearLayout castCrewLinearLayout;
    private ViewPager castViewPager;
    private ListView castListView;
    private ListView crewListView;

    /**
     * One display string per cast contribution, built by getActorAndCharacterList.
     */
    private ArrayList<String> actorListWithCharacters;
    /**
     * Crew names keyed by contribution type, from getCrewList; it is a HashMap, so group order
     * follows hashing, not input order.
     */
    private Map<String, ArrayList<String>> crewMap;

    private TextView castTextView;
    private TextView crewTextView;

    private PopupWindow popUpWindow;
    /**
     * The most recent contributor dialog, replaced on each showPopularInfoPopup call, which is why
     * the background callback compares its own captured dialog with this field.
     */
    private Dialog contributerDialog;

    //////popular view things

    private ImageView popularImageView;
    /**
     * These popup views are looked up again on each showPopularInfoPopup call and read later by
     * its UI-thread callback.
     */
    private TextView popularNameTextView;
    private TextView popularContributionType;
    private TextView popularBirthDayTextView;
    private TextView popularBiographyTextView;
    private TextView popularWorkTextView;

    //////popular view things

    private ArrayList<LinearLayout> popularLinearLayoutList;
    /**
     * Kept index-aligned with popularLinearLayoutList: entry n is the contributor shown by card n,
     * and the pager relies on this when it fills and wires each card.
     */
    private ArrayList<VSContributer> popularCastList;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        System.out.println("CastCrewFragment onCreate");
        currentAiring = CoreMainActivity.currentAiring;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once per fragment instance with no parent; onCreateView returns this same
        // object.
        castCrewLinearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_cast_crew, null);
        //////disable touches under this view container
        castCrewLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the container, so touches don't pass
                // through to views beneath it.
                return true;
            }
        });
        //////disable touches under this view container

        castViewPager 	= (ViewPager)castCrewLinearLayout.findViewById(R.id.castViewPager);
        castListView 	= (ListView)castCrewLinearLayout.findViewById(R.id.castListView);
        crewListView 	= (ListView)castCrewLinearLayout.findViewById(R.id.crewListView);

        // Text sizes are the real screen height divided by a multiplier kept as a string resource;
        // for example, a height of 1080 and a multiplier of 30 give 36 px. A resource that is not
        // a number makes parseFloat throw.
        float castTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.cast_crew_cast_text_size_multiplier));
        float crewTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.cast_crew_crew_text_size_multiplier));

        castTextView 	= (TextView)castCrewLinearLayout.findViewById(R.id.castTextView);
        // The cast to int truncates the pixel size toward zero.
        castTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT / castTextSizeMultiplier));

        crewTextView 	= (TextView)castCrewLinearLayout.findViewById(R.id.crewTextView);
        crewTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT / crewTextSizeMultiplier));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("CastCrewFragment onCreateView");

        // Dims the system bars each time the view is created.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        currentAiring = CoreMainActivity.currentAiring;
        // Records this fragment in the base class's current-fragment field.
        currFragment = this;

        return castCrewLinearLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("CastCrewFragment onActivityCreated");
        // Skips rebuilding while the static flag says the data is already loaded.
        if(!newCastCrewLoaded){
        	loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("CastCrewFragment onResume");

    }

    @Override
    public void onDestroyView() {
        System.out.println("CastCrewFragment onDestroyView");
        super.onDestroyView();
    }
    
    private void loadData(){
        // Reads the contributor list through the current airing, so that airing and its program
        // must be set before loading.
        int size = currentAiring.getProgram().getContributers().size();
        LinearLayout linearLayout;
        
        LayoutInflater inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        
        popularLinearLayoutList = new ArrayList<LinearLayout>();
        popularCastList = new ArrayList<VSContributer>();
        
        // Contributors are deduplicated by name, ignoring case: a later contributor with the same
        // name gets no card, so the first one wins.
        for(int cont = 0; cont < size; cont++){
            VSContributer contributer = currentAiring.getProgram().getContributers().get(cont);
            if(!containsPopular(contributer)){
                linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_cast_crew_new_cast, null, false);
                // Width 0 with weight 1 gives each card one share of the page's weight sum of 6
                // set in CastPagerAdapter, so a page holding four cards fills four sixths of its
                // width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                linearLayout.setLayoutParams(params);
                popularLinearLayoutList.add(linearLayout);
                popularCastList.add(contributer);
            }
        }
        // The pager splits the cards into pages of six.
        castViewPager.setAdapter(new CastPagerAdapter(popularLinearLayoutList));
        // Posted so that the reset to page 0 runs after the adapter change is processed; false
        // turns off the scroll animation.
        castViewPager.post(new Runnable() {
			public void run() {
				castViewPager.setCurrentItem(0, false);
			}
        });
        
        //////fill castList with data
        actorListWithCharacters = getActorAndCharacterList();
        CastCrewListAdapter castCrewListAdapter = new CastCrewListAdapter();
        for(int actors = 0; actors < actorListWithCharacters.size(); actors++){
            // The header row is added only before the first actor, so an empty actor list gives an
            // empty adapter with no header.
            if(actors == 0){
                castCrewListAdapter.addItem(new CastCrewListItem(getResources().getString(R.string.label_details_cast_crew_actor), true));
            }
            castCrewListAdapter.addItem(new CastCrewListItem(actorListWithCharacters.get(actors), false));
        }
        castListView.setAdapter(castCrewListAdapter);
        //////fill castList with data
        
        //////fill crewList with data
        crewMap = getCrewList();
        // Each crew group becomes an upper-cased header row followed by its names, and groups
        // appear in HashMap iteration order.
        CastCrewListAdapter crewCastCrewListAdapter = new CastCrewListAdapter();
        String[] keySet = (String[])crewMap.keySet().toArray(new String[0]);//must because crewMap.keySet is a Set
        
        for(int keys = 0; keys < crewMap.size(); keys++){//cont all
            String key = keySet[keys]; //take the key
            crewCastCrewListAdapter.addItem(new CastCrewListItem(""+key.toUpperCase(), true)); //add the key
            ArrayList<String> listAll = crewMap.get(keySet[keys]); //take all values within the key, for example PRODUCER in xml
            for(int i = 0; i < listAll.size(); i++){//cont all within the key
                crewCastCrewListAdapter.addItem(new CastCrewListItem(listAll.get(i), false));//add every item within the key
            }
        }
        crewListView.setAdapter(crewCastCrewListAdapter);
        //////fill crewList with data
        newCastCrewLoaded = true;
    }
    
	/**
	 * Resets the static flag so the next onActivityCreated reloads, and detaches all three
	 * adapters; the null checks allow calling this before onCreate has found the views.
	 */
	public void clearContributers(){
		newCastCrewLoaded = false;
		if(castViewPager != null){
			castViewPager.setAdapter(null);
		}
		if(castListView != null){
			castListView.setAdapter(null); 
		}
		if(crewListView != null){
			crewListView.setAdapter(null);
		}
	}

    /**
     * Linear, case-insensitive name match against contributors already chosen; popularCastList
     * must exist before the first call, as loadData ensures.
     */
    private boolean containsPopular(VSContributer contributer){
    	for(int popular = 0; popular < popularCastList.size(); popular++){
    		if(contributer.getName().equalsIgnoreCase(popularCastList.get(popular).getName())){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Shows the dialog at once with any bitmap the card already loaded. It then parses the
     * contributor on a new thread and fills the text, and the image if still missing, on the UI
     * thread.
     */
    public void showPopularInfoPopup(final VSContributer contributer, Bitmap bitmap){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.fragment_cast_crew_popular_popup, null);
        popularImageView = (ImageView)container.findViewById(R.id.popularImageView);

        popularNameTextView = (TextView)container.findViewById(R.id.popularName);
        popularContributionType = (TextView)container.findViewById(R.id.popularContributionType);

        popularBirthDayTextView = (TextView)container.findViewById(R.id.popularBirthDate);
        popularBiographyTextView = (TextView)container.findViewById(R.id.popularBiography);

        popularWorkTextView = (TextView)container.findViewById(R.id.popularWork);

        Bitmap myBitmap = null;
        // The passed bitmap is used only when the contributor also has an image URL; otherwise the
        // image view stays empty here and may be loaded after parsing.
        if(bitmap != null && contributer.getImgURL() != null){
            myBitmap = bitmap;
            popularImageView.setImageBitmap(myBitmap);
        }

        popularImageView.setOnClickListener(new View.OnClickListener() {
            //cast image clicked
            @Override
            public void onClick(View v) {
                // The full-size view opens only for contributors with an image URL. The dialog is
                // hidden rather than dismissed, so the full-size popup can show it again.
                if(contributer.getImgURL() != null){
                    contributerDialog.hide();
                    showImageFullSize(popularImageView);
                }
            }
        });
        // Created after the click listener above is set, which is fine because the listener reads
        // the field only when clicked.
        contributerDialog = new Dialog(activity);
        contributerDialog.setCanceledOnTouchOutside(true);
        
        // requestWindowFeature has to come before setContentView, which follows.
        contributerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        contributerDialog.setContentView(container);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(contributerDialog.getWindow().getAttributes());
        // The dialog takes four fifths of each screen dimension; for example, a 1920 by 1080
        // screen gives a 1536 by 864 dialog.
        wmlp.width = CoreMainActivity.REAL_SCREEN_WIDTH - CoreMainActivity.REAL_SCREEN_WIDTH / 5;
        wmlp.height = CoreMainActivity.REAL_SCREEN_HEIGHT - CoreMainActivity.REAL_SCREEN_HEIGHT / 5;
        contributerDialog.getWindow().setAttributes(wmlp);
        contributerDialog.show();
        // Captured so the callback can tell whether a newer popup has replaced this one.
        final Dialog popup = contributerDialog;
        
        Thread contributerApiThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// parse runs on this worker thread; views are touched only inside runOnUiThread
				// below.
				contributer.parse(CastCrewFragment.this.activity);
		        activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drops the result if another popup replaced this one or the fragment is
						// detached. In either case the view fields no longer belong to this popup,
						// and getResources needs an attached fragment.
						if(popup != contributerDialog || !isAdded()){
							return;
						}
						// No drawable means no bitmap was passed in, so the image is fetched from
						// the URL now that parsing has run.
						if(popularImageView.getDrawable() == null){
					        ImageThreadPoolExecutor imageThreadExecutor = ImageThreadPoolExecutor.getInstance();
					        LoadImageOperation operation = new LoadImageOperation(contributer.getImgURL(), popularImageView, null);
					        imageThreadExecutor.getThreadPool().execute(operation);
					    }
						
				        String contributerName = contributer.getName();
				        popularNameTextView.setText(contributerName);
				
				        int professionCount;
				        String popularContributionTypeText = "";
				        professionCount = contributer.getContributionsToProgram().size();
				        // Adds "| " before every type after the first and a space after every type
				        // except the last, so Actor and Director become "Actor | Director".
				        if(professionCount != 0){
				            for(int count = 0; count < professionCount; count++){
				                if(count != 0){
				                    popularContributionTypeText += "| ";
				                }
				                Log.d("Cont", "Profession count = "+professionCount);
				                String contType = contributer.getContributionsToProgram().get(count).getContributionType();
				                popularContributionTypeText += contType;
				                if(count != professionCount - 1){
				                    popularContributionTypeText += " ";
				                }
				            }
				        }
				        popularContributionType.setText(popularContributionTypeText);
				
				        String popularBirthDayTextMerge;
				        String popularBirthDayText = contributer.getBirthDate();
				        String popularHomeTownText = contributer.getBirthPlace();
				
				        // Joins as "date | place", uses whichever one is present, or shows an
				        // empty string when both are null.
				        if(popularBirthDayText != null && popularHomeTownText != null){
				            popularBirthDayTextMerge = popularBirthDayText+" | "+popularHomeTownText;
				        }
				        else if(popularBirthDayText != null && popularHomeTownText == null){
				            popularBirthDayTextMerge = popularBirthDayText;
				        }
				        else if(popularBirthDayText == null && popularHomeTownText != null){
				            popularBirthDayTextMerge = popularHomeTownText;
				        }
				        else{
				            popularBirthDayTextMerge = "";
				        }
				
				        popularBirthDayTextView.setText(popularBirthDayTextMerge);
				        
				        // Falls back to the no-info string when the biography is null.
				        String popularBiographytext = contributer.getBiography() != null ?
				                contributer.getBiography() :
				                getResources().getString(R.string.details_cast_crew_crew_no_info);
				        popularBiographyTextView.setText(popularBiographytext);
				        String popularWorkTextFinal = "";
				        String title, date;
				        ArrayList<VSAVWork> list = contributer.getWorks();
				
				        int workCount = list.size();
				
				        // Each work becomes "Title (date)", joined by newlines with none after the
				        // last; an empty list shows the no-info string instead.
				        if(workCount != 0){
				            for(int i = 0; i < workCount; i++){
				                title = list.get(i).getTitle();
				                date = list.get(i).getReleaseDate();
				                popularWorkTextFinal = popularWorkTextFinal + title + " (" + date + ")";
				                if(workCount - 1 != i){
				                    popularWorkTextFinal = popularWorkTextFinal + "\n";
				                }
				            }
				        }
				        else{
				            popularWorkTextFinal = getResources().getString(R.string.details_cast_crew_crew_no_info);
				        }
				        popularWorkTextView.setText(popularWorkTextFinal);
					}
		        });
			}
        });
        contributerApiThread.start();

    }

    /**
     * Copies the bitmap from the given image view into a full-screen, focusable popup. Only
     * BitmapDrawable content is copied; for anything else the popup keeps its layout's own image.
     */
    private void showImageFullSize(final ImageView imageView){
    	
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.fragment_details_airing_full_size, null);
        ImageView popupAiringImageView = (ImageView)container.findViewById(R.id.fullAiringImageView);
        Drawable drawable = imageView.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable){
        	BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
        	popupAiringImageView.setImageBitmap(bitmapDrawable.getBitmap());
        }

        final PopupWindow popupWindow = new PopupWindow(container, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Tapping anywhere re-shows the hidden contributor dialog and closes this popup.
        container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contributerDialog.show();
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
        });
        // castTextView only supplies the window to attach to; Gravity.CENTER with zero offsets
        // centres the popup.
        popupWindow.showAtLocation(castTextView, Gravity.CENTER, 0, 0);
    }

    /////This method returns actors with their characters in the series
    /////for example : ACTOR NAME as 'CHARACTER NAME'
    private ArrayList<String> getActorAndCharacterList(){
        String name;
        ArrayList<String> list = new ArrayList<String>();
        CopyOnWriteArrayList<VSContributer> cList = currentAiring.getProgram().getContributers();
        for(int i = 0; i < cList.size(); i++){
            VSContributer contributer = cList.get(i);
            for(int j = 0; j < contributer.getContributionsToProgram().size(); j++){
                // Only contributions with type ID below 15950 count as cast, and a contributor
                // with two such contributions gets two entries. The joining word between name and
                // character comes from the cast_crew_as string resource.
                if(contributer.getContributionsToProgram().get(j).getContributionTypeID() < 15950){
                    String character = contributer.getContributionsToProgram().get(j).getCharacterName();
                    if(character != null){
                        name = contributer.getName() + " " + getResources().getString(R.string.cast_crew_as) +" '" + character +"'";

                    }else {
                        name = contributer.getName();
                    }
                    list.add(name);
                }
            }
        }
        return list;
    }

    /**
     * Makes two passes over all contributors. The first creates an empty list for each
     * contribution type that has an ID of 15950 or more. The second appends each contributor's
     * name to the list of each such type, so a name can appear under several types.
     */
    private Map<String, ArrayList<String>> getCrewList(){
        String name;
        CopyOnWriteArrayList<VSContributer> contributers = currentAiring.getProgram().getContributers();
        Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        ////fill the containers
        for(int i = 0; i < contributers.size(); i++){
            ArrayList<VSContribution> contributions =  contributers.get(i).getContributionsToProgram();
            for(int j = 0; j < contributions.size(); j++){
                if(!map.containsKey(contributions.get(j).getContributionType())){
                   if(contributions.get(j).getContributionTypeID() >= 15950)
                       map.put(contributions.get(j).getContributionType(), new ArrayList<String>());
                }
            }
        }
        ////fill the containers

        ArrayList<String> workingList;
        for(int i = 0; i < contributers.size(); i++){
            VSContributer contributer = contributers.get(i);
            ArrayList<VSContribution> list = contributer.getContributionsToProgram();

            for(int j = 0; j < list.size(); j++){
                // This lookup returns null for types that only appear below 15950, but the list is
                // used only for IDs the first pass gave a list.
                workingList = map.get(list.get(j).getContributionType());
                if(list.get(j).getContributionTypeID() >= 15950){
                    name = contributer.getName();
                    workingList.add(name);
                    map.put(list.get(j).getContributionType(), workingList);
                }
            }
        }
        return map;
    }
    
    /**
     * One row: either a name or, when isLabel is true, a header label.
     */
    private class CastCrewListItem{
        String name;
        boolean isLabel;
        public CastCrewListItem(String name, boolean isLabel){
            this.name = name;
            this.isLabel = isLabel;
        }
    }

    /**
     * List adapter that shows header rows and name rows in insertion order.
     */
    private class CastCrewListAdapter extends BaseAdapter{


        private ArrayList<CastCrewListItem> castCrewList;
        private LayoutInflater inflater;

        public CastCrewListAdapter(){
            castCrewList = new ArrayList<CastCrewListItem>();
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call; the recycled view passed in is overwritten.
            view = inflater.inflate(R.layout.fragment_cast_crew_list_item, null);

            TextView castCrewNameTextView = (TextView)view.findViewById(R.id.castNameTextView);

            float castCrewListItemTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.cast_crew_list_item_name_text_size_multiplier));
            castCrewNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT / castCrewListItemTextSizeMultiplier));

            // Alternates light greys by position, 246 for even rows and 218 for odd ones; header
            // rows then override this with dark grey.
            setColor(castCrewNameTextView, i);

            castCrewNameTextView.setText(castCrewList.get(i).name);
            if(castCrewList.get(i).isLabel){
                castCrewNameTextView.setBackgroundColor(Color.DKGRAY);
                castCrewNameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                castCrewNameTextView.setTextColor(Color.WHITE);

                float castCrewListItemLabelTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.cast_crew_list_item_label_text_size_multiplier));
                castCrewNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT / castCrewListItemLabelTextSizeMultiplier));
                // setPadding takes pixels, so headers get 7 px above and below.
                castCrewNameTextView.setPadding(0, 7, 0, 7);
            }
            return castCrewNameTextView;
        }

        /**
         * Notifies observers on each add; loadData adds every item before attaching the adapter.
         */
        public void addItem(CastCrewListItem item){
            castCrewList.add(item);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(castCrewList != null){
                return castCrewList.size();
            }
            else{
                return 0;
            }
        }

        @Override
        public String getItem(int i) {
            return castCrewList.get(i).name;
        }

        private void setColor(TextView textView, int position){
            if(position % 2 == 0){
                textView.setBackgroundColor(Color.rgb(246, 246, 246));
            }
            else{
                textView.setBackgroundColor(Color.rgb(218, 218, 218));
            }
        }

        /**
         * Every row reports ID 0, so the IDs can't tell rows apart.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    /**
     * Places the cast cards six to a page, reusing one LinearLayout per page that it refills on
     * each instantiateItem.
     */
    private class CastPagerAdapter extends PagerAdapter{
		
        public static final int CAST_PER_SCREEN = 6;
        
        private ArrayList<LinearLayout> castLinearLayoutList;
        private ArrayList<LinearLayout> pageLinearLayoutList = new ArrayList<LinearLayout>(); // each page holds at most 6 cast layouts


        /**
         * Creates every page container up front, one per page from pageCount, each with a weight
         * sum of 6 so that six width-0, weight-1 cards fill it.
         */
        public CastPagerAdapter(ArrayList<LinearLayout> castLinearLayoutList){
            this.castLinearLayoutList = castLinearLayoutList;

            int count = pageCount(castLinearLayoutList);
            LinearLayout linearLayout;

            for(int i = 0; i < count; i++){
                linearLayout = new LinearLayout(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setWeightSum(6);
                pageLinearLayoutList.add(linearLayout);
            }
        }

        /**
         * Ceiling division by six: 12 cards give 2 pages, 13 give 13 / 6 + 1 = 3, and 0 cards give
         * 0 pages.
         */
        private int pageCount(ArrayList<LinearLayout> castLinearLayoutList){
            int count = castLinearLayoutList.size();

            if(count % CastPagerAdapter.CAST_PER_SCREEN == 0){
                count = count / CastPagerAdapter.CAST_PER_SCREEN;
            }
            else{
                count = count / CastPagerAdapter.CAST_PER_SCREEN + 1;
            }

            return count;
        }

        @Override
        public int getCount() {
            // Recomputed from the card list on each call.
            return pageCount(castLinearLayoutList);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Page layouts are reused, so old cards are removed before the page is refilled.
            pageLinearLayoutList.get(position).removeAllViews(); // remove previous page cast data
            // A view that still has a parent can't be added to another, so if this page's first
            // card is still attached, its parent is emptied. A page's cards are only ever added to
            // that page's layout, so emptying it frees the rest of them too.
            if(castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN) != null &&
               castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN).getParent() != null &&
               ((ViewGroup)castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN).getParent()).getChildCount() > 0){
                ((ViewGroup)castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN).getParent()).removeAllViews();
            }
            // Tries all six slots; fillCastViewPagerWithData skips slots past the end of the list,
            // so the last page can hold fewer cards.
            for(int i = 0; i < CastPagerAdapter.CAST_PER_SCREEN; i++){
                fillCastViewPagerWithData(position, i);
            }
            ((ViewPager)container).addView(pageLinearLayoutList.get(position), 0);
            // The page layout is both the view added to the pager and the key object that
            // isViewFromObject compares by identity.
            return pageLinearLayoutList.get(position);
        }

        /**
         * Removes the page from the pager, but its cards stay inside it until the page is next
         * instantiated.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == ((View)o);
        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {

        }

        /**
         * Returning null saves no adapter state; restoreState is a matching no-op.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {

        }

        /**
         * The card index is position * 6 + cont, so page 2, slot 1 is card 13. The same index
         * selects the contributor in popularCastList, which stays aligned with the card list.
         */
        private void fillCastViewPagerWithData(final int position, final int cont){
            int listSize = castLinearLayoutList.size();
            if(listSize > position * CastPagerAdapter.CAST_PER_SCREEN + cont){

                pageLinearLayoutList.get(position).addView(castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont));

                TextView castNameTextView = (TextView)(castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).findViewById(R.id.castNameTextView));
                float nameTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.cast_crew_popular_name_text_size_multiplier));
                castNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT / nameTextSizeMultiplier));
                castNameTextView.setText(popularCastList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).getName());

                TextView castContributionTextView = (TextView)(castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).findViewById(R.id.castContributionTextView));
                float contributionTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.cast_crew_popular_contribution_text_size_multiplier));
                castContributionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT / contributionTextSizeMultiplier));
                // Shows only the type of the contributor's first contribution.
                castContributionTextView.setText(popularCastList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).getContributionsToProgram().get(0).getContributionType());

                final ImageView castImageView = (ImageView)(castLinearLayoutList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).findViewById(R.id.castPictureImageView));
                String imageURL = popularCastList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).getImgURL();

                // On tap, passes the card's bitmap if one has loaded, or null, so the dialog can
                // show it without loading it again.
                castImageView.setOnClickListener(new View.OnClickListener() {
                	//cast image clicked
                    @Override
                    public void onClick(View v) {
                    	Bitmap bitmap = null;
                    	if(castImageView.getDrawable() != null && castImageView.getDrawable() instanceof BitmapDrawable){
                    		bitmap = ((BitmapDrawable)castImageView.getDrawable()).getBitmap();
                    	}
                        showPopularInfoPopup(popularCastList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont), bitmap);
                    }
                });

                // With a URL, the image loads on the shared image thread pool; without one, an
                // icon is chosen from the first contribution's type ID.
                if(imageURL != null){
                    // get the image from URL
                    ImageThreadPoolExecutor imageThreadExecutor = ImageThreadPoolExecutor.getInstance();
                    LoadImageOperation operation = new LoadImageOperation(imageURL, castImageView, null);
                    imageThreadExecutor.getThreadPool().execute(operation);
                }
                else{
                    int typeID = popularCastList.get(position * CastPagerAdapter.CAST_PER_SCREEN + cont).getContributionsToProgram().get(0).getContributionTypeID();
                    // The below-15950 cutoff matches the cast and crew split used by the two
                    // lists, so every card with such a type gets the actor icon.
                    if(typeID < 15950){
                        castImageView.setImageDrawable(getResources().getDrawable(R.drawable.castcrew_actor));
                    }else if(typeID == 15950){
                        castImageView.setImageDrawable(getResources().getDrawable(R.drawable.castcrew_cameraman));
                    }else if(typeID == 15957){
                        castImageView.setImageDrawable(getResources().getDrawable(R.drawable.castcrew_director));
                    }else if(typeID > 15962 && typeID < 15970){
                        castImageView.setImageDrawable(getResources().getDrawable(R.drawable.castcrew_producer));
                    }else{//other
                        castImageView.setImageDrawable(getResources().getDrawable(R.drawable.castcrew_other));
                    }
                }
            }
        }
    }

}

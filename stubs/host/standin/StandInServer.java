/*
 * Stand-in for the app's outside servers, on 127.0.0.1: the guide server (the XML queries of VSGNBase:
 * REGISTER, TVCHANNEL_LOOKUP, TVGRID_LOOKUP, TVPROGRAM_FETCH, SERIES_FETCH, CONTRIBUTOR_FETCH) and
 * images (small PNGs), the demo channel list and the satellite networks' lists, the portal's
 * service list, configuration, apps and video search, and the social services: Twitter's OAuth and
 * REST calls (tweets kept in memory), Facebook Graph pages found by name, YouTube videos found by words.
 * It holds a small guide data set whose channels carry the DVB ids of the stand-in TV's channel list,
 * and computes each answer from the request: a window of airings, a lookup by ids.
 * HTTP is okhttp's MockWebServer.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer {
	private static final long HOUR = 3600000L;

	/** A guide channel: GN id, name, DVB ids (onid, tsid, sid). */
	public static final String[][] CHANNELS = new String[10][];
	static {
		String[] names = {"One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten"};
		for (int i = 0; i < names.length; i++) {
			CHANNELS[i] = new String[] {"GN-CH-" + (i + 1), names[i], "8916", Integer.toString(1 + i / 5), Integer.toString(101 + i)};
		}
	}
	/** The channels of the demo list; the rest are offered by a satellite network. */
	public static final int DEMO_CHANNELS = 8;

	/** A programme: GN id, title, L1 category id and name, series GN id, episode number, contributor GN ids. */
	public static final String[][] PROGRAMS = {
			{"GN-PR-1", "Evening News", "67859", "News / Info", "", "0", "GN-CO-3"},
			{"GN-PR-2", "Harbour Lights", "67857", "TV Series", "GN-SE-1", "4", "GN-CO-1 GN-CO-2"},
			{"GN-PR-3", "Cup Final", "67858", "Sports", "", "0", ""},
			{"GN-PR-4", "The Long Road", "67856", "Movie", "", "0", "GN-CO-2 GN-CO-3"},
			{"GN-PR-5", "Deep Blue", "67863", "Topics / Documentary", "", "0", ""},
	};
	/** A series: GN id, title, synopsis, release date. */
	public static final String[][] SERIES = {
			{"GN-SE-1", "Harbour Lights", "Life in a small port town, one family at a time.", "2019"},
	};
	/** A contributor: GN id, name, contribution type id and name, character, birth date, birth place, biography, work. */
	public static final String[][] CONTRIBUTORS = {
			{"GN-CO-1", "Ada Stone", "15943", "Actor", "Mara Quinn", "1980-02-11", "Bristol", "Ada Stone grew up by the sea.", "Tide Line"},
			{"GN-CO-2", "Ben Okafor", "15943", "Actor", "Sam Reed", "1975-07-30", "Lagos", "Ben Okafor trained on stage.", "Night Shift"},
			{"GN-CO-3", "Carla Ruiz", "15957", "Director", "", "1968-01-05", "Seville", "Carla Ruiz directs news and film.", "First Light"},
	};

	/** A portal application: id, name, and the titles of its videos. */
	public static final String[][] APPS = {
			{"11", "Newsroom", "Morning Headlines|Weather Tonight"},
			{"12", "Cinema", "Night Train Trailer|Morning Glory Trailer"},
			{"13", "Netflix", "Series Night"},
			{"14", "Kids", "Cartoon Club"},
	};

	/** A Facebook page: id, name, category. */
	public static final String[][] PAGES = {{"501", "Harbour Lights", "Tv show"}, {"502", "Evening News", "Tv network"}};
	/** A YouTube video: id, title. */
	public static final String[][] VIDEOS = {{"hl-trailer", "Harbour Lights Trailer"}, {"hl-cast", "Harbour Lights Cast Interview"},
			{"cup-goals", "Cup Final Goals"}};
	/** Tweets kept: author screen name and text, newest last. */
	public final List<String[]> tweets = new CopyOnWriteArrayList<String[]>();
	private final Map<String, String> oauthTokens = new java.util.concurrent.ConcurrentHashMap<String, String>();

	/** The portal configuration of each TV by MAC: {search enabled, portal enabled}. */
	public final Map<String, boolean[]> portalConfigs = new java.util.concurrent.ConcurrentHashMap<String, boolean[]>();

	private final MockWebServer http = new MockWebServer();
	private final List<String> users = new CopyOnWriteArrayList<String>();
	/** The USER of the last guide query. */
	public volatile String lastUser;
	/** While true the server answers 503, as a server down for maintenance. */
	public volatile boolean unavailable;

	private static StandInServer shared;

	/** The one server of this process, started on the port of the setting standin.port (default 18096). */
	public static synchronized StandInServer shared() throws IOException {
		if (shared == null) {
			shared = new StandInServer().start(Integer.parseInt(System.getProperty("standin.port", "18096")));
		}
		return shared;
	}

	public StandInServer() {
		portalConfigs.put("00:11:22:33:44:55", new boolean[] {true, true});
		tweets.add(new String[] {"harbourfan", "Tonight on #HarbourLights the storm comes"});
		tweets.add(new String[] {"tvguide", "Watching the #EveningNews"});
	}

	public StandInServer start(int port) throws IOException {
		http.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (unavailable) {
					return new MockResponse().setResponseCode(503);
				}
				String path = request.getPath();
				try {
					if (path.startsWith("/img/")) {
						return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(path)));
					}
					if (path.equals("/demo/channels.xml") || path.equals("/satellite/demo-eu")) {
						return new MockResponse().setBody(channelList("demo-eu", 0, DEMO_CHANNELS));
					}
					if (path.equals("/satellite/sat-astra")) {
						return new MockResponse().setBody(channelList("sat-astra", DEMO_CHANNELS, CHANNELS.length));
					}
					if (path.equals("/satellite/")) {
						return new MockResponse().setBody("<networks><network name='demo-eu'/><network name='sat-astra'/></networks>");
					}
					if (path.equals("/portal/services")) {
						return new MockResponse().setBody(portalServices());
					}
					if (path.startsWith("/portal/apps/")) {
						// a TV's applications, for a TV that has a portal configuration
						return portalConfigs.containsKey(path.substring("/portal/apps/".length()))
								? new MockResponse().setBody(portalApps()) : new MockResponse().setResponseCode(404);
					}
					if (path.startsWith("/portal/search/")) {
						return new MockResponse().setBody(portalSearch(java.net.URLDecoder.decode(path.substring("/portal/search/".length()), "UTF-8")));
					}
					if (path.startsWith("/portal/config/")) {
						boolean[] config = portalConfigs.get(path.substring("/portal/config/".length()));
						return config == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody("<Config><IsSearchActive>"
								+ (config[0] ? "True" : "False") + "</IsSearchActive><IsVestekPortal>" + (config[1] ? "True" : "False")
								+ "</IsVestekPortal></Config>");
					}
					if (path.startsWith("/twitter/")) {
						return twitter(request);
					}
					if (path.startsWith("/facebook/")) {
						return facebook(request);
					}
					if (path.startsWith("/youtube/search")) {
						return new MockResponse().setBody(youtube(request.getRequestUrl().queryParameter("q")));
					}
					if (path.startsWith("/guide/")) {
						String reply = guide(request.getBody().readUtf8());
						return reply == null ? new MockResponse().setResponseCode(400)
								: new MockResponse().setHeader("Content-Type", "text/xml").setBody(reply);
					}
				} catch (IOException | ParseException e) {
					return new MockResponse().setResponseCode(500);
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		http.start(InetAddress.getByName(StandInTV.HOST), port);
		return this;
	}

	public void stop() throws IOException {
		http.shutdown();
	}

	public String baseUrl() {
		return "http://" + StandInTV.HOST + ":" + http.getPort() + "/";
	}

	public String guideUrl() {
		return baseUrl() + "guide/";
	}

	/** A network's channel list: the guide's channels from one index to another as an active_list. */
	private static String channelList(String network, int from, int to) {
		StringBuilder list = new StringBuilder("<active_list network='" + network + "'>");
		for (int i = from; i < to; i++) {
			String[] c = CHANNELS[i];
			list.append("<service rsn='").append(i + 1).append("' name='").append(c[1]).append("' handle='").append(c[4])
					.append("' onid='").append(c[2]).append("' tsid='").append(c[3]).append("' sid='").append(c[4]).append("' type='1'/>");
		}
		return list.append("</active_list>").toString();
	}

	/** The portal's applications (the same for every TV the portal knows). */
	private String portalApps() {
		StringBuilder list = new StringBuilder("<ArrayOfApplications><EntitySetName>PortalApplication</EntitySetName>");
		for (String[] app : APPS) {
			list.append("<Applications><name>").append(app[1]).append("</name><id>").append(app[0]).append("</id><logo_url>")
					.append(baseUrl()).append("img/app-").append(app[0]).append(".png</logo_url><url>").append(appUrl(app))
					.append("</url></Applications>");
		}
		return list.append("</ArrayOfApplications>").toString();
	}

	public String appUrl(String[] app) {
		return baseUrl() + "apps/" + app[1].toLowerCase(Locale.ENGLISH);
	}

	/** The portal's videos whose title holds the query, grouped by application. */
	private String portalSearch(String query) {
		org.json.JSONArray groups = new org.json.JSONArray();
		try {
			for (String[] app : APPS) {
				org.json.JSONArray items = new org.json.JSONArray();
				for (String title : app[2].split("\\|")) {
					if (title.toLowerCase(Locale.ENGLISH).contains(query.trim().toLowerCase(Locale.ENGLISH))) {
						items.put(new org.json.JSONObject().put("Title", title).put("Url", appUrl(app) + "/" + title.replace(' ', '-'))
								.put("ImgUrl", baseUrl() + "img/" + title.replace(' ', '-') + ".png").put("Description", title)
								.put("Duration", "00:02:00").put("Id", Integer.toString(items.length() + 1)).put("IsPicture", "false")
								.put("Rating", "5").put("Series_no", "1"));
					}
				}
				if (items.length() > 0) {
					groups.put(new org.json.JSONObject().put("FirstItemIndex", 0).put("Name", app[1]).put("Id", app[0])
							.put("IsSearchActive", true).put("IsVideo", true).put("Items", items));
				}
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return groups.toString();
	}

	/** Twitter: OAuth 1.0a tokens (request, authorize page, access) and the REST calls the app makes. */
	private MockResponse twitter(RecordedRequest request) throws IOException {
		String path = request.getRequestUrl().encodedPath();
		String authorization = String.valueOf(request.getHeader("Authorization"));
		// Twitter checks each request's OAuth 1.0a signature. This stub only looks up the
		// oauth_token value, so any request carrying an issued token passes, whatever its
		// signature, nonce or timestamp.
		Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization);
		String user = token.find() ? oauthTokens.get(token.group(1)) : null;
		switch (path) {
		case "/twitter/oauth/request_token":
			String requestToken = "req-" + (oauthTokens.size() + 1);
			oauthTokens.put(requestToken, "");
			return new MockResponse().setBody("oauth_token=" + requestToken + "&oauth_token_secret=rs&oauth_callback_confirmed=true");
		case "/twitter/oauth/authorize":
			String asked = request.getRequestUrl().queryParameter("oauth_token");
			return new MockResponse().setBody("<html><body><a href='epgtwitter://callback?oauth_token=" + asked
					+ "&oauth_verifier=ok-" + asked + "'>Authorize</a></body></html>");
		case "/twitter/oauth/access_token":
			// Twitter checks the verifier against the one it issued for that request token. This
			// stub accepts any verifier beginning "ok-" on any token it has issued.
			if (user == null || !authorization.contains("oauth_verifier=\"ok-")) {
				return new MockResponse().setResponseCode(401);
			}
			String accessToken = "acc-" + (oauthTokens.size() + 1);
			oauthTokens.put(accessToken, "viewer");
			return new MockResponse().setBody("oauth_token=" + accessToken + "&oauth_token_secret=as&user_id=7&screen_name=viewer");
		}
		if (user == null || user.isEmpty()) {
			return new MockResponse().setResponseCode(401).setBody("{\"errors\":[{\"code\":89,\"message\":\"Invalid token\"}]}");
		}
		org.json.JSONArray statuses = new org.json.JSONArray();
		// paging: the newest count tweets whose id is at most max_id
		String maxId = request.getRequestUrl().queryParameter("max_id");
		String count = request.getRequestUrl().queryParameter("count");
		// Tweet ids here are list positions 1..n, unlike Twitter's large ids, so max_id works as
		// an index. For example, max_id 2 with three kept tweets gives newest 2, and paging starts
		// at the second tweet.
		int newest = maxId == null ? tweets.size() : (int) Math.min(tweets.size(), Long.parseLong(maxId));
		int pageSize = count == null ? 20 : Integer.parseInt(count);
		try {
			switch (path) {
			case "/twitter/1.1/account/verify_credentials.json":
				return new MockResponse().setBody(twitterUser(user).toString());
			case "/twitter/1.1/statuses/update.json":
				// Any text is stored, with no length limit. This includes a repeat of an earlier
				// tweet, which Twitter would refuse as a duplicate.
				String text = java.net.URLDecoder.decode(request.getBody().readUtf8().replaceAll(".*status=([^&]*).*", "$1"), "UTF-8");
				tweets.add(new String[] {user, text});
				return new MockResponse().setBody(tweet(tweets.size(), user, text).toString());
			case "/twitter/1.1/search/tweets.json":
				String query = request.getRequestUrl().queryParameter("q").toLowerCase(Locale.ENGLISH).replace(" ", "");
				for (int i = newest - 1; i >= 0 && statuses.length() < pageSize; i--) {
					// Matching is a plain substring test over the tweet text with spaces removed
					// and the query's # dropped, not Twitter's search. For example, "#Harbour
					// Lights" matches "Tonight on #HarbourLights".
					if (tweets.get(i)[1].toLowerCase(Locale.ENGLISH).replace(" ", "").contains(query.replace("#", ""))) {
						statuses.put(tweet(i + 1, tweets.get(i)[0], tweets.get(i)[1]));
					}
				}
				return new MockResponse().setBody(new org.json.JSONObject().put("statuses", statuses)
						.put("search_metadata", new org.json.JSONObject().put("count", statuses.length())).toString());
			case "/twitter/1.1/statuses/user_timeline.json":
			case "/twitter/1.1/statuses/home_timeline.json":
				for (int i = newest - 1; i >= 0 && statuses.length() < pageSize; i--) {
					// The home timeline returns every kept tweet from any author, whereas
					// Twitter's home timeline holds only the accounts the user follows.
					if (path.contains("home") || tweets.get(i)[0].equals(user)) {
						statuses.put(tweet(i + 1, tweets.get(i)[0], tweets.get(i)[1]));
					}
				}
				return new MockResponse().setBody(statuses.toString());
			default:
				return new MockResponse().setResponseCode(404);
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private org.json.JSONObject twitterUser(String screenName) throws org.json.JSONException {
		return new org.json.JSONObject().put("id", Math.abs(screenName.hashCode())).put("name", screenName).put("screen_name", screenName)
				.put("profile_image_url", baseUrl() + "img/" + screenName + ".png").put("created_at", "Mon Jan 01 10:00:00 +0000 2024");
	}

	private org.json.JSONObject tweet(int id, String screenName, String text) throws org.json.JSONException {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		// Every tweet gets the time of the request as created_at, whereas Twitter reports when the
		// tweet was posted.
		return new org.json.JSONObject().put("id", id).put("id_str", Integer.toString(id)).put("text", text)
				.put("created_at", format.format(new java.util.Date())).put("user", twitterUser(screenName));
	}

	/** Facebook Graph: a page search by name, and a page's link. A request needs an access token. */
	private MockResponse facebook(RecordedRequest request) throws IOException {
		okhttp3.HttpUrl url = request.getRequestUrl();
		String token = url.queryParameter("access_token");
		// Any token is accepted except a missing one or the text "null". The Graph API rejects
		// tokens it did not issue and gives an error body with its 400, which this stub leaves
		// out.
		if (token == null || token.equals("null")) {
			return new MockResponse().setResponseCode(400);
		}
		try {
			String path = url.encodedPath().substring("/facebook/".length());
			if (path.equals("search")) {
				org.json.JSONArray data = new org.json.JSONArray();
				for (String[] page : PAGES) {
					if (page[1].toLowerCase(Locale.ENGLISH).contains(url.queryParameter("q").toLowerCase(Locale.ENGLISH))) {
						data.put(new org.json.JSONObject().put("id", page[0]).put("name", page[1]).put("category", page[2]));
					}
				}
				return new MockResponse().setBody(new org.json.JSONObject().put("data", data).toString());
			}
			String[] page = find(PAGES, path);
			return page == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new org.json.JSONObject()
					.put("id", page[0]).put("link", baseUrl() + "facebook/pages/" + page[0]).toString());
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** YouTube search: the videos whose title holds one of the words asked. */
	private String youtube(String words) {
		// Only q is read, and the part and key parameters that the YouTube Data API requires are
		// ignored. Results come from a substring test on words of three or more letters, in table
		// order, rather than ranked search.
		org.json.JSONArray items = new org.json.JSONArray();
		try {
			for (String[] video : VIDEOS) {
				for (String word : words.toLowerCase(Locale.ENGLISH).split("\\s+")) {
					if (word.length() > 2 && video[1].toLowerCase(Locale.ENGLISH).contains(word)) {
						items.put(new org.json.JSONObject().put("id", new org.json.JSONObject().put("videoId", video[0]))
								.put("snippet", new org.json.JSONObject().put("title", video[1]).put("thumbnails", new org.json.JSONObject()
										.put("default", new org.json.JSONObject().put("url", baseUrl() + "img/" + video[0] + ".png")))));
						break;
					}
				}
			}
			return new org.json.JSONObject().put("items", items).toString();
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The portal's service list, with this server's own addresses. */
	private String portalServices() {
		String[][] services = {{"PortalConfigService", "portal/config/"}, {"PortalApplicationService", "portal/apps/"},
				{"PortalVideoSearchService", "portal/search/"}, {"SatelliteChannelService", "satellite/"}};
		StringBuilder list = new StringBuilder("<ArrayOfService>");
		for (int i = 0; i < services.length; i++) {
			list.append("<Service><Name>").append(services[i][0]).append("</Name><Id>").append(i + 1).append("</Id><Url>")
					.append(baseUrl()).append(services[i][1]).append("</Url></Service>");
		}
		return list.append("</ArrayOfService>").toString();
	}

	private static String first(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static String response(String body) {
		return "<RESPONSES><RESPONSE STATUS=\"" + (body == null ? "NO_MATCH\">" : "OK\">" + body) + "</RESPONSE></RESPONSES>";
	}

	String guide(String query) throws ParseException {
		String command = first("<QUERY CMD=\"(\\w+)\">", query);
		if ("REGISTER".equals(command)) {
			String user = "user-" + (users.size() + 1);
			users.add(user);
			return "<RESPONSES><RESPONSE STATUS=\"OK\"><USER>" + user + "</USER></RESPONSE></RESPONSES>";
		}
		lastUser = first("<USER>(.*?)</USER>", query);
		if (command == null || !users.contains(lastUser)) {
			return "<RESPONSES><RESPONSE STATUS=\"ERROR\"></RESPONSE></RESPONSES>";
		}
		String id = first("<GN_ID>(.*?)</GN_ID>", query);
		switch (command) {
		case "TVCHANNEL_LOOKUP":
			return channelLookup(query);
		case "TVGRID_LOOKUP":
			return grid(query);
		case "TVPROGRAM_FETCH":
			String[] program = find(PROGRAMS, id);
			return response(program == null ? null : program(program, true));
		case "SERIES_FETCH":
			String[] series = find(SERIES, id);
			return response(series == null ? null : series(series));
		case "CONTRIBUTOR_FETCH":
			String[] contributor = find(CONTRIBUTORS, id);
			return response(contributor == null ? null : contributor(contributor, true));
		default:
			return null;
		}
	}

	private static String[] find(String[][] table, String id) {
		for (String[] row : table) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}

	private String image(String name) {
		return "<URL TYPE=\"IMAGE\">" + baseUrl() + "img/" + name + ".png</URL>";
	}

	private String channelLookup(String query) {
		StringBuilder body = new StringBuilder();
		Matcher ids = Pattern.compile("<DVBIDS><ONID>(\\d+)</ONID>\\s*<TSID>(\\d+)</TSID>\\s*<SID>(\\d+)</SID></DVBIDS>").matcher(query);
		while (ids.find()) {
			for (String[] c : CHANNELS) {
				if (c[2].equals(ids.group(1)) && c[3].equals(ids.group(2)) && c[4].equals(ids.group(3))) {
					body.append("<TVCHANNEL><GN_ID>").append(c[0]).append("</GN_ID><NAME>").append(c[1])
							.append("</NAME><NAME_SHORT>").append(c[1]).append("</NAME_SHORT>").append(image(c[0]))
							.append("<DVBIDS><ONID>").append(c[2]).append("</ONID><TSID>").append(c[3])
							.append("</TSID><SID>").append(c[4]).append("</SID></DVBIDS></TVCHANNEL>");
				}
			}
		}
		return response(body.length() == 0 ? null : body.toString());
	}

	/** The airings of the asked channels that overlap the asked window: hour slots, programmes in turn. */
	private String grid(String query) throws ParseException {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long start = utc.parse(first("<DATE TYPE=\"START\">(.*?)</DATE>", query)).getTime();
		long end = utc.parse(first("<DATE TYPE=\"END\">(.*?)</DATE>", query)).getTime();
		List<String[]> airings = new ArrayList<String[]>();
		Matcher ids = Pattern.compile("<GN_ID>(.*?)</GN_ID>").matcher(query);
		while (ids.find()) {
			for (int c = 0; c < CHANNELS.length; c++) {
				if (!CHANNELS[c][0].equals(ids.group(1))) {
					continue;
				}
				for (long slot = Math.floorDiv(start, HOUR); slot * HOUR < end; slot++) {
					if (slot * HOUR + HOUR > start) {
						String program = PROGRAMS[(int) Math.floorMod(slot + c, (long) PROGRAMS.length)][0];
						airings.add(new String[] {CHANNELS[c][0], program, utc.format(slot * HOUR), utc.format(slot * HOUR + HOUR)});
					}
				}
			}
		}
		if (airings.isEmpty()) {
			return response(null);
		}
		int from = Integer.parseInt(first("<RANGE><START>(\\d+)</START>", query));
		int to = Math.min(airings.size(), Integer.parseInt(first("<END>(\\d+)</END></RANGE>", query)));
		Map<String, String> programs = new LinkedHashMap<String, String>();
		StringBuilder body = new StringBuilder("<TVGRID>");
		for (String[] airing : airings.subList(from - 1, Math.max(from - 1, to))) {
			if (!programs.containsKey(airing[1])) {
				programs.put(airing[1], "");
				body.append(program(find(PROGRAMS, airing[1]), false));
			}
			body.append("<TVAIRING START=\"").append(airing[2]).append("\" END=\"").append(airing[3])
					.append("\" TVPROGRAM_GN_ID=\"").append(airing[1]).append("\" TVCHANNEL_GN_ID=\"").append(airing[0]).append("\"/>");
		}
		body.append("<RANGE><COUNT>").append(airings.size()).append("</COUNT><START>").append(from)
				.append("</START><END>").append(to).append("</END></RANGE></TVGRID>");
		return response(body.toString());
	}

	private String program(String[] p, boolean full) {
		StringBuilder body = new StringBuilder("<TVPROGRAM><GN_ID>").append(p[0]).append("</GN_ID><TITLE>").append(p[1])
				.append("</TITLE>").append(image(p[0])).append("<SYNOPSIS>").append(p[1]).append(": tonight on the stand-in guide.</SYNOPSIS>")
				.append("<IPGCATEGORY><IPGCATEGORY_L1 ID=\"").append(p[2]).append("\">").append(p[3]).append("</IPGCATEGORY_L1></IPGCATEGORY>");
		if (full) {
			if (!p[4].isEmpty()) {
				body.append("<TITLE_SUB>Episode ").append(p[5]).append("</TITLE_SUB><EPISODE_NUM>").append(p[5]).append("</EPISODE_NUM>")
						.append(series(find(SERIES, p[4])));
			}
			for (String contributor : p[6].split(" ")) {
				if (!contributor.isEmpty()) {
					body.append(contributor(find(CONTRIBUTORS, contributor), false));
				}
			}
		}
		return body.append("</TVPROGRAM>").toString();
	}

	private String series(String[] s) {
		return "<SERIES><GN_ID>" + s[0] + "</GN_ID><TITLE>" + s[1] + "</TITLE><SYNOPSIS>" + s[2]
				+ "</SYNOPSIS><DATE TYPE=\"ORIGINALRELEASE\">" + s[3] + "</DATE></SERIES>";
	}

	private String contributor(String[] c, boolean full) {
		StringBuilder body = new StringBuilder("<CONTRIBUTOR><GN_ID>").append(c[0]).append("</GN_ID><NAME>").append(c[1])
				.append("</NAME>").append(image(c[0])).append("<CONTRIBUTION><CONTRIBUTION_TYPE ID=\"").append(c[2]).append("\">")
				.append(c[3]).append("</CONTRIBUTION_TYPE>").append(c[4].isEmpty() ? "" : "<CHARACTER>" + c[4] + "</CHARACTER>")
				.append("</CONTRIBUTION>");
		if (full) {
			body.append("<DATE TYPE=\"BIRTH\">").append(c[5]).append("</DATE><PLACE TYPE=\"BIRTH\">").append(c[6])
					.append("</PLACE><BIOGRAPHY>").append(c[7]).append("</BIOGRAPHY><MEDIAGRAPHY><AV_WORK><TITLE>").append(c[8])
					.append("</TITLE><DATE TYPE=\"ORIGINALRELEASE\">2015</DATE></AV_WORK></MEDIAGRAPHY>");
		}
		return body.append("</CONTRIBUTOR>").toString();
	}

	/** A small PNG whose colour comes from its name. */
	public static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(name.hashCode() & 0xffffff);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18096);
		System.out.println("stand-in servers at " + server.baseUrl() + " (guide: " + server.guideUrl() + ")");
		Thread.currentThread().join();
	}
}

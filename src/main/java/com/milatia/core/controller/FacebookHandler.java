/*
 * Finds the Facebook page for the currently airing program and hands its mobile link to a
 * listener. The constructor restores a saved token, so openFacebook can go straight to
 * searchInFacebook when the session is still valid; otherwise it authorizes first, and login
 * completion saves the credentials and notifies the listener. Two chained background tasks run the
 * lookup: a Graph search for pages matching the program title, then a request for the matched
 * page's link. The pageLikeLink field carries the result between steps, using the string "NULL" to
 * mean no link. Most listener callbacks are posted to the UI thread; onSessionValid runs on the
 * thread that called searchInFacebook.
 */
package com.milatia.core.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.utils.facebook.DialogError;
import com.milatia.core.utils.facebook.Facebook;
import com.milatia.core.utils.facebook.FacebookError;
import com.milatia.core.utils.twitter.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler {
    /**
     * The only permission requested when authorize runs.
     */
    private final static String[] PERMISSIONS = {"publish_stream"};
    private final String APP_ID = Constants.FACEBOOK_APP_ID;
    /**
     * KEY names the private preferences file; TOKEN and EXPIRES are the keys stored inside it.
     */
    private final static String KEY = "facebook-credentials";
    private final static String TOKEN = "access_token";
    private final static String EXPIRES = "expires_in";
    private Facebook facebook;
    private FacebookListener facebookListener;
    private Activity activity;
    /**
     * Holds the sentinel "NULL" until facebookPageParse reads a real link, which openFacebookPage
     * then rewrites to its mobile form.
     */
    private String pageLikeLink = "NULL";

    public interface FacebookListener {
        void onSessionValid();
        void onFacebookLoggedIn();
        void onPageCanBeLoaded(String pageLink);
        void onFacebookPageObtained(boolean successfullySearched);
    }

    /**
     * Credentials are restored before anything else, so the first openFacebook call can skip the
     * login dialog if a stored token is still valid.
     */
    public FacebookHandler(Activity activity, FacebookListener facebookListener) {
        this.activity = activity;
        this.facebookListener = facebookListener;
        facebook = new Facebook(APP_ID);
        restoreCredentials(facebook);
    }

    public void openFacebook() {
        Log.d("Facebook","openFacebook");
        if (facebook.isSessionValid()) {
            searchInFacebook();
        } else {
            // The outcome arrives through LoginDialogListener; the search is not started here
            // after login.
            facebook.authorize(activity, PERMISSIONS, -1, new LoginDialogListener());
        }

    }

    /**
     * Only onComplete reaches the listener; errors and cancellation are logged, and the listener
     * hears nothing.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            // Saved before notifying, so a FacebookHandler created later restores this session.
            saveCredentials(facebook);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    facebookListener.onFacebookLoggedIn();
                }
            });
        }

        @Override
        public void onFacebookError(FacebookError error) {
            Log.d("Facebook", "onFacebookError");
        }

        @Override
        public void onError(DialogError e) {
            Log.d("Facebook", "onError");
        }

        @Override
        public void onCancel() {
            Log.d("Facebook", "onCancel");
        }
    }

    public void searchInFacebook(){
        Log.d("Facebook", "searchInFacebook");
        if (facebook == null){
            System.out.println("FB null");
        } else{
            // onSessionValid fires only for a valid session, but the search task below is started
            // either way.
            if(facebook.isSessionValid()) {
                facebookListener.onSessionValid();
                System.out.println("FB valid");
            }

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    System.out.println("FB onPreExecute");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Stays "NULL" if the request throws, which makes the task return false
                    // without parsing.
                    String resultRequest = "NULL";
                    System.out.println("FB doInBackground");
                    Bundle parameters = new Bundle();
                    // The search text is the current program's title, read from CoreMainActivity
                    // on the background thread.
                    parameters.putString("q", CoreMainActivity.currentAiring.getProgram().getTitle());
                    parameters.putString("type","page");
                    System.out.println("FB requesting");
                    try {
                        resultRequest = facebook.request("search",parameters,"GET");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d("Facebook", "REQUEST : " + resultRequest);
                    if (!resultRequest.equalsIgnoreCase("NULL")) {

                        Log.d("Facebook", "resultRequest not null");
                        // Parsing runs on the background thread, so facebookSearchParse posts its
                        // own listener calls to the UI thread.
                        facebookSearchParse(resultRequest);
                        return true;
                    } else {
                        Log.d("Facebook", "resultRequest null");
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                }
            };

            // From Honeycomb on, plain execute() runs tasks one at a time on a single thread, so
            // the thread pool is named explicitly; older versions lack executeOnExecutor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Takes the first entry in "data" whose name matches the title ignoring case and whose
     * category is one of four accepted kinds. For the title "Lost" and entries {name "Lost",
     * category "Musician/band"} then {name "LOST", category "TV show"}, the first entry fails the
     * category test and the second entry's id is passed on.
     */
    private void facebookSearchParse(String result) {
        JSONObject mainObject;
        try {
            mainObject = new JSONObject(result);
            String JSONDATA = mainObject.getString("data");
            JSONArray dataArray = new JSONArray(JSONDATA);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject nameObject = dataArray.getJSONObject(i);
                // getString throws if an entry lacks category, id or name, which ends the whole
                // loop and goes to the false callback below.
                String categoryResult = nameObject.getString("category");
                String idResult = nameObject.getString("id");
                String nameResult = nameObject.getString("name");
                if(nameResult.equalsIgnoreCase(CoreMainActivity.currentAiring.getProgram().getTitle())){

                    if(categoryResult.equalsIgnoreCase("Movie") || categoryResult.equalsIgnoreCase("Tv show") || categoryResult.equalsIgnoreCase("Tv network") || categoryResult.equalsIgnoreCase("Tv channel")){
                        // Starts the second request asynchronously; the true callback below fires
                        // before that request finishes, and onPageCanBeLoaded comes later.
                        getFacebookPageWebLink(idResult);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                facebookListener.onFacebookPageObtained(true);
                            }
                        });
                        // Returning skips the false callback below.
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when nothing matched or the JSON failed to parse; false is reported only if the
        // session is still valid.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(facebook.isSessionValid()) facebookListener.onFacebookPageObtained(false);
            }
        });

    }

    private void getFacebookPageWebLink(final String ID){
        Log.d("Facebook", "getFacebookPageWebLink ID = " + ID);
        AsyncTask<Void, Void, Boolean> getPageTask = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                String resultRequest = "NULL";
                Bundle parameters = new Bundle();
                try {
                    // The page id itself is the request path, and the empty bundle adds no query
                    // parameters.
                    resultRequest = facebook.request(ID,parameters,"GET");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("Facebook", "REQUEST-2 : " + resultRequest);
                if (!resultRequest.equalsIgnoreCase("NULL")) {
                    Log.d("Facebook", "Page parse starting");
                    facebookPageParse(resultRequest);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        };

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            getPageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getPageTask.execute();
        }
    }

    /**
     * If "link" is missing, pageLikeLink keeps its previous value because the field is never reset
     * between lookups.
     */
    private void facebookPageParse(String result) {
        JSONObject mainObject;
        try {
            mainObject = new JSONObject(result);
            pageLikeLink = mainObject.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Facebook", "LIKELINK : " + pageLikeLink);
        if(!pageLikeLink.equalsIgnoreCase("NULL")){
            // The page is handed on only while the session is valid; otherwise the link is stored
            // and nothing is sent.
            if(facebook.isSessionValid()){
                Log.d("Facebook", "Opening page");
                openFacebookPage();
            }
        } else {
            Log.d("Facebook","Page like link null");
        }
    }

    private void openFacebookPage() {
        String mobileLink = pageLikeLink.replace("www.","m.");
        pageLikeLink = mobileLink;
        Log.d("Facebook", "OPEN LINK :" + pageLikeLink);
        // The runnable reads the field when it runs on the UI thread, not when it is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookListener.onPageCanBeLoaded(pageLikeLink);
            }
        });
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }

    /**
     * With nothing saved, a null token and an expiry of 0 are set; the result is the session's
     * validity, which the constructor ignores.
     */
    public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        return facebook.isSessionValid();
    }

    /**
     * Any value set here is overwritten by the next successful facebookPageParse.
     */
    public void setPageLikeLink(String pageLikeLink) {
        this.pageLikeLink = pageLikeLink;
    }

    public String getPageLikeLink() {
        return pageLikeLink;
    }
}

/*
 * Wraps one shared Facebook SDK client for the game. The constructor stores the activity and
 * builds the static client, and mostly static methods then log in, post, open dialogs, run FQL or
 * Graph requests and manage achievements through it. Login first reloads a saved token and expiry
 * from the activity's private preferences, and saveSession writes them back under the same keys.
 * Queries go through AsyncFacebookRunner with result listeners, while publish and the achievement
 * calls block on facebook.request. Authorization results only reach the client if the activity
 * forwards them to onActivityResult.
 */
package com.solderel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class GalFacebook {
	/**
	 * Every static method except onActivityResult dereferences this field, so a GalFacebook must
	 * first have been built with a non-null app id or those calls throw NullPointerException.
	 */
	private static Facebook facebook = null;
    private static JupiterActivity activity;
    private String[] permissions = null;
    private String appId = null;
    
    String ssoDataKey = "AndroidSSO_data";
    
    /**
     * The activity is static and replaced by every construction, while permissions and appId
     * belong to this instance; a null _appId leaves the static client as it was, possibly null.
     */
    GalFacebook(JupiterActivity _activity, String[] _permissions, String _appId) {
    	activity = _activity;
    	permissions = _permissions;
    	if (_appId != null) {
	    	appId = _appId;
    		facebook = new Facebook(appId);
    	} 
    }
    
	/**
	 * The null check lets activity results arrive safely before any client exists.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook != null) {
	    	facebook.authorizeCallback(requestCode, resultCode, data);
	    }
	}
	
    /**
     * restoreSession runs first so a stored token is applied before facebook.a() picks the path:
     * when it is false the authorize flow starts with LoginDialogListener, otherwise the engine is
     * told of the login at once with no dialog.
     */
    public final void login() {
    	restoreSession();
    	if (!facebook.a()) {
            facebook.authorize(activity, permissions, new LoginDialogListener());
    	} else {
    	    JupiterActivity.EngineFacebookDidLogin();
    	}
    }
     
    /**
     * Runs on the runner's background thread; the outcome goes to LogoutRequestListener, not to
     * the caller.
     */
    public static void logout() {
    	AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.logout(activity.getApplicationContext(), new LogoutRequestListener());
    }

	/**
	 * Reloads the stored session before asking facebook.a(), so a token saved by saveSession
	 * counts even on a freshly built client.
	 */
	public static boolean isLoggedIn() {
		restoreSession();
		return facebook.a(); 
	}

	/**
	 * Blocking Graph POST to /me/feed that returns true only when the reply parses to JSON with a
	 * non-null id; any exception from the request or the parsing leaves false.
	 */
	public static boolean publish(String name, String link, String caption, String description, String picture) {
		
		boolean retval = false;
		
		Bundle params = new Bundle();
        params.putString("picture", picture);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("name", name);
        params.putString("link", link);
		try {
			String returnValue = facebook.request("/me/feed", params, "POST");
			try {
		        JSONObject json = Util.parseJson(returnValue);
		        if(!json.isNull("id")) {
		        	retval = true;
		        }
			} catch(FacebookError e) { 
			}
		} catch (Exception e) {
		}
		
		return retval;	
	}

	/**
	 * A null bundle opens the feed dialog with no preset fields; exceptions are caught here, so
	 * the caller gets no result back.
	 */
	public static void publishWithDialog(Bundle _bundle) {
		try {
			if (_bundle == null) {
				facebook.dialog(activity, "feed", new PublishDialogListener());
			} else {
				facebook.dialog(activity, "feed", _bundle, new PublishDialogListener());
			}
			
		} catch (Exception e) {
		}
    }
	/**
	 * Same pattern as publishWithDialog for the apprequests dialog, reusing PublishDialogListener
	 * for its result.
	 */
	public static void sendAppRequestWithDialog(Bundle _bundle) {
		try {
			if (_bundle == null) {
				facebook.dialog(activity, "apprequests", new PublishDialogListener());
			} else {
				facebook.dialog(activity, "apprequests", _bundle, new PublishDialogListener());
			}
			
		} catch (Exception e) {
		}
    }

	public static void requestUserName() {
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    asyncRunner.request("me", new UserNameRequestListener());
	}

	/**
	 * FQL is sent as the method and query parameter pair, and the reply reaches
	 * UserInfoRequestListener asynchronously.
	 */
	public static void requestUserInfo() {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT name, first_name, uid, pic_square FROM user WHERE uid = me()");
		
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    asyncRunner.request(params, new UserInfoRequestListener());
	}

	/**
	 * Differs from requestUserFriends only by is_app_user=0, which keeps the friends who do not
	 * use the app; both sort by name.
	 */
	public static void requestNonAppUserFriends() {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT uid, first_name, pic_square FROM user WHERE is_app_user=0 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by name");
		
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    asyncRunner.request(params, new NonAppUserFriendsRequestListener());
	}

	public static void requestUserFriends() {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT uid, first_name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by name");
		
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    asyncRunner.request(params, new UserFriendsInfoRequestListener());
	}
	
	/**
	 * The id is concatenated into the query text, and the listener keeps it so the asynchronous
	 * reply can be matched to the user it was asked for.
	 */
	public static void requestProfilePicUrl(String _userId) {
		Bundle params = new Bundle();
		String query = "SELECT pic_square FROM user WHERE uid = " + _userId;
		params.putString("method", "fql.query");
		params.putString("query", query);
		
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    ProfilePicUrlResponseListener listener = new ProfilePicUrlResponseListener();
	    listener.userId = _userId;
	    asyncRunner.request(params, listener);
	}
	
	public static void requestFirstName(String _userId) {
		Bundle params = new Bundle();
		String query = "SELECT first_name FROM user WHERE uid = " + _userId;
		params.putString("method", "fql.query");
		params.putString("query", query);
		
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    FirstNameResponseListener listener = new FirstNameResponseListener();
	    listener.userId = _userId;
	    asyncRunner.request(params, listener);
	}

	/**
	 * Instance method because it reads this object's appId. The params are final so the Runnable
	 * can capture them, and the dialog opens through runOnUiThread because Android views must be
	 * created on the UI thread.
	 */
	public final void sendInvite(String _title, String _message, String _to) {
		 final Bundle params = new Bundle();
	     params.putString("frictionless", "1");
	     params.putString("title", _title);
	     params.putString("app_id", appId);
	     params.putString("message", _message);
	     params.putString("to", _to);
	     
	     activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				facebook.dialog(activity, "apprequests", params, new SendInviteDialogListener());
			}
		});
	}
	
	public static String getAccessToken() {
		return facebook.b();
	}
 
	public static long getAccessExpires() {
		return facebook.c();
	}
	
	public static void requestAchievements(String userId) {
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    asyncRunner.request("/" + userId + "/achievements", new AchievementsRequestListener());
	}

	/**
	 * Both this request and the one inside getAppAccessToken block the calling thread; the parsed
	 * reply is discarded and every error is only printed, so callers never learn the outcome.
	 */
	public static void unlockAchievement(String achievementUrl, String userId) {
		Bundle params = new Bundle();
		params.putString("achievement", achievementUrl);
		params.putString("access_token", getAppAccessToken());
		
		try {
			String returnValue = facebook.request("/" + userId + "/achievements", params, "POST");
			try {
		        Util.parseJson(returnValue);
			} catch(FacebookError e) { 
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors unlockAchievement on the same path, with DELETE instead of POST.
	 */
	public static void resetAchievement(String achievementUrl, String userId) {
		Bundle params = new Bundle();
		params.putString("achievement", achievementUrl);
		params.putString("access_token", getAppAccessToken());
		
		try {
			String returnValue = facebook.request("/" + userId + "/achievements", params, "DELETE");
			try {
		        Util.parseJson(returnValue);
			} catch(FacebookError e) { 
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String getAppAccessToken() {
		Bundle params = new Bundle();
		params.putString("client_id", "YOUR_FACEBOOK_APP_ID");
		params.putString("client_secret", "appSecretShouldntBeInClientApp");
		params.putString("grant_type", "client_credentials");
		
		String appAccessToken = "";
		try {
			// If the reply has no '=', indexOf gives -1 and the +1 makes the substring start at 0,
			// so the whole reply is kept.
			String accessToken = facebook.request("oauth/access_token", params, "GET");
			// The response has the form "access_token=<token>".
			appAccessToken = accessToken.substring(accessToken.indexOf("=")+1, accessToken.length());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return appAccessToken;
	}
	
	/**
	 * Only overrides the client when something was saved: a missing token (null) or an expiry of 0
	 * leaves the client's current values. getPreferences keeps this data private to the activity.
	 */
	private static void restoreSession() {
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        String accessToken = settings.getString("access_token", null);
        long accessExpires = settings.getLong("access_expires", 0);

        if(accessToken != null) {
        	facebook.a(accessToken);
        }
        
        if(accessExpires != 0) {
        	facebook.a(accessExpires);
        }
	}
	
	static void extendAccessToken(Context context) {
		facebook.a(context);
	}
	
	/**
	 * Stores facebook.b() and facebook.c() under the two keys restoreSession reads back; commit
	 * writes synchronously before returning.
	 */
	static void saveSession() {
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
	    editor.putString("access_token", facebook.b());
	    editor.putLong("access_expires", facebook.c());
	    editor.commit();
	}
	
	/**
	 * getPackageInfo throws when com.facebook.katana is not installed, so the catch opens the web
	 * profile by name instead; any other exception, including one from startActivity, takes the
	 * same fallback.
	 */
	public static void openProfile(String name, String id) {
		try {
		    activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		    String uri = "fb://profile/"+id;
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		    activity.startActivity(intent);
		} catch (Exception e) {
			String uri = "https://www.facebook.com/"+name;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		    activity.startActivity(intent);
		}
	}
}

/*
 * Drives the Facebook calls of JupiterActivity and checks which Engine callbacks they produce. The
 * Facebook class used here lets a test set replies in advance: signIn sets the user, answerRequest
 * answers a request path or query, and answerDialog answers a dialog. Every reply is registered
 * before the call that uses it. Engine records each callback as text, so tests either compare
 * Engine.calls() in order or use Engine.await, which returns the recorded call starting with a
 * given name, for requests whose answer may arrive later. requests() lists what was sent, most
 * recent last.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import engine.Engine;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * A Graph error body. Logout answered with it must end in the dialog-failure callback instead
	 * of DidLogout.
	 */
	private static final String ERROR_BODY = "{\"error\":{\"message\":\"Session expired\",\"type\":\"OAuthException\"}}";
	/**
	 * Kept so a test can pause and resume the activity.
	 */
	private ActivityController<? extends JupiterActivity> controller;
	private JupiterActivity activity;

	@Before
	public void launch() throws Exception {
		controller = StartGame.launch();
		activity = controller.get();
		// signIn(null, 0) leaves no user signed in, so each test starts logged out. Tests that
		// need a user call signIn with a token and a lifetime in seconds.
		Facebook.signIn(null, 0);
		JupiterActivity.FacebookInit("4242");
		// Drops callbacks recorded during launch and init so assertions see only the test's own.
		Engine.clear();
	}

	/**
	 * Builds a one-entry Bundle to serve as a dialog's answer.
	 */
	private static Bundle bundle(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	/** The Facebook app's part: it answers the sign-in it was started for. */
	private void answerSignIn(int resultCode) {
		// The login must have started an activity for result that carries the app id and the
		// permission scope. receiveResult then delivers resultCode back to the activity, with the
		// same intent as the data.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("4242", signIn.intent.getStringExtra("client_id"));
		assertEquals("publish_stream,read_stream,publish_actions", signIn.intent.getStringExtra("scope"));
		shadowOf(activity).receiveResult(signIn.intent, resultCode, signIn.intent);
	}

	@Test
	public void loginSavesTheSessionWhichTheNextLoginRestores() throws Exception {
		// A lifetime of 60 seconds means the expiry read after login must fall within the next
		// 60000 ms.
		Facebook.signIn("user-token", 60);
		JupiterActivity.FacebookLogin();
		answerSignIn(Activity.RESULT_OK);
		assertEquals(Arrays.asList("EngineFacebookDidLogin()"), Engine.calls());
		// The session is stored in the activity's private preferences under access_token.
		assertEquals("user-token", activity.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
		assertTrue(JupiterActivity.FacebookIsLoggedIn());
		assertEquals("user-token", JupiterActivity.FacebookGetUserAccessToken());
		long expires = JupiterActivity.FacebookGetAccessExpires();
		assertTrue(expires > System.currentTimeMillis() && expires <= System.currentTimeMillis() + 60000);

		// A pause and resume extends the token. The new expiry must beat the old one by more than
		// an hour, 3600000 ms.
		controller.pause().resume();
		assertTrue("token extended on resume", JupiterActivity.FacebookGetAccessExpires() > expires + 3600000L);

		// Re-initialising and logging in again starts no sign-in activity, yet the engine still
		// gets DidLogin. The saved session is reused.
		JupiterActivity.FacebookInit("4242");
		Engine.clear();
		JupiterActivity.FacebookLogin();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("EngineFacebookDidLogin()"), Engine.calls());
	}

	@Test
	public void loginCancelledOrFailedIsNotALogin() throws Exception {
		// With no user signed in, this first login ends in DidNotLogin(true) without any answer.
		// The second is answered with RESULT_FIRST_USER, which is neither OK nor cancel, and ends
		// in DidNotLogin(false).
		JupiterActivity.FacebookLogin();
		Facebook.signIn("user-token", 60);
		JupiterActivity.FacebookLogin();
		answerSignIn(Activity.RESULT_FIRST_USER);
		assertEquals(Arrays.asList("EngineFacebookDidNotLogin(true)", "EngineFacebookDidNotLogin(false)"), Engine.calls());
	}

	@Test
	public void logoutReportsTheServersAnswer() throws Exception {
		// The same expireSession call reports a logout when the server answers true, and a dialog
		// failure tagged Logout when it answers with the error body.
		Facebook.answerRequest("auth.expireSession", "true");
		JupiterActivity.FacebookLogout();
		assertEquals("EngineFacebookDidLogout()", Engine.await("EngineFacebookDidLogout"));
		Facebook.answerRequest("auth.expireSession", ERROR_BODY);
		JupiterActivity.FacebookLogout();
		assertEquals("EngineFacebookDialogDidFailWithError(Logout)", Engine.await("EngineFacebookDialogDidFailWithError"));
	}

	@Test
	public void publishPostsEachValueUnderItsNameAndIsTrueOnlyWhenAnswered() {
		// Without an answer for /me/feed, publish returns false. Once that path is answered with a
		// post id, it returns true.
		assertEquals(false, JupiterActivity.FacebookPublish("cap", "desc", "msg", "http://link", "http://pic"));
		Facebook.answerRequest("/me/feed", "{\"id\":\"1_2\"}");
		assertTrue(JupiterActivity.FacebookPublish("cap", "desc", "msg", "http://link", "http://pic"));
		List<String> requests = Facebook.requests();
		// The last request sent is the post. Each field must appear after a space, which pins the
		// mapping: the message argument is sent as name, and the caption, description, link and
		// picture go under their own names.
		String post = requests.get(requests.size() - 1);
		for (String field : new String[] { "name=msg", "link=http://link", "caption=cap", "description=desc", "picture=http://pic" })
			assertTrue(post, post.contains(" " + field));
	}

	@Test
	public void dialogsReportTheirOutcome() {
		// Each dialog takes the answer registered for its name just before it is opened. A post id
		// gives DidComplete, a null answer gives DidNotComplete(true), and a FacebookError gives
		// DidNotComplete(false). For invites, a request id gives true and an empty Bundle gives
		// false.
		Facebook.answerDialog("feed", bundle("post_id", "1_2"));
		JupiterActivity.FacebookPublishDialog("name", "http://link", "cap", "desc", "http://pic");
		Facebook.answerDialog("feed", null);
		JupiterActivity.FacebookPublishFriendWall("77", "name", "http://link", "cap", "desc", "http://pic");
		Facebook.answerDialog("apprequests", new FacebookError("no friends"));
		JupiterActivity.FacebookFriendsAppRequest();
		Facebook.answerDialog("apprequests", bundle("request", "99"));
		JupiterActivity.FacebookSendInviteFriendsDialogRequest("title", "message", "77");
		Facebook.answerDialog("apprequests", new Bundle());
		JupiterActivity.FacebookSendInviteFriendsDialogRequest("title", "message", "77");
		assertEquals(Arrays.asList("EngineFacebookDialogDidComplete()", "EngineFacebookDialogDidNotComplete(true)",
				"EngineFacebookDialogDidNotComplete(false)", "EngineFacebookGotInviteFriendsResponse(true)",
				"EngineFacebookGotInviteFriendsResponse(false)"), Engine.calls());
	}

	@Test
	public void userRequestsReachTheEngine() throws Exception {
		// Answers are matched on the exact path or query text the activity sends, so these strings
		// must stay identical to the activity's.
		Facebook.answerRequest("me", "{\"name\":\"Ann Smith\"}");
		JupiterActivity.FacebookRequestUsername();
		assertEquals("EngineFacebookSetUsername(Ann Smith)", Engine.await("EngineFacebookSetUsername"));

		Facebook.answerRequest("SELECT name, first_name, uid, pic_square FROM user WHERE uid = me()", "[{\"uid\":1}]");
		JupiterActivity.FacebookRequestUserInfos();
		assertEquals("EngineFacebookGotUserInfos([{\"uid\":1}])", Engine.await("EngineFacebookGotUserInfos"));

		// Nothing answers the non-app friends request, so the engine gets the error callback.
		JupiterActivity.FacebookRequestNonAppUserFriends();
		assertEquals("EngineFacebookGotNonAppUserFriendsError()", Engine.await("EngineFacebookGotNonAppUserFriends"));

		Facebook.answerRequest("SELECT uid, first_name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by name",
				"[{\"uid\":2},{\"uid\":3}]");
		JupiterActivity.FacebookRequestUserFriends();
		// The friends callback receives the raw JSON array followed by its length, 2 here.
		assertEquals("EngineFacebookGotFriendsList([{\"uid\":2},{\"uid\":3}], 2)", Engine.await("EngineFacebookGotFriendsList"));
	}

	@Test
	public void achievementsAreListedAndChangedWithTheAppToken() throws Exception {
		// For u1, each achievement URL is reduced to its last path segment before it reaches the
		// engine, followed by -1. For u2 there is no answer, so the callback comes with an empty
		// argument.
		Facebook.answerRequest("/u1/achievements",
				"{\"data\":[{\"achievement\":{\"url\":\"http://game/achievements/level1\"}}]}");
		JupiterActivity.FacebookRequestAchievements("u1");
		assertEquals("EngineFacebookGotAchievements({\"achievements\":[\"level1\",-1]})", Engine.await("EngineFacebookGotAchievements"));
		Engine.clear();
		JupiterActivity.FacebookRequestAchievements("u2");
		assertEquals("EngineFacebookGotAchievements()", Engine.await("EngineFacebookGotAchievements"));

		// Unlock and reset use an app token fetched from oauth/access_token. Among the last three
		// requests, the first is the POST and the last is the DELETE. Every one of the three that
		// targets /u1/achievements must carry both the app token and the achievement URL.
		Facebook.answerRequest("oauth/access_token", "access_token=app-token");
		JupiterActivity.FacebookUnlockAchievement("http://game/achievements/level2", "u1");
		JupiterActivity.FacebookResetAchievement("http://game/achievements/level2", "u1");
		List<String> requests = Facebook.requests();
		assertTrue(requests.get(requests.size() - 3).startsWith("POST /u1/achievements"));
		assertTrue(requests.get(requests.size() - 1).startsWith("DELETE /u1/achievements"));
		for (String request : requests.subList(requests.size() - 3, requests.size()))
			if (request.contains("/u1/achievements"))
				assertTrue(request, request.contains("access_token=app-token") && request.contains("achievement=http://game/achievements/level2"));
	}

	@Test
	public void pictureAndFirstNameAnswerWithTheIdAskedFor() throws Exception {
		// Both queries echo the id that was asked for, on success and on error. Id 43 has no
		// picture answer at all, and an empty array for its first name, and each case ends in the
		// error callback.
		Facebook.answerRequest("SELECT pic_square FROM user WHERE uid = 42", "[{\"pic_square\":\"http://pic/42\"}]");
		JupiterActivity.FacebookRequestProfilePictureUrlForUserId("42");
		assertEquals("EngineFacebookGotProfilePicUrlResponse(42, http://pic/42)", Engine.await("EngineFacebookGotProfilePicUrl"));
		JupiterActivity.FacebookRequestProfilePictureUrlForUserId("43");
		assertEquals("EngineFacebookGotProfilePicUrlError(43)", Engine.await("EngineFacebookGotProfilePicUrlError"));

		Facebook.answerRequest("SELECT first_name FROM user WHERE uid = 42", "[{\"first_name\":\"Ann\"}]");
		JupiterActivity.FacebookRequestFirstNameForUserId("42");
		assertEquals("EngineFacebookGotFirstNameResponse(42, Ann)", Engine.await("EngineFacebookGotFirstNameResponse"));
		Facebook.answerRequest("SELECT first_name FROM user WHERE uid = 43", "[]");
		JupiterActivity.FacebookRequestFirstNameForUserId("43");
		assertEquals("EngineFacebookGotFirstNameError(43)", Engine.await("EngineFacebookGotFirstNameError"));
	}

	@Test
	public void profileOpensInTheFacebookAppOrOnTheWeb() {
		// Without the Facebook app installed, the profile opens as a web address built from the
		// username. Once com.facebook.katana is installed, the intent instead uses an fb profile
		// URI built from the numeric id.
		JupiterActivity.FacebookOpenProfile("42", "ann.smith");
		assertEquals("https://www.facebook.com/ann.smith", shadowOf(activity).getNextStartedActivity().getDataString());

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		JupiterActivity.FacebookOpenProfile("42", "ann.smith");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("fb://profile/42", intent.getDataString());
	}
}

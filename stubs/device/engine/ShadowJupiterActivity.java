/*
 * Part of the engine stand-in (see Engine): the native methods of JupiterActivity, recorded in Engine's list.
 */
package engine;

import com.solderel.JupiterActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Extending ShadowActivity keeps Robolectric's Activity behaviour, such as recorded started
 * intents and results, for JupiterActivity beside these recorded native methods.
 */
@Implements(JupiterActivity.class)
public class ShadowJupiterActivity extends ShadowActivity {
	@Implementation
	protected static boolean EngineInit() {
		Engine.record("EngineInit"); return true;
	}

	@Implementation
	protected static boolean EngineUpdate() {
		Engine.record("EngineUpdate"); return true;
	}

	@Implementation
	protected static void EngineShutdown() {
		Engine.record("EngineShutdown");
	}

	@Implementation
	protected static void EngineResizeScreen(int w, int h) {
		Engine.record("EngineResizeScreen", w, h);
	}

	@Implementation
	protected static boolean EngineUsingOpenSL() {
		Engine.record("EngineUsingOpenSL"); return false;
	}

	@Implementation
	protected static void EngineGraphicFlushContext() {
		Engine.record("EngineGraphicFlushContext");
	}

	@Implementation
	protected static void EngineGraphicContextReset() {
		Engine.record("EngineGraphicContextReset");
	}

	@Implementation
	protected static void EngineTouchDown(int id, int x, int y) {
		Engine.record("EngineTouchDown", id, x, y);
	}

	@Implementation
	protected static void EngineTouchMove(int id, int x, int y) {
		Engine.record("EngineTouchMove", id, x, y);
	}

	@Implementation
	protected static void EngineTouchUp(int id, int x, int y) {
		Engine.record("EngineTouchUp", id, x, y);
	}

	@Implementation
	protected static void EngineKeyDown(int keyCode) {
		Engine.record("EngineKeyDown", keyCode);
	}

	@Implementation
	protected static void EngineKeyUp(int keyCode) {
		Engine.record("EngineKeyUp", keyCode);
	}

	@Implementation
	protected static void EngineAppGotFocus() {
		Engine.record("EngineAppGotFocus");
	}

	@Implementation
	protected static void EngineAppLostFocus() {
		Engine.record("EngineAppLostFocus");
	}

	@Implementation
	protected static void EngineSetCurrentDeltaTime(float dt) {
		Engine.record("EngineSetCurrentDeltaTime", dt);
	}

	@Implementation
	protected static void EngineLocationAcquired(double longitude, double latitude, long timeStamp) {
		Engine.record("EngineLocationAcquired", longitude, latitude, timeStamp);
	}

	@Implementation
	protected static void EngineMuteSound() {
		Engine.record("EngineMuteSound");
	}

	@Implementation
	protected static void EngineUnMuteSound() {
		Engine.record("EngineUnMuteSound");
	}

	@Implementation
	protected static void EngineBatteryLow() {
		Engine.record("EngineBatteryLow");
	}

	@Implementation
	protected static void EngineBackButton() {
		Engine.record("EngineBackButton");
	}

	@Implementation
	protected static void EngineVideoEnded() {
		Engine.record("EngineVideoEnded");
	}

	@Implementation
	protected static void EngineOpenKeyboard() {
		Engine.record("EngineOpenKeyboard");
	}

	@Implementation
	protected static void EngineCloseKeyboard() {
		Engine.record("EngineCloseKeyboard");
	}

	@Implementation
	protected static void EngineFacebookDialogDidComplete() {
		Engine.record("EngineFacebookDialogDidComplete");
	}

	@Implementation
	protected static void EngineFacebookDialogDidNotComplete(boolean cancelled) {
		Engine.record("EngineFacebookDialogDidNotComplete", cancelled);
	}

	@Implementation
	protected static void EngineFacebookDialogDidFailWithError(String error) {
		Engine.record("EngineFacebookDialogDidFailWithError", error);
	}

	@Implementation
	protected static void EngineFacebookDialogCompleteWithUrl(String url) {
		Engine.record("EngineFacebookDialogCompleteWithUrl", url);
	}

	@Implementation
	protected static void EngineFacebookDialogDidNotCompleteWithUrl(String url) {
		Engine.record("EngineFacebookDialogDidNotCompleteWithUrl", url);
	}

	@Implementation
	protected static void EngineFacebookDidLogin() {
		Engine.record("EngineFacebookDidLogin");
	}

	@Implementation
	protected static void EngineFacebookDidNotLogin(boolean cancelled) {
		Engine.record("EngineFacebookDidNotLogin", cancelled);
	}

	@Implementation
	protected static void EngineFacebookDidLogout() {
		Engine.record("EngineFacebookDidLogout");
	}

	@Implementation
	protected static void EngineFacebookSetUsername(String username) {
		Engine.record("EngineFacebookSetUsername", username);
	}

	@Implementation
	protected static void EngineFacebookGotUserInfos(String userInfos) {
		Engine.record("EngineFacebookGotUserInfos", userInfos);
	}

	@Implementation
	protected static void EngineFacebookGotNonAppUserFriendsResponse(String userIds) {
		Engine.record("EngineFacebookGotNonAppUserFriendsResponse", userIds);
	}

	@Implementation
	protected static void EngineFacebookGotNonAppUserFriendsError() {
		Engine.record("EngineFacebookGotNonAppUserFriendsError");
	}

	@Implementation
	protected static void EngineFacebookGotAchievements(String achievements) {
		Engine.record("EngineFacebookGotAchievements", achievements);
	}

	@Implementation
	protected static void EngineFacebookGotFriendsList(String friends, int count) {
		Engine.record("EngineFacebookGotFriendsList", friends, count);
	}

	@Implementation
	protected static void EngineFacebookGotProfilePicUrlError(String userId) {
		Engine.record("EngineFacebookGotProfilePicUrlError", userId);
	}

	@Implementation
	protected static void EngineFacebookGotProfilePicUrlResponse(String userId, String userPicUrl) {
		Engine.record("EngineFacebookGotProfilePicUrlResponse", userId, userPicUrl);
	}

	@Implementation
	protected static void EngineFacebookGotFirstNameError(String userId) {
		Engine.record("EngineFacebookGotFirstNameError", userId);
	}

	@Implementation
	protected static void EngineFacebookGotFirstNameResponse(String userId, String userFirstName) {
		Engine.record("EngineFacebookGotFirstNameResponse", userId, userFirstName);
	}

	@Implementation
	protected static void EngineFacebookGotInviteFriendsResponse(boolean completed) {
		Engine.record("EngineFacebookGotInviteFriendsResponse", completed);
	}

	@Implementation
	protected static void EngineSponsorPayGotCoinsDelta(int delta) {
		Engine.record("EngineSponsorPayGotCoinsDelta", delta);
	}

	@Implementation
	protected static void EngineSponsorPayRequestCoinError() {
		Engine.record("EngineSponsorPayRequestCoinError");
	}

	@Implementation
	protected static void EngineSponsorPayReturnedFromOfferWall() {
		Engine.record("EngineSponsorPayReturnedFromOfferWall");
	}

	@Implementation
	protected static void EnginePurchaseSucceeded(String productId) {
		Engine.record("EnginePurchaseSucceeded", productId);
	}

	@Implementation
	protected static void EnginePurchaseFailed(String productId) {
		Engine.record("EnginePurchaseFailed", productId);
	}

	@Implementation
	protected static void EnginePurchaseRefund(String productId) {
		Engine.record("EnginePurchaseRefund", productId);
	}

	@Implementation
	protected static void EnginePurchaseUserCancelled(String productId) {
		Engine.record("EnginePurchaseUserCancelled", productId);
	}

	@Implementation
	protected static void EnginePurchaseAlreadyBought(String productId) {
		Engine.record("EnginePurchaseAlreadyBought", productId);
	}
}

/*
 * Drives CosmosCustomActivity under Robolectric and checks, through the UnityPlayer log, what
 * Unity is told. Every launch names the app manager GameManager and turns the back-key override
 * on, because these are static setters and one test turns the override off. Permission prompts are
 * answered by feeding a result intent back into the activity, and dialogs are found after idling
 * the main looper. Recreating through the controller checks that open dialogs keep working after
 * the activity is rebuilt.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.cyunitywebview.CUnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CosmosCustomActivityTest {
	static final String CAMERA = Manifest.permission.CAMERA;

	private ActivityController<CosmosCustomActivity> controller;
	private CosmosCustomActivity activity;

	@Before
	public void launch() {
		CosmosCustomActivity.setAppManagerObjectName("GameManager");
		CosmosCustomActivity.setBackKeyOverride(true);
		controller = Robolectric.buildActivity(CosmosCustomActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Texts in logging order; Robolectric clears its log between tests, so each test sees only its
	 * own messages.
	 */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launchShowsTheUnityPlayerWithFocus() {
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof CUnityPlayer);
		assertTrue(content.hasFocus());
		assertSame(activity, UnityPlayer.currentActivity);
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backKeyGoesToTheAppManagerWhenOverridden() {
		pressBack();
		assertEquals(List.of("GameManager.onBackKeyDown(BackKeyDown)"), unityMessages());
		// With the override on, back reaches Unity and the activity stays.
		assertFalse(activity.isFinishing());

		CosmosCustomActivity.setBackKeyOverride(false);
		pressBack();
		// With it off, back finishes the activity and sends Unity nothing more.
		assertEquals(1, unityMessages().size());
		assertTrue(activity.isFinishing());
	}

	/** Answers the permission prompt as the user would, through Android's result delivery. */
	static void answerPermission(Activity activity, String permission, boolean granted, boolean askAgain) {
		// Decides what shouldShowRequestPermissionRationale answers afterwards, which separates a
		// denial that may be asked again from one that may not.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
		// The prompt was started for a result; answering that very intent keeps the request code
		// the activity expects.
		Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The names and results arrays match index for index, as Android's prompt returns them.
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { permission })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
						new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		// Delivered through the activity's result dispatch, which hands permission replies to
		// onRequestPermissionsResult as a real answer would.
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
	}

	private void answerPermission(boolean granted, boolean askAgain) {
		activity.permissionRequest(CAMERA);
		answerPermission(activity, CAMERA, granted, askAgain);
	}

	@Test
	public void permissionAnswersReachUnity() {
		assertFalse(activity.hasPermission(CAMERA));
		answerPermission(false, true);
		// A denial with no rationale left to show means Android will not prompt again, and Unity
		// hears it as PermissionDead.
		answerPermission(false, false);
		answerPermission(true, false);
		// A cancelled prompt is answered with empty arrays; the user can still be asked.
		activity.permissionRequest(CAMERA);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals(List.of("GameManager.permissionRequestResultsCallBack(PermissionNG)",
				"GameManager.permissionRequestResultsCallBack(PermissionDead)",
				"GameManager.permissionRequestResultsCallBack(PermissionOK)",
				"GameManager.permissionRequestResultsCallBack(PermissionNG)"), unityMessages());
	}

	@Test
	public void noRequestWhenThePermissionIsHeld() {
		// Held before asking, so permissionRequest must start no prompt.
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		assertTrue(activity.hasPermission(CAMERA));
		activity.permissionRequest(CAMERA);
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	private AlertDialog shownDialog() {
		// The dialog may be shown by work posted to the main looper, so that work runs first.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click runs whatever the button's handler posted before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rationaleDialogsNextRequestsThePermission() {
		activity.showRationaleDialog(CAMERA, "Camera", "The camera takes your photo.");
		AlertDialog dialog = shownDialog();
		// The rationale dialog offers only its forward button; the negative one is hidden.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("Next", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The dialog outlives the activity's recreation, as on rotation, and keeps working.
		activity = controller.recreate().get();
		dialog = shownDialog();
		assertEquals("Camera", shadowOf(dialog).getTitle().toString());
		// Next on the surviving dialog must request through the rebuilt activity, which the next
		// line checks.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void finishDialogSendsAppFinishOrIsDismissed() {
		activity.beforeAppFinishDialog("Bye", "The game ends.", "OK", "Cancel");
		click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		// OK reports AppFinish through the permission callback, not a separate method.
		assertEquals(List.of("GameManager.permissionRequestResultsCallBack(AppFinish)"), unityMessages());

		activity.beforeAppFinishDialog("Bye", "The game ends.", "OK", "Cancel");
		shownDialog();
		activity = controller.recreate().get();
		AlertDialog dialog = shownDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Cancel only dismisses; the count stays at the single AppFinish from the first dialog.
		assertFalse(dialog.isShowing());
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void finishApplicationFinishesAndKillsTheProcess() {
		activity.finishApplication();
		assertTrue(activity.isFinishing());
		// ShadowProcess records the kill of this pid instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

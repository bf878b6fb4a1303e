/*
 * Runs one scripted session end to end under Robolectric: it starts a local LsRoundApi, points
 * Settings at it, launches CosmosCustomActivity and calls its Unity-facing methods in the order a
 * game would, answering prompts and dialogs as the user. Before each step, call() drains the main
 * looper and prints the Unity messages logged since the previous step, so every message appears
 * under the step that caused it.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import jp.co.obraria.android.ls.round.Settings;

import lsround.api.LsRoundApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: plays the part of Unity's scripts against CosmosCustomActivity, which Android starts in
 * Robolectric, and of the user where a call waits on one. Prints each call and every message that
 * reaches Unity. The LS Round API is the stand-in in stubs/; -Dkey, -Dlocale, -Dplatform and -Dcode
 * are initializeLsRound's inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScript {
	/**
	 * How many Unity log entries have been printed; call() advances it, and the identifier wait
	 * counts new messages from it.
	 */
	private int printed;

	private void call(String what) {
		// Idling first runs work posted to the main looper, so its messages are logged before they
		// are printed.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		for (; printed < messages.size(); printed++) {
			System.out.println("    Unity gets " + messages.get(printed).msg);
		}
		System.out.println(what);
	}

	private void tap(int button) {
		// Idles so a dialog shown through the main looper exists before getLatestDialog is asked
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void play() throws Exception {
		// The server and the activity get the same key; with different keys the server cannot read
		// the query and generation ends in 103, as LsRoundTest shows.
		String key = System.getProperty("key", "0123456789abcdef");
		LsRoundApi api = new LsRoundApi(key, 0);
		System.setProperty(Settings.API_URL_PROPERTY, api.getUrl());

		call("Android starts CosmosCustomActivity");
		CosmosCustomActivity activity = Robolectric.buildActivity(CosmosCustomActivity.class).setup().get();

		call("setAppManagerObjectName(AppManager); setLsRoundManagerObjectName(CoreManager)");
		CosmosCustomActivity.setAppManagerObjectName("AppManager");
		CosmosCustomActivity.setLsRoundManagerObjectName("CoreManager");

		call("the user presses the back key");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		call("hasPermission(CAMERA) = " + activity.hasPermission(Manifest.permission.CAMERA));
		call("permissionRequest(CAMERA); the user allows it");
		activity.permissionRequest(Manifest.permission.CAMERA);
		CosmosCustomActivityTest.answerPermission(activity, Manifest.permission.CAMERA, true, false);

		call("showRationaleDialog(RECORD_AUDIO, ...); the user taps Next, then denies");
		activity.showRationaleDialog(Manifest.permission.RECORD_AUDIO, "Microphone", "Your voice is recorded.");
		tap(DialogInterface.BUTTON_POSITIVE);
		// A second idle lets the request made by Next start its prompt before answerPermission
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		// Denied while a rationale may still be shown, which Unity hears as PermissionNG.
		CosmosCustomActivityTest.answerPermission(activity, Manifest.permission.RECORD_AUDIO, false, true);

		call("beforeAppFinishDialog(...); the user taps OK");
		activity.beforeAppFinishDialog("Thanks", "The game ends now.", "OK", "Cancel");
		tap(DialogInterface.BUTTON_POSITIVE);

		// An unknown locale such as fr makes initializeLsRound throw IllegalArgumentException
		// before any message, and the catch below prints it.
		String locale = System.getProperty("locale", "jp");
		String platform = System.getProperty("platform", "gl");
		String code = System.getProperty("code", "vas");
		call("initializeLsRound(" + key + ", " + locale + ", " + platform + ", " + code + ") against " + api.getUrl());
		try {
			activity.initializeLsRound(key, locale, platform, code);
			// Waits for three messages past printed (start, ad-ID info, end), for at most 500
			// rounds of 10 ms; on timeout the run goes on with what arrived.
			for (int i = 0; i < 500 && ShadowLog.getLogsForTag(UnityPlayer.TAG).size() < printed + 3; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (IllegalArgumentException e) {
			System.out.println("    refused: " + e.getMessage());
		}

		call("finishApplication()");
		activity.finishApplication();
		// ShadowProcess records the kill instead of ending the JVM, so the run can still print it.
		call("finishing: " + activity.isFinishing() + ", process killed: "
				+ ShadowProcess.wasKilled(android.os.Process.myPid()));
		api.stop();
	}
}

/*
 * Tests identifier generation against a local LsRoundApi. Each test launches the activity with a
 * fixed Android ID. generate() starts the server with a chosen key, points Settings at it, calls
 * initializeLsRound with the client key and waits for the three Unity messages. A matching key
 * must store an identifier that decrypts, while a different server key must end in 103 and store
 * nothing. The last tests check that an unknown locale is refused with no message and that Reader
 * prefers a v1 identifier over a v2 one.
 */
package jp.co.obraria.android.ls.round;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.LsIdentify;
import jp.co.obraria.android.ls.round.storage.Reader;
import jp.co.obraria.android.ls.round.storage.Writer;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;

import lsround.api.LsRoundApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LsRoundTest {
	static final String KEY = "0123456789abcdef";

	private CosmosCustomActivity activity;
	private LsRoundApi api;

	@Before
	public void launch() {
		CosmosCustomActivity.setLsRoundManagerObjectName("LsRound");
		activity = Robolectric.buildActivity(CosmosCustomActivity.class).setup().get();
		// Set before initializeLsRound reads it, so the first test can check that generation
		// stored it.
		Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "a1b2c3d4");
	}

	@After
	public void stopApi() {
		if (api != null) {
			api.stop();
		}
	}

	private List<String> generate(String serverKey) throws Exception {
		api = new LsRoundApi(serverKey, 0);
		System.setProperty(Settings.API_URL_PROPERTY, api.getUrl());
		activity.initializeLsRound(KEY, "jp", "gl", "vas");
		// Idling lets main-thread callbacks run; the loop ends once three messages exist or after
		// 500 rounds of 10 ms.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag(UnityPlayer.TAG).size() < 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(item -> item.msg).toList();
	}

	@Test
	public void initializeLsRoundStoresAndSendsTheIdentifier() throws Exception {
		List<String> messages = generate(KEY);

		// The ad-ID client gives the same ID on each call in this process, so it matches what
		// generation sent.
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		String lsid = Reader.getLsIdentifyV2(activity).toString();
		assertEquals(List.of("LsRound.onStartGenerateIdentify()",
				"LsRound.onGetAdIdInfo({\"advertisingIdentify\":\"" + adId + "\",\"isLimitAdTracking\":\"false\"})",
				"LsRound.onEndGenerateIdentify(" + lsid + ")"), messages);
		// The stored value is the server's encrypted reply; decrypted with the client key it is a
		// 36-character UUID.
		assertTrue(new Encoder(KEY).decrypt(lsid).matches("[0-9a-f-]{36}"));
		assertEquals("a1b2c3d4", Reader.getAndroidid(activity));
	}

	@Test
	public void anUnreadableQueryEndsIn103() throws Exception {
		assertEquals("LsRound.onEndGenerateIdentify(103)", generate("fedcba9876543210").get(2));
		// Reader gives NOT_FOUND when nothing is stored, so a failed generation writes no
		// identifier.
		assertEquals(LsIdentify.NOT_FOUND, Reader.getLsIdentifyV2(activity).toString());
	}

	@Test
	public void contentRefusesAnUnknownLocale() {
		assertThrows(IllegalArgumentException.class, () -> activity.initializeLsRound(KEY, "fr", "gl", "vas"));
		assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
	}

	@Test
	public void getLsIdentifyGivesV1ElseTheReencodedV2() throws Exception {
		Encoder encoder = new Encoder(KEY);
		Writer.writeLsIdentifyV2(activity, new LsIdentify(encoder.encrypt("v2-identifier")));
		assertEquals(Codec.encode("v2-identifier"), Reader.getLsIdentify(activity, encoder).toString());

		// A v1 value under its own key in the same store; once present it is returned as is, ahead
		// of v2.
		activity.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE).edit()
				.putString("lsid_key_20160907_firstcommit", "v1-identifier").apply();
		assertEquals("v1-identifier", Reader.getLsIdentify(activity, encoder).toString());
	}
}

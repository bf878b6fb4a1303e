/*
 * Begins identifier generation: it tells the handler first, then fills a Device with the
 * advertising ID and its limit-tracking flag and hands it, with the content and handler, to a new
 * Http whose execute() carries on.
 */
package jp.co.obraria.android.ls.round.id;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.obraria.android.ls.round.Content;
import jp.co.obraria.android.ls.round.Device;
import jp.co.obraria.android.ls.round.http.Http;

/**
 * Gets the identifier from the API. The handler hears of the start here and of the end from Http.
 */
public class Generator {
	public static void generate(Context pContext, Encoder pEncoder, Content pContent, LsidHandler pHandler) {
		pHandler.onStartGenerateIdentify(pContext);

		Device device = new Device(pContext, pEncoder);
		AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(pContext);
		device.setAdId(info.getId());
		device.setLimitAdTracking(info.isLimitAdTrackingEnabled());

		new Http(pContext, device, pContent, pHandler).execute();
	}
}

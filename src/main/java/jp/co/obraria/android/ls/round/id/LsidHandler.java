/*
 * Callback pair for identifier generation; Generator calls the start before any lookup, and the
 * end carries a result code.
 */
package jp.co.obraria.android.ls.round.id;

import android.content.Context;

/**
 * Receives the start and the end of identifier generation. A result code of 0 means success.
 */
public interface LsidHandler {
	void onStartGenerateIdentify(Context context);

	void onEndGenerateIdentify(int resultCode);
}

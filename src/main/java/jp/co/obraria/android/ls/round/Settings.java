/*
 * Holds the library's debug flag, taken from BuildConfig, and the API base URL, which getApiUrl
 * reads from a system property on every call, so a run can set the property first.
 */
package jp.co.obraria.android.ls.round;

import jp.co.obraria.appli.android.vas.ja.BuildConfig;

/**
 * Library settings. The API's base URL is read from the system property API_URL_PROPERTY, so that
 * a run or a test points it at another server; it defaults to this machine.
 */
public class Settings {
	public static final boolean DEBUG = BuildConfig.DEBUG;

	public static final String API_URL_PROPERTY = "lsround.api.url";

	public static String getApiUrl() {
		return System.getProperty(API_URL_PROPERTY, "http://localhost:8080");
	}
}

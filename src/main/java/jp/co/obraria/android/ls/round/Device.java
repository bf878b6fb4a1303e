/*
 * Collects device identifiers once, in the constructor, for use as request data: a Wi-Fi MAC
 * address with a placeholder when absent, the Android ID, the model and OS release, and an ID read
 * by calling a static get(Context) method on a class loaded by name. ICCID and IMSI are always
 * empty strings. The advertising ID, limit-ad-tracking flag and status code start as null, false
 * and 0 and are filled in later through setters, so callers must set them before reading them. The
 * encoder passed in is only stored and handed back.
 */
package jp.co.obraria.android.ls.round;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

import jp.co.obraria.android.ls.round.id.Encoder;

public class Device {

	protected String mIccid;
	protected String mImsi;
	protected String mMacaddr;
	protected String mAndroidid;
	protected String mModel;
	protected String mVersion;
	protected String mGencydid;
	private String mAdId;
	private boolean mIsLimitAdTracking;
	/**
	 * Zero until a caller records a failure; the HTTP task in this document writes 102, 103 or 104
	 * here and reports the value when it finishes.
	 */
	private int mStatusCode;
	private Encoder mEncoder;

	public Device(Context context, Encoder encoder) {
		mStatusCode = 0;

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		mEncoder = encoder;

		mIccid = nullGuard(null);
		mImsi = nullGuard(null);

		// With the "Macaddr" tag, both null and an empty string become 00:00:00:00:00:00, so the
		// MAC field is never null or empty.
		String macAddress = nullGuard(wifi.getConnectionInfo().getMacAddress(), "Macaddr");
		mMacaddr = nullGuard(macAddress);
		String androidid = nullGuard(android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
		mAndroidid = nullGuard(androidid);

		mModel = android.os.Build.MODEL;
		mVersion = android.os.Build.VERSION.RELEASE;

		Class[] parameter = new Class[1];

		parameter[0] = Context.class;

		try
		{
			// Any failure here, whether a missing class, a missing method, a non-String result or
			// an exception inside the call, leaves an empty string. When Settings.DEBUG is on, it
			// is instead rethrown as Resources.NotFoundException and the constructor fails.
			mGencydid = (String)invokeStaticMethod("com.gency.did.GencyDID",
					"get", parameter, context);
		}
		catch (Throwable e)
		{
			mGencydid = "";
			if(Settings.DEBUG) {
				throw new Resources.NotFoundException("GencyDID is not found.");
			}
		}
	}

	/**
	 * Getter
	 */
	public Encoder getEncoder() {
		return mEncoder;
	}

	/*
	 * Getter
	 */
	public String getIccid() {
		return mIccid;
	}

	/*
	 * Getter
	 */
	public String getImsi() {
		return mImsi;
	}

	/*
	 * Getter
	 */
	public String getMacaddr() {
		return mMacaddr;
	}

	/*
	 * Getter
	 */
	public String getAndroidid() {
		return mAndroidid;
	}

	/*
	 * Getter
	 */
	public String getGencydid() {
		return mGencydid;
	}

	/**
	 * Getter
	 */
	public String getModel() {
		return mModel;
	}

	/**
	 * Getter
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Getter
	 * @return String
	 */
	public String getAdId() {
		return mAdId;
	}

	/**
	 * Getter
	 * @return boolean
	 */
	public boolean getLimitAdTracking() {
		return mIsLimitAdTracking;
	}

	/**
	 * Setter
	 * @param pAdId
	 */
	public void setAdId(final String pAdId) {
		mAdId = pAdId;
	}

	/**
	 * Setter
	 * @param isLimitAdTracking
	 */
	public void setLimitAdTracking(final boolean isLimitAdTracking) {
		mIsLimitAdTracking = isLimitAdTracking;
	}

	/**
	 * Getter
	 * @return StatusCode
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * BeanのStatusCodeを設定します
	 * @param pStatusCode
	 */
	public void setStatusCode(final int pStatusCode) {
		mStatusCode = pStatusCode;
	}

	/**
	* public、staticのメソッドを実行し、戻り値を取得します
	* @param className 対象のクラス名
	* @param method 対象のメソッド名
	* @param parameter 対象のメソッドの引数型の配列
	* @param args 対象メソッドの引数の配列
	* @return 取得した結果、戻りなしの場合はnull
	*/
	private Object invokeStaticMethod(String className, String method, Class[] parameter, Object ... args) throws Exception
	{
		  Class clazz = Class.forName(className);
		  return this.invokeMethod(clazz, method, null, parameter, args);
	}

	/**
	 * publicのメソッドを実行し、戻り値を取得します
	 * @param clazz 対象のクラス
	 * @param method 対象のメソッド名
	 * @param object 対象のインスタンス、staticの場合はnull
	 * @param parameter 対象のメソッドの引数型の配列
	 * @param args 対象メソッドの引数の配列
	 * @return 取得した結果、戻りなしの場合はnull
	 */
	private Object invokeMethod(Class clazz, String method, Object object, Class[] parameter, Object ... args) throws Exception
	{
	  Method methodObj = clazz.getMethod(method, parameter);

	  if (methodObj == null)
		  return null;

	  return methodObj.invoke(object, args);
	}

	protected static String nullGuard(final String pString) {
		return (pString == null)? "" : pString;
	}

	protected static String nullGuard(final String pString, String tag) {
		// Trace: (null, "Macaddr") and ("", any tag) give the placeholder address, ("x", any tag)
		// gives "x", and (null, any other tag) stays null.
		return (("Macaddr".equals(tag) && (pString == null)) || "".equals(pString))? "00:00:00:00:00:00" : pString;
	}
}

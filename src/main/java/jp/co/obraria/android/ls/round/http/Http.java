package jp.co.obraria.android.ls.round.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import jp.co.obraria.android.ls.round.Content;
import jp.co.obraria.android.ls.round.Device;
import jp.co.obraria.android.ls.round.Settings;
import jp.co.obraria.android.ls.round.id.LsIdentify;
import jp.co.obraria.android.ls.round.id.LsidHandler;
import jp.co.obraria.android.ls.round.storage.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is AsyncTask,
 *  LsIdentify information obtain from server.
 */
public class Http extends AsyncTask<Uri.Builder, Void, String> {
	private Context mContext;
	private Device mDevice;
	private Content mContent;
	private LsidHandler mHandler;
	private StringBuffer mResponseJSON;

	public Http(Context pContext, Device pDevice, Content pContent, LsidHandler pHandler) {
		super();
		mContext = pContext;
		mDevice = pDevice;
		mContent = pContent;
		mHandler = pHandler;
		mResponseJSON = new StringBuffer();
	}

	/**
	 * Create URI for API request. 
	 * @param device This variable contains some information its are used to request parameter.
	 * @return URI string for API request. If failed, return null.
	 */
	private String makeRestURI(Device device) {
		String param;

		// クエリを暗号化
		try {
			String query = buildHttpQuery(device);
			String encryptJson = device.getEncoder().encrypt(query);
			encryptJson = URLEncoder.encode(encryptJson, "UTF-8");
			// URL-encoding turns "/" into "%2F"; this swaps it for "_" so the value stays one path
			// segment. Example: "ab/c+" becomes "ab%2Fc%2B", then "ab_c%2B".
			param = Pattern.compile("%2F").matcher(encryptJson).replaceAll("_");
		} catch (Exception e) {
			// エラー処理してリターン
			if (Settings.DEBUG) {
				e.printStackTrace();
			}
			// 102 marks a failure to build or encrypt the query. Returning null makes
			// doInBackground skip the request.
			mDevice.setStatusCode(102);
			return null;
		}

		// URIを作成
		return String.format("%s/api/v2/user/find/%s/%s/%s/%s",
				Settings.getApiUrl(),
				mContent.getLocale(),
				mContent.getPlatform(),
				mContent.getContentsCode(),
				param);
	}

	/**
	 * Build request parameter for API query. 
	 * @param device
	 * @return JSON string for request parameter. If failed, return null.
	 */
	public String buildHttpQuery(Device device) {
		JSONObject json = new JSONObject();
		try {
			json.put("p0", device.getEncoder().getDummyRandom());
			json.put("p1", device.getIccid());
			json.put("p2", device.getImsi());
			json.put("p3", device.getMacaddr());
			json.put("p4", device.getAndroidid());
			json.put("p5", device.getGencydid());
			// p6 and p7 read mDevice, not the argument; makeRestURI passes mDevice, so both are
			// the same object. JSONObject.put with a null value removes the key, so a null ad ID
			// omits p6.
			json.put("p6", mDevice.getAdId()); // IFA
			json.put("p7", mDevice.getLimitAdTracking()); // LAT
		} catch (JSONException e) {
			mDevice.setStatusCode(103);
			return null;
		}
		return json.toString();
	}

	/**
	 * Parse LsIdentify information from API response.
	 * @param pJson API response as JSONObject.
	 * @return uuid of the user
	 * @throws JSONException 
	 */
	public static String parse(final JSONObject pJson) throws JSONException {
		// Missing "user" or "uuid" throws JSONException, which onPostExecute records as status
		// 103.
		final JSONObject user = pJson.getJSONObject("user");

		return user.getString("uuid");
	}

	/**
	 * ※ 非同期処理。
	 * Receive JSON string from API.
	 */
	@Override
	protected String doInBackground(Uri.Builder... params) {
		String uri = makeRestURI(mDevice);
		// 暗号化に失敗したのでIDを作成しない
		if (uri == null) {
			return null;
		}

		HttpURLConnection con = null;
		try {
			URL url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();

			// タイムアウトを設定する。
			con.setConnectTimeout(3000);
			con.setRequestMethod("GET");
			// ヘッダーをセットする
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			con.setRequestProperty("X-DEVICE-MODEL", mDevice.getModel());
			con.setRequestProperty("X-DEVICE-VERSION", mDevice.getVersion());

			// Debugなら Authorization ヘッダーをセットする
			if (Settings.DEBUG) {
				String base64EncodedUserPassword = Base64.encodeToString("USER:PASSWORD".getBytes(), Base64.NO_WRAP);
				con.setRequestProperty("Authorization", "Basic " + base64EncodedUserPassword);
			}

			// API に接続
			con.connect();
			// A non-200 reply reads nothing, so an empty string is returned. Parsing it in
			// onPostExecute then fails and sets 103; a response cut off by an exception keeps 104.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 通信に成功
				try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
					String line = null;
					while ((line = in.readLine()) != null) {
						mResponseJSON.append(line);
					}
				}
			}
		} catch (Exception ex) {
			// エラー処理してリターン
			mDevice.setStatusCode(104);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return mResponseJSON.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		// Null only when the URI could not be built; the handler is not notified in that case.
		if (result == null) {
			return;
		}

		String userId = null;
		try {
			JSONObject json = new JSONObject(result);
			userId = Http.parse(json);
		} catch (JSONException e) {
			// エラー処理してリターン
			if (Settings.DEBUG) {
				e.printStackTrace();
			}
			// A connection failure (104) stays the reported code.
			if (mDevice.getStatusCode() != 104) {
				mDevice.setStatusCode(103);
			}
		}

		// Identity, device ID and ad info are saved only after a uuid was parsed.
		if (userId != null) {
			LsIdentify identify = new LsIdentify(userId);

			// IDを保存する
			Writer.writeLsIdentifyV2(mContext, identify);
			Writer.WriteDeviceId(mContext,mDevice);
			Writer.writeAdIdInfo(mContext, mDevice.getAdId(), mDevice.getLimitAdTracking());
		}

		// Reached for every non-null result, success or failure, with the latest status code.
		mHandler.onEndGenerateIdentify(mDevice.getStatusCode());
	}
}

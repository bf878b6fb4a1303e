/*
 * Hosts the Unity player and forwards Android events to Unity scripts through UnitySendMessage.
 * Messages go to two object names that static setters can change. Public instance methods request
 * a runtime permission, show native dialogs, start identifier generation or end the process, and
 * results go back as string messages. In a permission round, permissionRequest asks Android,
 * onRequestPermissionsResult replies PermissionOK, PermissionNG or PermissionDead, and a rationale
 * dialog's Next button calls permissionRequest again. Identifier generation reports its start and
 * its end; the end also sends the stored advertising info and either the v2 identifier or the
 * error code.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.obraria.android.ls.round.Content;
import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.Generator;
import jp.co.obraria.android.ls.round.id.LsidHandler;
import jp.co.obraria.android.ls.round.storage.Reader;
import jp.co.obraria.cyunitywebview.CUnityPlayer;

public class CosmosCustomActivity extends UnityPlayerActivity implements LsidHandler
{
	/**
	 * These names are static, so a value set once applies to every later message from any
	 * instance; they keep these defaults until a setter runs.
	 */
	private static String appManagerObjectName = "AppManager";
	private static String lsRoundManagerObjectName = "CoreManager";
    private static boolean isBackKeyOverride = true;
	private static DialogFragment dialogFragment;
	private FragmentManager fragmentManager;

    private  FirebaseAnalytics mFirebaseAnalytics;

	protected void onCreate( Bundle savedInstanceState )
	{
		// Window features must be requested before content is added, so this runs before
		// setContentView below.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		getWindow().setFormat( PixelFormat.RGBX_8888 );
        // Replaces the inherited player field with a CUnityPlayer before it becomes the content
        // view and takes focus.
        mUnityPlayer = new CUnityPlayer( this );
        setContentView( mUnityPlayer );
        mUnityPlayer.requestFocus();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	//Unityから通知を受け取るのでデータ受け口を−−−−−−−−−−−−−
	/////////////////////////////////////////////////////////////////////////////
	// @brief Unityのスクリプトに通知するナチュラルダイアログを出すオブジェクト名設定
	// @object ナチュラルダイアログを出したいインスペクターのオブジェクト
	/////////////////////////////////////////////////////////////////////////////
	public static void setAppManagerObjectName(String objectName)
	{
		appManagerObjectName = objectName;
	}

	/////////////////////////////////////////////////////////////////////////////
	// @brief Unityのスクリプトに通知するLsRoundイベントを通知するオブジェクト名設定
	// @object LsRoundEventCallback をつけているインスペクターのオブジェクト
	/////////////////////////////////////////////////////////////////////////////
	public static void setLsRoundManagerObjectName(String objectName)
	{
		lsRoundManagerObjectName = objectName;
	}

    /////////////////////////////////////////////////////////////////////////////
    // @brief アンドロイドの戻るキーの上書き設定
    // @isBackKeyOverride 機能をオーバーライドする場合はtrue　しない場合はfalse
    /////////////////////////////////////////////////////////////////////////////
    public static void setBackKeyOverride(boolean isOverride)
    {
        isBackKeyOverride = isOverride;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so the default handling does not run. The message
        // goes to the app-manager object that Unity set.
        if(keyCode == KeyEvent.KEYCODE_BACK && isBackKeyOverride)
        {
            UnityPlayer.UnitySendMessage( appManagerObjectName, "onBackKeyDown", "BackKeyDown");
            return  true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // Only request code 0, the one permissionRequest uses, gets a reply; results for other
        // codes are ignored.
        if (requestCode == 0)
        {
            // Only the first permission in the result is checked, which matches permissionRequest
            // asking for one at a time.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                UnityPlayer.UnitySendMessage( appManagerObjectName, "permissionRequestResultsCallBack", "PermissionOK");
            }
            else
            {
                // After a denial, a rationale result of true means the user can still be asked
                // (PermissionNG). False means Android will no longer show the prompt
                // (PermissionDead). A cancelled request comes with empty arrays and the user can
                // still be asked.
                boolean PermissionResult = permissions.length == 0 || PermissionRationaleCheck( permissions[0] );
                if( PermissionResult )
                {
                    UnityPlayer.UnitySendMessage( appManagerObjectName, "permissionRequestResultsCallBack", "PermissionNG");
                }
                else
                {
                    UnityPlayer.UnitySendMessage( appManagerObjectName, "permissionRequestResultsCallBack", "PermissionDead");
                }
            }
        }

    }

    // 指定されたパーミッションの動作が許可されていない場合、許可を求める
    public void  permissionRequest( String PermissionName )
    {
        // Nothing is requested and no reply is sent when the permission is already granted, so the
        // caller must check hasPermission itself to learn that case.
        if( !hasPermission( PermissionName ) )
        {
            boolean PermissionResult = PermissionRationaleCheck( PermissionName );

            // Request code 0 ties this request to the branch in onRequestPermissionsResult.
            UnityPlayer.currentActivity.requestPermissions( new String[] { PermissionName }, 0);
        }

    }

    // 指定されたパーミッションの動作が許可されているかチェック
    public boolean hasPermission(String PermissionName)
    {
        // checkCallingOrSelfPermission on the application context tests this app's own grant.
        return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission( PermissionName ) == PackageManager.PERMISSION_GRANTED;
    }

    //指定されたパーミッション動作を許可していない場合、その旨を通知するかのチェック( web参照 Android6.0　shouldShowRequestPermissionRationale )
    public boolean PermissionRationaleCheck( String PermissionName )
    {
        return shouldShowRequestPermissionRationale( PermissionName );
    }

    //指定したパーミッション処理の表示用ダイアログ
    public void showRationaleDialog( String permissionName, String dialogTitle, String dialogMessage )
    {
        // dialogFragment is static and always holds the most recent dialog. The click handler
        // reads its own dialog's tag, so the tag strings here must match those tested in onClick.
        fragmentManager = getFragmentManager();

        dialogFragment = new NativeDialogFragment( permissionName, dialogTitle, dialogMessage, "Next", null );
        dialogFragment.show( fragmentManager, "RationaleDialog" );
    }

    //パーミッション処理が全て終了した後の旨を通知するダイアログ
    public void beforeAppFinishDialog( String dialogTitle, String dialogMessage, String dialogButtonName, String dialogNegativeButtonName )
    {
        fragmentManager = getFragmentManager();
        // The permission name is empty because the AppFinishDialog branch of onClick never reads
        // it.
        dialogFragment = new NativeDialogFragment( "", dialogTitle, dialogMessage, dialogButtonName, dialogNegativeButtonName );
        dialogFragment.show( fragmentManager, "AppFinishDialog" );
    }


	/////////////////////////////////////////////////////////////////////////////
	// @brief VASの初期化を行う
	// @params key, locale, platform, contentsCode
	/////////////////////////////////////////////////////////////////////////////
	public void initializeLsRound( String key , String locale, String platform, String contentsCode )
	{
		Encoder encoder = new Encoder(key);
		Content content = new Content(locale, platform, contentsCode);

		// This activity is passed both as the Context and as the LsidHandler that Generator
		// receives.
		Generator.generate(this, encoder, content, this);
	}
	///////////////////////////////////////////////////////////////////////////////
	// @brief Unity側から受け取った命令でアプリを終了させる
	//////////////////////////////////////////////////////////////////////////////
	public void finishApplication()
	{
		// finish alone would close only this activity; killProcess then ends the whole process,
		// along with the Unity runtime.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	 public void onStartGenerateIdentify(Context context)
	 {
	    UnityPlayer.UnitySendMessage(lsRoundManagerObjectName, "onStartGenerateIdentify", "" );
	 }

	 public void onEndGenerateIdentify(int resultCode)
	{
     	 String errorcode_lsid = "";

     	 // A result code of 0 sends the stored v2 identifier's text; any other code is sent as its
     	 // decimal text, so for example 3 becomes "3".
     	 if(0 == resultCode)
     	 {
     		errorcode_lsid = Reader.getLsIdentifyV2(this).toString();
     	 } else {
     	    errorcode_lsid = Integer.toString(resultCode);
     	 }

        // The ad-id info is sent before onEndGenerateIdentify, so Unity receives it first.
        UnityPlayer.UnitySendMessage(lsRoundManagerObjectName, "onGetAdIdInfo", Reader.getAdIdInfo(this).toString() );
        UnityPlayer.UnitySendMessage(lsRoundManagerObjectName, "onEndGenerateIdentify", errorcode_lsid );
	 }

   public void onBackkey()
   {
   }

   /**
    * The class is static and public with a no-argument constructor, so Android can re-create it.
    * It keeps all its state in the arguments Bundle rather than in constructor fields.
    */
   public static class NativeDialogFragment extends DialogFragment
    {
    	private String permissionName;
    	private String dialogTitle;
        private String dialogMessage;
        private String dialogButtonName;
        private String dialogNegativeButtonName;

    	// Android re-creates a shown fragment through this constructor, with the arguments kept.
    	public NativeDialogFragment()
    	{
    	}

    	NativeDialogFragment( String inPermissionName, String inDialogTitle, String inDialogMessage, String inButtonName, String inNegativeButtonName )
    	{
			Bundle arguments = new Bundle();
			arguments.putString("permissionName", inPermissionName);
			arguments.putString("dialogTitle", inDialogTitle);
            arguments.putString("dialogMessage", inDialogMessage);
            arguments.putString("dialogButtonName", inButtonName);
            arguments.putString("dialogNegativeButtonName", inNegativeButtonName);
            setArguments(arguments);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle arguments = getArguments();
			// Fields are read back from the arguments on every creation, so re-created dialogs
			// show the same text and buttons.
			permissionName = arguments.getString("permissionName");
			dialogTitle = arguments.getString("dialogTitle");
			dialogMessage = arguments.getString("dialogMessage");
			dialogButtonName = arguments.getString("dialogButtonName");
			dialogNegativeButtonName = arguments.getString("dialogNegativeButtonName");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(dialogTitle);
			builder.setMessage(dialogMessage);

			builder.setPositiveButton(dialogButtonName, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// The cast requires the hosting activity to be a CosmosCustomActivity.
					CosmosCustomActivity activity = (CosmosCustomActivity) getActivity();
					// The tag given to show() picks the action: a rationale dialog asks for the
					// permission again, and a finish dialog tells Unity "AppFinish".
					if( "RationaleDialog".equals( getTag() ) )
						activity.permissionRequest(permissionName);
					else if( "AppFinishDialog".equals( getTag() ) )
					{
                        UnityPlayer.UnitySendMessage( appManagerObjectName, "permissionRequestResultsCallBack", "AppFinish");
					}


				}
			});

			// The rationale dialog passes null here, so it gets only the positive button; a finish
			// dialog gets a negative button only when that name is non-empty.
			if( dialogNegativeButtonName != null && dialogNegativeButtonName.length() > 0 )
			{
				builder.setNegativeButton(dialogNegativeButtonName , new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Dismisses this dialog, which after a re-creation is no longer the one
						// held in the static field.
						dismiss();
					}
				});
			}
			return builder.create();
		}
	}
}

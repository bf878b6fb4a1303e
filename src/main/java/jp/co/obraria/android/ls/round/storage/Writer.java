/*
 * Puts identifier, Android ID and advertising-ID values into one private SharedPreferences file;
 * each write goes through a fresh Editor and apply(), which updates memory at once and disk in the
 * background.
 */
package jp.co.obraria.android.ls.round.storage;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.obraria.android.ls.round.Device;
import jp.co.obraria.android.ls.round.id.LsIdentify;

/**
 * Stores the values that Reader reads, in its store and under its keys.
 */
public class Writer
{
    public static void writeLsIdentifyV2( Context context, LsIdentify identify )
    {
        // Stores the text as given; LsRoundTest writes an Encoder-encrypted value here, which
        // Reader.getLsIdentify then decrypts and re-encodes.
        edit( context ).putString( "lsid_key_v2_20170321_firstcommit", identify.toString() ).apply();
    }

    public static void WriteDeviceId( Context context, Device device )
    {
        edit( context ).putString( "androidid_ket_20170321_firstcommit", device.getAndroidid() ).apply();
    }

    public static void writeAdIdInfo( Context context, String adId, boolean isLimitAdTracking )
    {
        // Both values share one editor, so one apply() stores them together.
        edit( context )
                .putString( "advertisingid_key_20170411_firstcommit", adId )
                .putBoolean( "advertisingid_flag_key_20170411_firstcommit", isLimitAdTracking )
                .apply();
    }

    private static SharedPreferences.Editor edit( Context context )
    {
        return context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE ).edit();
    }
}

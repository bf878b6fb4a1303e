/*
 * Reads identifier and advertising values from one private SharedPreferences store, with a default
 * for each key that is absent. getLsIdentify returns the identifier under the main key when one is
 * stored. Otherwise it builds one: it decrypts the stored v2 identifier with the given Encoder and
 * passes the result to an encode method that is looked up by reflection. The advertising getters
 * read the same two keys, either singly or packed into a JSONObject. Settings.DEBUG decides
 * whether failures throw or are swallowed.
 */
package jp.co.obraria.android.ls.round.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.lang.reflect.Method;

import jp.co.obraria.android.ls.round.Settings;
import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.LsIdentify;

import org.json.JSONException;
import org.json.JSONObject;

public class Reader
{
    public static final boolean BOOLEAN_TRUE = true;
    public static final String STRING_EMPTY = "";

	public static LsIdentify getLsIdentify( Context context, Encoder encoder )
	{
        String ret = context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE )
                .getString( "lsid_key_20160907_firstcommit", LsIdentify.NOT_FOUND );

        // The comparison is by reference, so it matches when getString returned the NOT_FOUND
        // default object for a missing key.
        if( ret == LsIdentify.NOT_FOUND )
        {
            try
            {
                // The codec class is looked up by name at run time, so any failure here, including
                // that class being absent, lands in the catch below.
                String str = encoder.decrypt( getLsIdentifyV2( context ).toString() );
                ret = (String) invokeStaticMethod( "jp.co.obraria.app.android.lib.commons.security.popgate.Codec", "encode", new Class[] { String.class }, str );
            }
            catch( Exception e )
            {
                if( Settings.DEBUG )
                {
                    e.printStackTrace();
                    // In debug builds every failure becomes a NotFoundException; otherwise the
                    // result is an LsIdentify built from null.
                    throw new Resources.NotFoundException( "POPGate is not found." );
                }
                else
                {
                    ret = null;
                }
            }
        }

		return new LsIdentify( ret );
	}

    public static LsIdentify getLsIdentifyV2( Context context )
    {
        return new LsIdentify( context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE )
                .getString( "lsid_key_v2_20170321_firstcommit", LsIdentify.NOT_FOUND ) );
    }

    public static String getAdvertisingIdentify( Context context )
    {
        return context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE )
                .getString( "advertisingid_key_20170411_firstcommit", STRING_EMPTY );
    }

    public static boolean getLimitAdTracking( Context context )
    {
        return context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE )
                .getBoolean( "advertisingid_flag_key_20170411_firstcommit", BOOLEAN_TRUE );
    }

    public static JSONObject getAdIdInfo( Context context )
    {
        final SharedPreferences sharedPref = context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE );
        final JSONObject json = new JSONObject();

        try
        {
            json.put( "advertisingIdentify", sharedPref.getString( "advertisingid_key_20170411_firstcommit", STRING_EMPTY ) );
            // The flag is stored as the text "true" or "false". With nothing stored, the object is
            // {"advertisingIdentify":"","isLimitAdTracking":"true"}.
            json.put( "isLimitAdTracking", String.valueOf( sharedPref.getBoolean( "advertisingid_flag_key_20170411_firstcommit", BOOLEAN_TRUE ) ) );
        }
        catch( JSONException e )
        {
            if( Settings.DEBUG )
            {
                e.printStackTrace();
                // Outside debug the error is dropped, and the object is returned with whatever
                // fields were put before the failure.
                throw new Resources.NotFoundException( "Advertising identify is not found." );
            }
        }

        return json;
    }

    public static String getAndroidid( Context context )
    {
        return context.getSharedPreferences( "lsid_store_20160907_firstcommit", Context.MODE_PRIVATE )
                .getString( "androidid_ket_20170321_firstcommit", LsIdentify.NOT_FOUND );
    }
    /**
     * Passes a null receiver, which Method.invoke accepts only for a static method.
     */
    private static Object invokeStaticMethod( String className, String methodName, Class[] paramTypes, Object... args ) throws Exception
    {
        return invokeMethod( Class.forName( className ), methodName, null, paramTypes, args );
    }

    private static Object invokeMethod( Class klass, String methodName, Object receiverObj, Class[] paramTypes, Object... args ) throws Exception
    {
        // getMethod finds only public methods whose parameter types match exactly; when no such
        // method exists it throws NoSuchMethodException.
        Method method = klass.getMethod( methodName, paramTypes );
        if( method == null )
        {
            return null;
        }
        return method.invoke( receiverObj, args );
    }
}

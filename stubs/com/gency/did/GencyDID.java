// Stand-in for the maker's device-ID library (not served here): a random device ID, made once and
// kept in SharedPreferences.
package com.gency.did;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GencyDID
{
    public static String get( Context context )
    {
        SharedPreferences preferences = context.getSharedPreferences( "gency_did", Context.MODE_PRIVATE );
        String id = preferences.getString( "did", null );
        if( id == null )
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString( "did", id ).apply();
        }
        return id;
    }
}

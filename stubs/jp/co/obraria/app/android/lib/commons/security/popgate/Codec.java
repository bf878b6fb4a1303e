// Stand-in for the maker's Codec library (not served here): a reversible text encoding, URL-safe Base64.
package jp.co.obraria.app.android.lib.commons.security.popgate;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Codec
{
    public static String encode( String text )
    {
        return Base64.getUrlEncoder().encodeToString( text.getBytes( StandardCharsets.UTF_8 ) );
    }
}

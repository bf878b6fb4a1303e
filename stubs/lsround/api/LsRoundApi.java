// Stand-in for the LS Round web API (the maker's server, not reachable here): a small HTTP server on
// loopback that does its work. It decrypts the query with the shared key, gives each device of a
// content one identifier, and answers it encrypted with the same key.
package lsround.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LsRoundApi
{
    private static final String PATH = "/api/v2/user/find/";

    private final SecretKeySpec mKey;
    private final HttpServer mServer;
    private final Map<String, String> mIdentifiers = new ConcurrentHashMap<>();

    /** Starts the server on loopback at the given port, 0 for any free one. */
    public LsRoundApi( String key, int port ) throws IOException
    {
        mKey = new SecretKeySpec( key.getBytes( StandardCharsets.UTF_8 ), "AES" );
        mServer = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
        mServer.createContext( PATH, this::find );
        mServer.start();
    }

    /** The base URL that the client's Settings.getApiUrl() is to give. */
    public String getUrl()
    {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop( 0 );
    }

    // GET {base}/api/v2/user/find/{locale}/{platform}/{code}/{query}
    private void find( HttpExchange exchange ) throws IOException
    {
        int status = 200;
        String body;
        try
        {
            String[] parts = exchange.getRequestURI().getRawPath().substring( PATH.length() ).split( "/" );
            String query = URLDecoder.decode( parts[3].replace( "_", "%2F" ), "UTF-8" );
            JSONObject device = new JSONObject( crypt( Cipher.DECRYPT_MODE, query ) );
            String gencyDid = device.optString( "p5" );
            String deviceKey = parts[0] + "/" + parts[1] + "/" + parts[2] + "/"
                    + ( gencyDid.isEmpty() ? device.getString( "p4" ) : gencyDid );
            String identifier = mIdentifiers.computeIfAbsent( deviceKey, k -> UUID.randomUUID().toString() );
            body = new JSONObject().put( "user", new JSONObject().put( "uuid", crypt( Cipher.ENCRYPT_MODE, identifier ) ) ).toString();
        }
        catch( Exception e )
        {
            status = 400;
            body = "{\"error\":\"bad query\"}";
        }
        byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders().set( "Content-Type", "application/json; charset=UTF-8" );
        exchange.sendResponseHeaders( status, bytes.length );
        try( OutputStream out = exchange.getResponseBody() )
        {
            out.write( bytes );
        }
    }

    private String crypt( int mode, String text ) throws Exception
    {
        Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
        cipher.init( mode, mKey );
        if( mode == Cipher.ENCRYPT_MODE )
        {
            return Base64.getEncoder().encodeToString( cipher.doFinal( text.getBytes( StandardCharsets.UTF_8 ) ) );
        }
        return new String( cipher.doFinal( Base64.getDecoder().decode( text ) ), StandardCharsets.UTF_8 );
    }
}

// Stand-in for the web-view plug-in's UnityPlayer (not served here): a plain UnityPlayer.
package jp.co.obraria.cyunitywebview;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class CUnityPlayer extends UnityPlayer
{
    public CUnityPlayer( Context context )
    {
        super( context );
    }
}

// Stand-in for Unity's activity (the engine is not served here): an Activity holding the player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
    /**
     * Never created here; Unity's activity builds it in onCreate.
     */
    protected UnityPlayer mUnityPlayer;
}

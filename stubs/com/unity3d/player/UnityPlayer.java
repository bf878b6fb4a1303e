// Stand-in for Unity's engine view (the engine is not served here). It renders nothing; each
// message that the Java side sends to Unity is written to Android's log under TAG, so a run shows it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static final String TAG = "Unity";
    public static Activity currentActivity;

    public UnityPlayer( Context context )
    {
        super( context );
        currentActivity = (Activity) context;
        // The engine's view takes focus, so that key events reach it.
        setFocusable( true );
        setFocusableInTouchMode( true );
    }

    public static void UnitySendMessage( String objectName, String methodName, String argument )
    {
        // Only logs; Unity's call delivers the message to the named GameObject's method.
        Log.i( TAG, objectName + "." + methodName + "(" + argument + ")" );
    }
}

// Stand-in for the Unity player's activity, which a Unity game supplies; the engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Its empty body creates no player view, unlike Unity's activity.
 */
public class UnityPlayerActivity extends Activity
{
}

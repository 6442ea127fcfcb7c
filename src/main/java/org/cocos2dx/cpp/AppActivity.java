/*
 * The app's launcher, which SXService's notifications open and SwitchAppActivity restarts. The game
 * engine and its native code are not rebuilt here, so it is a plain Activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public class AppActivity extends Activity
{
}

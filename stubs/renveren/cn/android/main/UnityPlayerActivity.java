package renveren.cn.android.main;

import android.app.Activity;

/**
 * Stand-in for the game engine's player activity, which the engine itself ships: a plain activity
 * that only lets the launcher's hand-off be started and seen.
 */
public class UnityPlayerActivity extends Activity {
}

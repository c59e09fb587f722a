package com.polarbit.fuse;

import android.app.Activity;

/**
 * Stand-in for the game engine's base activity. The engine itself is a host that is not rebuilt:
 * this plain Activity only lets com.renmelor.Fifa.Fifa be built and started.
 */
public class Fuse extends Activity {
}

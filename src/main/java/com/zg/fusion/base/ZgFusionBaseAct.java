/*
 * Base of the fusion layer's own pages.
 */
package com.zg.fusion.base;

import android.app.Activity;

public abstract class ZgFusionBaseAct extends Activity {
}

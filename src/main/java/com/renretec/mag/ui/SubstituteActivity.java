/*
 * Declares an empty final Activity subclass, so it only inherits Activity's default behavior.
 */
package com.renretec.mag.ui;

import android.app.Activity;

public final class SubstituteActivity extends Activity {
}

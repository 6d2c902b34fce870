/*
 * Activity subclass with an empty body; everything it does is inherited from Activity.
 */
package com.tellalio.instantheartrate.graph;

import android.app.Activity;

public class IHRGraphActivity extends Activity {

}

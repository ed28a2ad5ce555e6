/*
 * Stand-in for the offer-wall SDK: the offer wall, an activity that the app starts for a result.
 * An ad service is not rebuilt: it shows no offers, and leaving it returns to the app.
 */
package com.a.a.b;

import android.app.Activity;

public class e extends Activity {
}

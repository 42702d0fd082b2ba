/*
 * Stand-in for the map add-on's MapActivity (a device library that no registry serves): a plain
 * Activity whose subclasses say whether they show a route.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}

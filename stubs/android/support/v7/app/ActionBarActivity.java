/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity, which no registry here
 * serves: a plain platform Activity whose support action bar wraps the platform action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		// Wraps the platform bar, unlike appcompat, which supplies its own.
		android.app.ActionBar actionBar = getActionBar();
		return actionBar == null ? null : new ActionBar(actionBar);
	}
}

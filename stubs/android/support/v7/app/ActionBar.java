/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar, which no registry here serves:
 * hands the members the app calls on to the platform android.app.ActionBar.
 */
package android.support.v7.app;

import android.view.View;

/**
 * Concrete and forwarding to the platform bar, unlike appcompat's abstract ActionBar.
 */
public class ActionBar {

	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		actionBar.setDisplayShowHomeEnabled(showHome);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setCustomView(View view) {
		actionBar.setCustomView(view);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		actionBar.setDisplayShowCustomEnabled(showCustom);
	}
}

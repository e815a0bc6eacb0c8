package com.lannovik;

import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.lannovik.model.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric: launches MainActivity, with the stand-in FAQ server
 * as its service unless lannovik.faq.server names one, and prints what the home screen shows.
 * Run with: mvn -q test -Dtest=StartApp (surefire leaves it out of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty(Utils.FAQ_SERVER) == null) {
			new StandIn().before();
		}
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		TextView title = (TextView) activity.findViewById(
				activity.getResources().getIdentifier("action_bar_title", "id", "android"));
		Gallery gallery = (Gallery) activity.findViewById(R.id.speakers_gallery);
		System.out.println("FAQ service: " + System.getProperty(Utils.FAQ_SERVER));
		// The colour prints as eight hex digits, alpha first.
		System.out.printf("Action bar title: %s, colour #%08X%n", title.getText(),
				title.getCurrentTextColor());
		System.out.println("Version text: "
				+ ((TextView) activity.findViewById(R.id.tv_version)).getText());
		System.out.println("Gallery: " + gallery.getCount() + " speakers, item "
				+ gallery.getSelectedItemPosition() + " selected");
	}
}

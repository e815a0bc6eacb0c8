/*
 * Robolectric tests of the home screen, MainActivity, and of the HtmlShowActivity pages it opens.
 * They check what the screen shows after setup, and that it still starts under a theme whose
 * action bar has no platform title view. They also check that gallery taps and the about and
 * contact menu items start HtmlShowActivity with a Title extra and an asset Address extra. The
 * last speaker's page is then built directly to check its title, the URL it loaded and its back
 * button.
 */
package com.lannovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.Gallery;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeScreenShowsVersionGalleryAndWhiteTitle() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// Expects the version label, a gallery of three speakers with the middle one (position 1)
		// selected, and a background on the first item view.
		assertEquals("نسخه 1.0",
				((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		Gallery gallery = (Gallery) activity.findViewById(R.id.speakers_gallery);
		assertEquals(3, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertNotNull(gallery.getAdapter().getView(0, null, gallery).getBackground());
		// The action bar title view belongs to the android package, so it is looked up by name
		// there; its text must be white.
		TextView title = (TextView) activity.findViewById(
				activity.getResources().getIdentifier("action_bar_title", "id", "android"));
		assertEquals(Color.WHITE, title.getCurrentTextColor());
	}

	@Test
	public void homeScreenStartsWhereTheActionBarHasNoTitleView() throws Exception {
		// The Material theme's action bar is a Toolbar, without the platform's title view.
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// Rewrites MainActivity's theme in the shadow package manager before launch, so setup runs
		// under Theme_Material_Light.
		ActivityInfo info = packageManager.getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
		info.theme = android.R.style.Theme_Material_Light;
		shadowOf(packageManager).addOrUpdateActivity(info);

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// Only a clean start and a full gallery are checked under this theme.
		assertEquals(3, ((Gallery) activity.findViewById(R.id.speakers_gallery)).getCount());
	}

	@Test
	public void speakerPagesOpenWithTheirTitleAndPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Gallery gallery = (Gallery) activity.findViewById(R.id.speakers_gallery);
		// The expected title string and asset path for each gallery position, in order.
		String[][] pages = { { activity.getString(R.string.ostad), "ostad_page/ostad.htm" },
				{ activity.getString(R.string.fereidoni), "ostad_page/dr.htm" },
				{ activity.getString(R.string.aderani), "ostad_page/aderani.htm" } };
		for (int position = 0; position < 3; position++) {
			// Each tap must start HtmlShowActivity with that speaker's title and asset path, the
			// path prefixed with the android_asset file URL.
			gallery.performItemClick(null, position, position);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(HtmlShowActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(pages[position][0], intent.getStringExtra("Title"));
			assertEquals("file:///android_asset/" + pages[position][1],
					intent.getStringExtra("Address"));
		}

		Intent last = new Intent(activity, HtmlShowActivity.class)
				.putExtra("Title", pages[2][0])
				.putExtra("Address", "file:///android_asset/" + pages[2][1]);
		// getNextStartedActivity only records intents, so the third speaker's page is launched
		// here from an equal intent.
		HtmlShowActivity page = Robolectric.buildActivity(HtmlShowActivity.class, last).setup().get();
		TextView title = (TextView) page.getActionBar().getCustomView()
				.findViewById(R.id.html_activity_title_text);
		assertEquals(pages[2][0], title.getText().toString());
		WebView webView = (WebView) page.findViewById(R.id.webView_html_show);
		// The WebView must have loaded exactly the Address extra.
		assertEquals(last.getStringExtra("Address"), shadowOf(webView).getLastLoadedUrl());
		page.getActionBar().getCustomView().findViewById(R.id.html_activity_back_button)
				.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void optionsMenuOpensAboutAndContactPages() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		// clickMenuItem returns true when the activity handled the item; each click records one
		// started intent, which is read back in turn.
		assertTrue(shadow.clickMenuItem(R.id.main_menu_about));
		Intent about = shadow.getNextStartedActivity();
		assertEquals(activity.getString(R.string.about), about.getStringExtra("Title"));
		assertEquals("file:///android_asset/history/history.htm", about.getStringExtra("Address"));

		assertTrue(shadow.clickMenuItem(R.id.main_menu_contact_us));
		Intent contact = shadow.getNextStartedActivity();
		assertEquals(HtmlShowActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(activity.getString(R.string.agencies), contact.getStringExtra("Title"));
		assertEquals("file:///android_asset/contact_us/contactUs.htm",
				contact.getStringExtra("Address"));
	}
}

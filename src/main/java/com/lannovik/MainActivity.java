package com.lannovik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends ActionBarActivity {

	public static final String TAG = "Main Activity";

	/**
	 * The order of these drawables sets the gallery positions handled by the switch in
	 * onItemClick.
	 */
	Integer[] speakerIds = { R.drawable.ostad, R.drawable.dr, R.drawable.aderan };
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);

		try {
			tvVersion.setText("نسخه "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
							.toString());
		} catch (PackageManager.NameNotFoundException e) {
			if (BuildConfig.DEBUG) {
				Log.d(TAG, e.getLocalizedMessage());
			}
		}

		// Finds the platform's own action bar title view by resource name so its color can be
		// changed; an action bar without that view keeps its title colour.
		int titleId = getResources()
				.getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);

		if (abTitle != null) {
			abTitle.setTextColor(Color.WHITE);
		}

		// Reference to the gallery view
		Gallery gallery = (Gallery) findViewById(R.id.speakers_gallery);

		// Set an adapter to provide access to the items in the gallery
		ImageAdapter imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);

		// Position 1 starts the gallery on the middle of the three images.
		gallery.setSelection(1);
		// Set a listener to detect single clicks on gallery items
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Positions 0, 1 and 2 each open their own HTML page; adding a drawable without
				// adding a case here makes that item do nothing when clicked.
				switch (position) {
				case 0:
					Intent intentOstad = new Intent(context, HtmlShowActivity.class);
					intentOstad.putExtra("Title",
							getResources().getString(R.string.ostad));
					intentOstad.putExtra("Address",
							"file:///android_asset/ostad_page/ostad.htm");
					startActivity(intentOstad);
					break;
				case 1:
					Intent intentFereidoni = new Intent(context,
							HtmlShowActivity.class);
					intentFereidoni.putExtra("Title",
							getResources().getString(R.string.fereidoni));
					intentFereidoni.putExtra("Address",
							"file:///android_asset/ostad_page/dr.htm");
					startActivity(intentFereidoni);
					break;
				case 2:
					Intent intentAderani = new Intent(context,
							HtmlShowActivity.class);
					intentAderani.putExtra("Title",
							getResources().getString(R.string.aderani));
					intentAderani.putExtra("Address",
							"file:///android_asset/ostad_page/aderani.htm");
					startActivity(intentAderani);
					break;
				}
			}
		});
	}

	/**
	 * Public with a View argument so a layout onClick attribute can call it.
	 */
	public void PorseshPasokh(View v) {
		Intent intent = new Intent(this, PorseshPasokhActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		Intent mIntent;
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.main_menu_about) {
			mIntent = new Intent(this, HtmlShowActivity.class);
			mIntent.putExtra("Title", getResources().getString(R.string.about));
			mIntent.putExtra("Address",
					"file:///android_asset/history/history.htm");
			startActivity(mIntent);
			result = true;
		} else if (id == R.id.main_menu_contact_us) {
			mIntent = new Intent(this, HtmlShowActivity.class);
			mIntent.putExtra("Title",
					getResources().getString(R.string.agencies));
			mIntent.putExtra("Address",
					"file:///android_asset/contact_us/contactUs.htm");
			startActivity(mIntent);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Supplies one full-size ImageView per entry in speakerIds.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context context;
		private int itemBackground;

		public ImageAdapter(Context c) {
			context = c;
			// The theme's gallery item background is read before the attributes are recycled.
			TypedArray attributes = obtainStyledAttributes(R.styleable.SpeakersGallery);
			itemBackground = attributes.getResourceId(
					R.styleable.SpeakersGallery_android_galleryItemBackground, 0);
			attributes.recycle();
		}

		// returns the number of images
		@Override
		public int getCount() {
			return speakerIds.length;
		}

		// returns the position as the item
		@Override
		public Object getItem(int position) {
			return position;
		}

		// returns the ID of an item
		@Override
		public long getItemId(int position) {
			return position;
		}

		// returns an ImageView view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is never reused.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(speakerIds[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A resource id of 0 clears the background.
			imageView.setBackgroundResource(itemBackground);
			return imageView;
		}
	}
}

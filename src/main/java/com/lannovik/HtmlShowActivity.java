/*
 * Shows the page named by the launching intent's "Address" extra in a WebView, with a custom
 * action bar whose title comes from the "Title" extra and whose back button closes the activity.
 */
package com.lannovik;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class HtmlShowActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_show_activity);

		// The launching intent must carry both extras; getExtras() returns null when the intent
		// has none.
		Bundle extras = getIntent().getExtras();

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.custom_actionbar_html,
				null);

		ImageButton backButton = (ImageButton) mCustomView
				.findViewById(R.id.html_activity_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HtmlShowActivity.this.finish();
			}
		});
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.html_activity_title_text);
		mTitleTextView.setText(extras.getString("Title"));

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		WebView mWebView = (WebView) findViewById(R.id.webView_html_show);
		mWebView.loadUrl(extras.getString("Address"));

	}
}

/*
 * Collects an email, age, gender and question from a form, checks them when the send button is
 * pressed and posts them as JSON in a background task. The click handler builds the JSONObject and
 * starts PostQuestion; doInBackground returns the reply body or an exception message, and
 * onPostExecute maps the quote-stripped reply to an alert. All alerts share one builder. questionV
 * is set on each send click and read again after the post, so a numeric reply can be stored with
 * the question text through the application's data context.
 */
package com.lannovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.model.LannovikDataContext;
import com.lannovik.model.Base64;
import com.lannovik.model.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFaqActivity extends ActionBarActivity {

	/**
	 * Used only as the log tag for debug logging gated by BuildConfig.DEBUG.
	 */
	private final String TAG = "Add FAQ Activity";

	/**
	 * One builder serves every alert; each use sets title, message, button and icon again before
	 * show(), so no earlier alert's content carries over.
	 */
	private AlertDialog.Builder builderDialog;
	/**
	 * Taken from the application at creation and used only to record the id the server returns for
	 * a question.
	 */
	private LannovikDataContext lannovikDataContext;
	/**
	 * Kept as a field rather than a local because onPostExecute reads its text after the request
	 * finishes; it is assigned only inside the send click handler, which always runs before a
	 * post.
	 */
	private EditText questionV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_faq);

		// The cast requires the application object to be a LannovikApp.
		lannovikDataContext = ((LannovikApp) getApplication()).getDataContext();

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);

		// The action bar view is inflated without a parent; its buttons get listeners below but it
		// appears only once setCustomView and setDisplayShowCustomEnabled run at the end of
		// onCreate.
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

		builderDialog = new AlertDialog.Builder(this);

		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.add_faq_title_text);
		mTitleTextView.setText(getResources().getString(R.string.send_faq));

		ImageButton sendButton = (ImageButton) mCustomView
				.findViewById(R.id.add_faq_activity_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				JSONObject json = new JSONObject();
				String sex, email, question, questionBase64, age;
				byte[] data = null;

				EditText emailV = (EditText) findViewById(R.id.add_faq_email);
				EditText ageV = (EditText) findViewById(R.id.add_faq_old);
				questionV = (EditText) findViewById(R.id.add_faq_question);

				Spinner gender = (Spinner) findViewById(R.id.add_faq_gender_spinner);
				// The spinner position picks the code sent as Gender. Position 1 gives "w", and
				// position 0 or any other position gives "m", so this depends on the order of the
				// gender_spinner array.
				switch (gender.getSelectedItemPosition()) {
				case 0:
					sex = "m";
					break;
				case 1:
					sex = "w";
					break;
				default:
					sex = "m";
				}

				email = emailV.getText().toString();
				// Checks run in a fixed order: empty email, then email format, then empty age,
				// then empty question. The first failure shows one alert and returns, so no
				// request is built or sent.
				if (TextUtils.isEmpty(email)) {
					builderDialog
							.setTitle(getResources().getString(R.string.send_faq))
							.setMessage("ايميل خود را وارد نماييد.")
							.setCancelable(false)
							.setPositiveButton("تاييد",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).setIcon(R.drawable.ic_send).show();
					return;
				}
				if (!Utils.isEmailValid(email)) {
					builderDialog
							.setTitle(getResources().getString(R.string.send_faq))
							.setMessage("پست الكترونيك وارد شده معتبر نمي باشد.")
							.setCancelable(false)
							.setPositiveButton("تاييد",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).setIcon(R.drawable.ic_send).show();
					return;
				}

				// Age is checked only for emptiness and goes to the server as the raw text, not as
				// a number.
				age = ageV.getText().toString();
				if (TextUtils.isEmpty(age)) {
					builderDialog
							.setTitle(getResources().getString(R.string.send_faq))
							.setMessage("سن خود را وارد نماييد.")
							.setCancelable(false)
							.setPositiveButton("تاييد",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).setIcon(R.drawable.ic_send).show();
					return;
				}

				question = questionV.getText().toString();
				if (TextUtils.isEmpty(question)) {
					builderDialog
							.setTitle(getResources().getString(R.string.send_faq))
							.setMessage("متن سوال خالي است.")
							.setCancelable(false)
							.setPositiveButton("تاييد",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).setIcon(R.drawable.ic_send).show();
					return;
				}

				// A JSONException is only logged. The request is still sent with whatever fields
				// were added before the failure.
				try {
					json.put("Licence", "YOUR_LICENCE_KEY");
					json.put("SiteID", "1");
					json.put("Culture", "fa-IR");
					json.put("GroupID", "0");
					json.put("Email", email);
					json.put("Old", age);
					try {
						// The question goes out as the Base64 form of its UTF-8 bytes, so its
						// field holds only ASCII text whatever language it was typed in.
						data = question.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						if (BuildConfig.DEBUG) {
							Log.d(TAG, e.getMessage());
						}
					}
					questionBase64 = Base64.encodeToString(data, 0);
					json.put("Question", questionBase64);
					json.put("Gender", sex);

				} catch (JSONException e) {
					if (BuildConfig.DEBUG) {
						Log.d(TAG, e.getMessage());
					}
				}
				// A new task is created on every click because an AsyncTask instance can be
				// executed only once.
				new PostQuestion().execute(json);

			}
		});

		ImageButton backButton = (ImageButton) mCustomView
				.findViewById(R.id.add_faq_activity_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// This is the same spinner the click handler reads; its item order comes from the
		// gender_spinner array resource.
		Spinner gender = (Spinner) findViewById(R.id.add_faq_gender_spinner);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.gender_spinner,
						android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		gender.setAdapter(adapter);
	}

	/**
	 * Shows msg as a long toast centered on the screen.
	 */
	public void show_message(String msg) {
		Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Takes the request JSON as its single parameter and returns the reply text, or an error
	 * message, as a String to the UI thread.
	 */
	private class PostQuestion extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... json) {
			String result = null;
			// A fresh client is made for each request and shut down once its reply is read.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					Utils.serviceUrl("https://mob.faq-service.example/api/FAQ/AddFAQ"));
			StringEntity se;
			try {
				// The body is the JSON object's text, labelled application/json, and only json[0]
				// is used. If building the entity fails, the post is still executed without a
				// body.
				se = new StringEntity(json[0].toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httpPost.setEntity(se);
			} catch (UnsupportedEncodingException e) {
				show_message(e.getLocalizedMessage());
				if (BuildConfig.DEBUG) {
					Log.d(TAG, e.getLocalizedMessage());
				}
			}

			// Execute HTTP Post Request
			try {
				HttpResponse response = httpClient.execute(httpPost);
				// A reply without a body, such as 204, leaves the result null.
				if (response.getEntity() != null) {
					result = Utils.convertInputStreamToString(response.getEntity()
							.getContent());
				}
				if (BuildConfig.DEBUG) {
					Log.d(TAG, response.toString());
				}
			} catch (ClientProtocolException e) {
				if (BuildConfig.DEBUG) {
					Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
				}
				// On a failed request the exception message becomes the result. onPostExecute then
				// shows it through the unknown-error branch unless it equals one of the codes.
				result = e.getLocalizedMessage();
			} catch (IOException e) {
				if (BuildConfig.DEBUG) {
					Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
				}
				result = e.getLocalizedMessage();
			}
			// Shutting down the connection manager releases this one-off client's connections
			// after the body has been read into a String.
			httpClient.getConnectionManager().shutdown();

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Quotes are stripped so a JSON string reply such as "\"q0\"" compares as q0. No
			// reply text, as from a failure without a message, shows as an unknown error.
			String status = result == null ? "" : result.replaceAll("\"", "");
			switch (status) {
			// These seven codes all show the same alert, whose button leaves the activity open so
			// the form can be corrected.
			case "q20":
			case "q30":
			case "q50":
			case "q60":
			case "q70":
			case "q80":
			case "q90":
				builderDialog
						.setTitle(getResources().getString(R.string.send_faq))
						.setMessage("اطلاعات ارسال شده غير معتبر است.")
						.setCancelable(false)
						.setPositiveButton("تاييد",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setIcon(R.drawable.ic_send).show();
				break;
			// Only "q42" and "q40" get their own messages; the button again leaves the form open.
			case "q42":
				builderDialog
						.setTitle(getResources().getString(R.string.send_faq))
						.setMessage("متن سوال وارد شده بسيار طولاني است.")
						.setCancelable(false)
						.setPositiveButton("تاييد",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setIcon(R.drawable.ic_send).show();
				break;
			case "q40":
				builderDialog
						.setTitle(getResources().getString(R.string.send_faq))
						.setMessage("متن سوال را وارد نماييد.")
						.setCancelable(false)
						.setPositiveButton("تاييد",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setIcon(R.drawable.ic_send).show();
				break;
			// "q0" shows the success alert and finishes the activity on confirm, but records
			// nothing locally, unlike a numeric reply.
			case "q0":
				builderDialog
						.setTitle(getResources().getString(R.string.send_faq))
						.setMessage("ارسال با موفقيت انجلم شد.")
						.setCancelable(false)
						.setPositiveButton("تاييد",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setIcon(R.drawable.ic_send).show();
				break;
			default:
				// An all-digit reply is taken as the new question's id. For example, a reply of
				// "\"125\"" becomes status "125", so InsertToMyQuestions(125, question text) runs
				// before the success alert, which finishes the activity on confirm.
				if (Utils.IsDigit(status)) {
					lannovikDataContext.InsertToMyQuestions(
							Integer.parseInt(status),
							questionV.getText().toString());
					builderDialog
							.setTitle(getResources().getString(R.string.send_faq))
							.setMessage("ارسال با موفقيت انجلم شد.")
							.setCancelable(false)
							.setPositiveButton("تاييد",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
										}
									}).setIcon(R.drawable.ic_send).show();
				} else {
					// Any other reply, including an exception message, is appended to the alert
					// text so the raw status is visible.
					builderDialog
							.setTitle(getResources().getString(R.string.send_faq))
							.setMessage("خطاي نا مشخصي رخ داده است.\nخطا:" + status)
							.setCancelable(false)
							.setPositiveButton("تاييد",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).setIcon(R.drawable.ic_send).show();
				}
				break;
			}
		}
	}
}

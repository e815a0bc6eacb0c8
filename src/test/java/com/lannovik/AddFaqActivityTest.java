/*
 * Robolectric tests of AddFaqActivity's send flow against the FAQ server that the StandIn rule
 * starts and points Utils.FAQ_SERVER at. Each test fills the form through StandIn.send, which taps
 * send and waits for the next AlertDialog. It then checks that dialog's message and, where it
 * matters, what reached the server and the local store. The tests cover a good post, the local
 * field checks, the server's length limit, a refused connection and replies that carry no error
 * text.
 */
package com.lannovik;

import static com.lannovik.StandIn.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.model.FAQ;
import com.lannovik.model.Utils;
import com.sun.net.httpserver.HttpServer;

import faqservice.FaqServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFaqActivityTest {

	/**
	 * Started before and stopped after each test, so every test posts to a fresh server.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void goodQuestionIsPostedAndStoredInMyQuestions() {
		AddFaqActivity activity = Robolectric.setupActivity(AddFaqActivity.class);
		((Spinner) activity.findViewById(R.id.add_faq_gender_spinner)).setSelection(1);

		// Spinner position 1 is posted as Gender "w", as checked below.
		AlertDialog dialog = send(activity, "sara@example.com", "27", "دوره بعدی کی است؟");

		assertEquals("ارسال با موفقيت انجلم شد.", message(dialog));
		// lastPost holds the JSON body the server last received; each field below is read from it
		// as a string.
		JsonObject posted = JsonParser.parseString(standIn.server.lastPost).getAsJsonObject();
		assertEquals("sara@example.com", posted.get("Email").getAsString());
		assertEquals("27", posted.get("Old").getAsString());
		assertEquals("w", posted.get("Gender").getAsString());
		assertEquals("1", posted.get("SiteID").getAsString());
		assertEquals("fa-IR", posted.get("Culture").getAsString());
		assertEquals("0", posted.get("GroupID").getAsString());
		assertEquals("YOUR_LICENCE_KEY", posted.get("Licence").getAsString());
		// The question travels as Base64 of its UTF-8 bytes, so it is decoded before it is
		// compared.
		assertEquals("دوره بعدی کی است؟", new String(
				Base64.getDecoder().decode(posted.get("Question").getAsString()),
				StandardCharsets.UTF_8));

		// A successful send also stores the question locally as id 30021, with the no_answer text
		// as its answer and a creation time already in Persian form, with a year starting 14.
		FAQ stored = LannovikApp.getInstance().getDataContext().GetMyQuestions().get(0);
		assertEquals(30021, stored.getFAQID());
		assertEquals("دوره بعدی کی است؟", stored.getQuestion());
		assertEquals(activity.getString(R.string.no_answer), stored.getAnswer());
		assertTrue(stored.getCreationTime().matches("14\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Confirming the dialog finishes the activity; waitFor runs the main looper until it does.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(activity::isFinishing);
	}

	@Test
	public void eachFieldCheckShowsItsDialogAndSendsNothing() {
		AddFaqActivity activity = Robolectric.setupActivity(AddFaqActivity.class);

		// Each call leaves exactly one field bad and expects that field's own dialog.
		assertEquals("ايميل خود را وارد نماييد.", message(send(activity, "", "27", "سوال")));
		assertEquals("پست الكترونيك وارد شده معتبر نمي باشد.",
				message(send(activity, "sara@", "27", "سوال")));
		assertEquals("سن خود را وارد نماييد.",
				message(send(activity, "sara@example.com", "", "سوال")));
		assertEquals("متن سوال خالي است.", message(send(activity, "sara@example.com", "27", "")));
		// None of the failed checks reached the server.
		assertNull(standIn.server.lastPost);

		// The back button in the custom action bar view finishes the screen.
		activity.getActionBar().getCustomView().findViewById(R.id.add_faq_activity_back_button)
				.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceRepliesMapToTheirDialogs() {
		AddFaqActivity activity = Robolectric.setupActivity(AddFaqActivity.class);
		// Grows the question five characters at a time until its length first exceeds the server's
		// QUESTION_LIMIT.
		StringBuilder longQuestion = new StringBuilder();
		while (longQuestion.length() <= FaqServer.QUESTION_LIMIT) {
			longQuestion.append("سوال ");
		}
		assertEquals("متن سوال وارد شده بسيار طولاني است.",
				message(send(activity, "sara@example.com", "27", longQuestion.toString())));

		// With the server stopped, the send cannot connect; the dialog appends the exception's
		// message to the general error text, and nothing is stored.
		standIn.server.stop();
		String error = message(send(activity, "sara@example.com", "27", "سوال"));
		assertEquals("خطاي نا مشخصي رخ داده است.\nخطا:Connection refused", error);
		assertEquals(0, LannovikApp.getInstance().getDataContext().GetMyQuestions().size());
	}

	@Test
	public void repliesWithoutTextShowTheUnknownErrorDialog() throws Exception {
		AddFaqActivity activity = Robolectric.setupActivity(AddFaqActivity.class);
		// 303 with no Location fails in the HTTP client with no message; 204 has no body.
		for (int code : new int[] { 303, 204 }) {
			// For each status code, an HttpServer on a free port answers every path with that code
			// and no body.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				exchange.sendResponseHeaders(code, -1);
				exchange.close();
			});
			server.start();
			// Replaces the StandIn address; serviceUrl swaps only the scheme and host part of each
			// service URL.
			System.setProperty(Utils.FAQ_SERVER,
					"http://127.0.0.1:" + server.getAddress().getPort());
			try {
				// With no exception text, the error dialog ends right after the colon.
				assertEquals("خطاي نا مشخصي رخ داده است.\nخطا:",
						message(send(activity, "sara@example.com", "27", "سوال")));
			} finally {
				// Stopped in finally so a failed assertion does not leave the server running.
				server.stop(0);
			}
		}
	}
}

package com.lannovik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.lannovik.model.Utils;

import faqservice.FaqServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test rule running the stand-in FAQ server as the app's service; helpers that wait on the main looper. */
final class StandIn extends ExternalResource {

	FaqServer server;

	@Override
	protected void before() throws IOException {
		// Port 0 takes a free port, so servers from different runs never clash.
		server = new FaqServer(0);
		// Utils.serviceUrl then sends every service address to this server.
		System.setProperty(Utils.FAQ_SERVER, server.address());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs tasks posted to the main thread, such as load results, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// Leaves the background threads time between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Fills AddFaqActivity's form, taps send, and returns the dialog that follows. */
	static AlertDialog send(AddFaqActivity activity, String email, String age, String question) {
		((EditText) activity.findViewById(R.id.add_faq_email)).setText(email);
		((EditText) activity.findViewById(R.id.add_faq_old)).setText(age);
		((EditText) activity.findViewById(R.id.add_faq_question)).setText(question);
		// Kept so that a new dialog can be told from one shown before. The wait ends when the
		// latest dialog differs.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.getActionBar().getCustomView().findViewById(R.id.add_faq_activity_send_button)
				.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}

package com.lannovik.model;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and loaders: checks, the FAQ service's addresses, dates and text.
 */
public class Utils {

	/**
	 * System property naming the FAQ service, such as http://127.0.0.1:8080; when it is set, each
	 * service address is sent there instead of the host it names.
	 */
	public static final String FAQ_SERVER = "lannovik.faq.server";

	/**
	 * The time must follow a T. Anything after the seconds, such as a fraction or a zone, is
	 * ignored.
	 */
	private static final Pattern MILADI_DATE_TIME = Pattern
			.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})T(\\d{1,2}):(\\d{1,2}):(\\d{1,2}).*");

	// Years of the Persian calendar at which its 33-year leap cycle restarts.
	private static final int[] PERSIAN_BREAKS = { -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181,
			1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178 };

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// n is the number of bytes read on this pass; -1 marks the end of the stream.
		for (int n; (n = inputStream.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// The stream passed in is closed here, so the caller cannot reuse it.
		inputStream.close();
		return out.toString("UTF-8");
	}

	public static boolean IsDigit(String text) {
		// One or more ASCII digits. An empty string fails.
		return text.matches("[0-9]+");
	}

	public static void show_message(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** The url, sent to the FAQ_SERVER setting's server in place of its own when that is set. */
	public static String serviceUrl(String url) {
		String server = System.getProperty(FAQ_SERVER);
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	/** Asks the FAQ service for the FAQs whose ids lie strictly between startId and endId. */
	public static String makeGetFaqsUrl(long startId, long endId) {
		// Relies on Url ending in lastID=, so each id follows its name directly.
		return serviceUrl(PorseshPasokhLoad.Url.replace("lastID=", "startID=") + startId
				+ "&endID=" + endId);
	}

	/**
	 * Converts a Gregorian "yyyy-MM-ddTHH:mm:ss" to "yyyy/MM/dd HH:mm:ss" in the Persian (solar
	 * Hijri) calendar; null when the text does not parse.
	 */
	public static String ConvertMiladiDateTimeToPersianDate(String miladiDateTime) {
		// null is read as empty text, which fails the pattern and gives null.
		Matcher m = MILADI_DATE_TIME.matcher(miladiDateTime == null ? "" : miladiDateTime);
		if (!m.matches()) {
			return null;
		}
		int gy = Integer.parseInt(m.group(1));
		int gm = Integer.parseInt(m.group(2));
		int gd = Integer.parseInt(m.group(3));

		// Day of March of gy on which Farvardin 1 falls, and whether the year before is leap.
		int jy = gy - 621;
		int leapJ = -14;
		int jp = PERSIAN_BREAKS[0];
		int jump = 0;
		// Walks the breaks up to the cycle that holds jy, adding up the leap days before it.
		for (int i = 1; i < PERSIAN_BREAKS.length; i++) {
			jump = PERSIAN_BREAKS[i] - jp;
			if (jy < PERSIAN_BREAKS[i]) {
				break;
			}
			leapJ += jump / 33 * 8 + jump % 33 / 4;
			jp = PERSIAN_BREAKS[i];
		}
		int n = jy - jp;
		leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
		if (jump % 33 == 4 && jump - n == 4) {
			leapJ++;
		}
		// Gregorian leap days, counted so that their difference from leapJ shifts the March day of
		// Farvardin 1.
		int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
		// For 2015 this gives 21: Farvardin 1, 1394 fell on March 21.
		int march = 20 + leapJ - leapG;
		if (jump - n < 6) {
			n = n - jump + (jump + 4) / 33 * 33;
		}
		int sinceLeap = ((n + 1) % 33 - 1) % 4;
		boolean previousYearLeap = sinceLeap == 1;

		// k is the number of days since Farvardin 1. The first six months have 31 days (k 0 to
		// 185); the rest have 30.
		int k = dayNumber(gy, gm, gd) - dayNumber(gy, 3, march);
		int jm;
		int jd;
		// For example, 2026-12-12 gives k = 266. Then 266 - 186 = 80, so the month is 7 + 80/30 =
		// 9 and the day is 80%30 + 1 = 21, giving 1405/09/21.
		if (k >= 0 && k <= 185) {
			jm = 1 + k / 31;
			jd = k % 31 + 1;
		} else {
			if (k >= 0) {
				k -= 186;
			} else {
				// A date before Farvardin 1 belongs to the previous Persian year. Adding 179 or
				// 180 counts k from month 7 of that year. For 2024-03-19, k = -1 becomes 178,
				// giving 1402/12/29.
				jy--;
				k += previousYearLeap ? 180 : 179;
			}
			jm = 7 + k / 30;
			jd = k % 30 + 1;
		}
		return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d", jy, jm, jd,
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
				Integer.parseInt(m.group(6)));
	}

	/** Julian day number of a Gregorian date. */
	private static int dayNumber(int gy, int gm, int gd) {
		// Only differences between day numbers are used.
		int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd
				- 34840408;
		return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
	}

	/** Wraps each occurrence of the phrase, in any letter case, in markup that Html shows red. */
	public static String HighLightPhraseInString(String text, String phrase) {
		// Pattern.quote makes the phrase literal. $0 keeps each match in the text's own letter
		// case.
		return Pattern.compile(Pattern.quote(phrase), Pattern.CASE_INSENSITIVE).matcher(text)
				.replaceAll("<font color=\"red\">$0</font>");
	}
}

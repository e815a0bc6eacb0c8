/*
 * Robolectric tests of the Utils helpers and the app's Base64 wrapper. They check the Gregorian to
 * Persian conversion around year boundaries, the email and digit checks, phrase highlighting, and
 * single-line Base64 output.
 */
package com.lannovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void convertsGregorianToPersianDates() {
		// The cases fall on each side of a Persian new year, on the last day of a leap year and
		// late in a year; the time of day is copied unchanged.
		assertEquals("1394/01/01 09:30:00",
				Utils.ConvertMiladiDateTimeToPersianDate("2015-03-21T09:30:00"));
		assertEquals("1402/12/29 23:59:59",
				Utils.ConvertMiladiDateTimeToPersianDate("2024-03-19T23:59:59"));
		assertEquals("1403/01/01 00:00:00",
				Utils.ConvertMiladiDateTimeToPersianDate("2024-03-20T00:00:00"));
		// 1403 is a leap year: its Esfand has 30 days.
		assertEquals("1403/12/30 12:00:00",
				Utils.ConvertMiladiDateTimeToPersianDate("2025-03-20T12:00:00"));
		assertEquals("1404/01/01 08:00:00",
				Utils.ConvertMiladiDateTimeToPersianDate("2025-03-21T08:00:00"));
		assertEquals("1405/09/21 10:07:14",
				Utils.ConvertMiladiDateTimeToPersianDate("2026-12-12T10:07:14"));
		// Text not in the yyyy-MM-ddTHH:mm:ss form, and null, both return null instead of
		// throwing.
		assertNull(Utils.ConvertMiladiDateTimeToPersianDate("1403/12/30"));
		assertNull(Utils.ConvertMiladiDateTimeToPersianDate(null));
	}

	@Test
	public void checksEmailsAndDigits() {
		assertTrue(Utils.isEmailValid("ali.rezaei@example.com"));
		assertFalse(Utils.isEmailValid("ali.rezaei@"));
		assertFalse(Utils.isEmailValid("ali rezaei@example.com"));
		assertTrue(Utils.IsDigit("30021"));
		assertFalse(Utils.IsDigit("q42"));
		assertFalse(Utils.IsDigit(""));
	}

	@Test
	public void highlightsEachOccurrenceOfThePhrase() {
		// Matching ignores case, but each match keeps its own letters inside the markup; a phrase
		// that does not occur leaves the text as it was.
		assertEquals("<font color=\"red\">Class</font> and <font color=\"red\">class</font>",
				Utils.HighLightPhraseInString("Class and class", "class"));
		assertEquals("کلاس ها", Utils.HighLightPhraseInString("کلاس ها", "دوره"));
	}

	@Test
	public void encodesBase64InOneLine() {
		// Flag 0 still gives one padded line: two bytes encode to three characters plus one pad
		// character.
		assertEquals("YWI=", Base64.encodeToString("ab".getBytes(StandardCharsets.UTF_8), 0));
	}
}

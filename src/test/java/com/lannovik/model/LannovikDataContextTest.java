/*
 * Robolectric tests of LannovikDataContext's FAQ and my-questions tables. Each test uses a store
 * over the test application that starts with no rows. They check the paging order and the id
 * bounds, an empty search phrase, how UpdateMyQuestionAnswered marks questions whose FAQ exists,
 * and what a schema upgrade keeps.
 */
package com.lannovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LannovikDataContextTest {

	private final LannovikDataContext db = new LannovikDataContext(
			RuntimeEnvironment.getApplication());

	private void insert(int faqId, String question, String answer) {
		db.InsertToFAQs(new FAQ(faqId, null, 0, "fa-IR", question, answer, false,
				"2020-03-20T10:00:00"));
	}

	@Test
	public void pagesAreNewestFirstAndEmptyStoreHasNoIds() {
		assertEquals(0, db.GetMaxId());
		assertEquals(0, db.GetMinId());
		// Ids are inserted out of order, so the newest-first sort rather than insertion order
		// decides the pages; skipping 4 with a page size of 2 leaves only the oldest.
		for (int id : new int[] { 30017, 30015, 30019, 30016, 30018 }) {
			insert(id, "سوال " + id, "پاسخ");
		}

		FAQs first = db.GetFAQs(2, 0);
		FAQs last = db.GetFAQs(2, 4);
		assertEquals(30019, first.get(0).getFAQID());
		assertEquals(30018, first.get(1).getFAQID());
		assertEquals(1, last.size());
		assertEquals(30015, last.get(0).getFAQID());
		assertEquals(30019, db.GetMaxId());
		assertEquals(30015, db.GetMinId());
		// The stored Gregorian time comes back converted to the Persian calendar.
		assertEquals("1399/01/01 10:00:00", first.get(0).getCreationTime());
	}

	@Test
	public void emptySearchPhraseListsEverythingUnmarked() {
		insert(30015, "کلاس", "پاسخ");
		insert(30016, "دوره", "پاسخ");

		// An empty phrase matches both rows and, as the unchanged question shows, adds no
		// highlight markup.
		FAQs all = db.GetFAQs(10, 0, "");
		assertEquals(2, all.size());
		assertEquals("دوره", all.get(0).getQuestion());
	}

	@Test
	public void onlyQuestionsWhoseFaqArrivedAreAnswered() {
		db.InsertToMyQuestions(30016, "سوال اول");
		db.InsertToMyQuestions(30017, "سوال دوم");
		insert(30016, "سوال اول", "پاسخ اول");

		// Only 30016 has a matching FAQ row, so only it takes that answer and the favourite flag;
		// 30017 keeps the no_answer text and is listed first as the newer id.
		db.UpdateMyQuestionAnswered();

		FAQs mine = db.GetMyQuestions();
		assertEquals(30017, mine.get(0).getFAQID());
		assertFalse(mine.get(0).isFavorite());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_answer),
				mine.get(0).getAnswer());
		assertTrue(mine.get(1).isFavorite());
		assertEquals("پاسخ اول", mine.get(1).getAnswer());
	}

	@Test
	public void upgradeEmptiesTheFaqCacheAndKeepsMyQuestions() {
		insert(30015, "کلاس", "پاسخ");
		db.InsertToMyQuestions(30016, "سوال اول");

		// Upgrading the open database from version 1 to 2 drops the cached FAQs but keeps my
		// questions.
		db.dbHelper.onUpgrade(db.dbHelper.getWritableDatabase(), 1, 2);

		assertEquals(0, db.GetFAQs().size());
		assertEquals(30016, db.GetMyQuestions().get(0).getFAQID());
	}
}

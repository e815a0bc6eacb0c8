/*
 * Robolectric tests of the FAQ list screen against the server the StandIn rule starts. open
 * launches the screen the way the home button does and waits on the main looper until the adapter
 * holds the expected count, because loading runs in the background. Tests then read ids through
 * the adapter and the shared data context. They cover filling an empty or partly filled store,
 * search, favourite toggling, and a sent question that later gets its answer.
 */
package com.lannovik;

import static com.lannovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannovik.model.FAQ;
import com.lannovik.model.FAQAdapter;
import com.lannovik.model.LannovikDataContext;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PorseshPasokhActivityTest {

	@Rule
	public final StandIn standIn = new StandIn();

	private static FAQAdapter adapter(PorseshPasokhActivity activity) {
		return (FAQAdapter) ((ListView) activity.findViewById(R.id.porsesh_pasokh_list)).getAdapter();
	}

	/** Opens the screen from the home screen's button and waits until it lists that many FAQs. */
	private static PorseshPasokhActivity open(int shown) {
		// The intent comes from the home button's click, so the screen starts exactly as
		// MainActivity launches it.
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.main_porsesh_pasokh_button).performClick();
		PorseshPasokhActivity activity = Robolectric.buildActivity(PorseshPasokhActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> adapter(activity).getCount() == shown);
		return activity;
	}

	/**
	 * Space-separated FAQ ids in list order, so a whole list can be compared in one assertion.
	 */
	private static String ids(FAQAdapter adapter) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.append(adapter.getFAQ(i).getFAQID()).append(' ');
		}
		return ids.toString().trim();
	}

	private static LannovikDataContext store() {
		return LannovikApp.getInstance().getDataContext();
	}

	@Test
	public void emptyStoreIsFilledFromTheServiceAndListedNewestFirst() {
		PorseshPasokhActivity activity = open(6);

		// Six FAQs, newest id first; the oldest one's creation time is already converted to
		// Persian form.
		assertEquals("30020 30019 30018 30017 30016 30015", ids(adapter(activity)));
		assertEquals("1394/01/01 09:30:00", adapter(activity).getFAQ(5).getCreationTime());
		assertEquals(6, store().GetFAQs().size());
	}

	@Test
	public void olderFaqsMissingFromTheStoreAreDownloadedAndListed() {
		// With only 30019 stored, the screen must fetch both the newer id and the older ones; the
		// six distinct ids show that none is listed twice.
		store().InsertToFAQs(
				new FAQ(30019, "30019", 0, "fa-IR", "پرسش", "پاسخ", false, "2021-03-20T07:00:00"));

		PorseshPasokhActivity activity = open(6);

		assertEquals("30020 30019 30018 30017 30016 30015", ids(adapter(activity)));
		assertEquals(6, store().GetFAQs().size());
	}

	@Test
	public void searchNarrowsTheListAndHighlightsMatches() {
		PorseshPasokhActivity activity = open(6);
		EditText search = (EditText) activity.findViewById(R.id.porsesh_pasokh_search);

		// The phrase keeps only the matching FAQ and wraps the match in red font markup; typing an
		// id lists only that FAQ.
		search.setText("کلاس");
		assertEquals("30015", ids(adapter(activity)));
		assertTrue(adapter(activity).getFAQ(0).getQuestion()
				.startsWith("<font color=\"red\">کلاس</font>"));

		search.setText("30018");
		assertEquals("30018", ids(adapter(activity)));

		// Emptying the field switches back to the full list through afterTextChanged.
		search.setText("");
		assertEquals(6, adapter(activity).getCount());
	}

	@Test
	public void tappingAFaqMarksAndUnmarksItAsFavourite() {
		PorseshPasokhActivity activity = open(6);
		ListView list = (ListView) activity.findViewById(R.id.porsesh_pasokh_list);

		// Row 1 of the newest-first list is 30019; tapping it marks it as favourite in the store,
		// so the favourites list then holds only it.
		list.performItemClick(null, 1, 1);
		assertEquals(R.drawable.ic_favorite_on, favoriteIcon(list, 1));
		shadowOf(activity).clickMenuItem(R.id.porsesh_pasokh_menu_favorites);
		assertEquals("30019", ids(adapter(activity)));

		// Row 0 of the favourites list is that same FAQ, so a second tap clears the mark in the
		// store too; the all item clears the search field, which reloads all six.
		list.performItemClick(null, 0, 0);
		assertEquals(R.drawable.ic_favorite_off, favoriteIcon(list, 0));
		assertEquals(0, store().GetFavoriteFAQs(20, 0).size());
		shadowOf(activity).clickMenuItem(R.id.porsesh_pasokh_menu_all);
		assertEquals(6, adapter(activity).getCount());
	}

	/**
	 * Builds a fresh row view and reads which drawable resource its favourite icon was created
	 * from.
	 */
	private static int favoriteIcon(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.faq_adapter_item_button_favorite);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myQuestionsShowTheirAnswerOnceItArrives() {
		// Opens AddFaqActivity from the list's send item and posts a question through it.
		PorseshPasokhActivity list = open(6);
		shadowOf(list).clickMenuItem(R.id.porsesh_pasokh_menu_send);
		StandIn.send(Robolectric.buildActivity(AddFaqActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get(), "ali@example.com", "30",
				"کلاس بعدی کی است؟");

		// A new screen lists the question under my questions as id 30021, with no answer and no
		// favourite mark.
		FAQ question = myQuestions(open(6)).getFAQ(0);
		assertEquals(30021, question.getFAQID());
		assertEquals(LannovikApp.getInstance().getString(R.string.no_answer), question.getAnswer());
		assertFalse(question.isFavorite());

		// Once the server answers 30021, the next open fetches it as a seventh FAQ, and my
		// questions then show that answer with the favourite mark set.
		standIn.server.answer(30021, "کلاس بعدی شنبه است.");
		question = myQuestions(open(7)).getFAQ(0);
		assertEquals("کلاس بعدی شنبه است.", question.getAnswer());
		assertTrue(question.isFavorite());
	}

	/**
	 * Switches to my questions, which are refreshed through UpdateMyQuestionAnswered first, and
	 * checks that the list holds exactly one entry.
	 */
	private static FAQAdapter myQuestions(PorseshPasokhActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.porsesh_pasokh_menu_my_questions);
		assertEquals(1, adapter(activity).getCount());
		return adapter(activity);
	}
}

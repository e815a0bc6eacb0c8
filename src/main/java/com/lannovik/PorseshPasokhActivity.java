package com.lannovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.model.FAQ;
import com.lannovik.model.FAQAdapter;
import com.lannovik.model.FAQs;
import com.lannovik.model.FAQsDownload;
import com.lannovik.model.LannovikDataContext;
import com.lannovik.model.PorseshPasokhLoad;

import java.util.ArrayList;

/**
 * Lists the stored FAQs newest first, a page at a time, and fills the store from the FAQ service.
 * The search field narrows the list; the menu lists the favourites and the questions sent, and
 * opens AddFaqActivity.
 */
public class PorseshPasokhActivity extends ActionBarActivity {

	/**
	 * Rows per page. A page shorter than this is the last one.
	 */
	public static final int PAGE_SIZE = 20;

	private static final int LIST_ALL = 0;
	private static final int LIST_SEARCH = 1;
	private static final int LIST_FAVORITES = 2;
	private static final int LIST_MY_QUESTIONS = 3;

	private LannovikDataContext lannovikDataContext;
	private FAQAdapter faqAdapter;
	private EditText searchText;
	/**
	 * The list that page() reads from. show() sets it before reading.
	 */
	private int listed;
	/**
	 * Whether scrolling to the end may fetch another page. It is never true for the questions
	 * sent, which come in one call.
	 */
	private boolean morePages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_porsesh_pasokh);

		lannovikDataContext = ((LannovikApp) getApplication()).getDataContext();

		ListView listView = (ListView) findViewById(R.id.porsesh_pasokh_list);
		faqAdapter = new FAQAdapter(this, new ArrayList<FAQ>());
		listView.setAdapter(faqAdapter);
		// Sets listed and morePages, which the scroll listener below reads.
		show(LIST_ALL);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scrolled to the end: the next page is appended.
				if (morePages && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// The rows already shown are the rows to skip: with 40 rows shown, the third
					// page starts at row 40.
					FAQs next = page(faqAdapter.getCount());
					// A full page may still be the last one. The next fetch then returns nothing
					// and paging stops.
					morePages = next.size() == PAGE_SIZE;
					faqAdapter.addAll(next);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In the questions sent the icon tells whether they are answered: nothing to flip.
				if (listed != LIST_MY_QUESTIONS) {
					// The row's own FAQ object is flipped, so the icon changes without a reload.
					// The store is then set to match.
					FAQ faq = faqAdapter.getFAQ(position);
					faq.setFavorite(!faq.isFavorite());
					lannovikDataContext.SetFaqFavorite(faq.getFAQID(), faq.isFavorite());
					faqAdapter.notifyDataSetChanged();
				}
			}
		});

		searchText = (EditText) findViewById(R.id.porsesh_pasokh_search);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads the first page. An empty field goes back to the whole list.
				show(s.length() == 0 ? LIST_ALL : LIST_SEARCH);
			}
		});

		// The FAQs newer than the newest stored are fetched and put at the top of the list.
		new PorseshPasokhLoad(this, listView, faqAdapter, 0, null)
				.requestJSON(lannovikDataContext.GetMaxId());

		// The older FAQs, down to the service's first, are fetched when the store lacks them.
		long minId = lannovikDataContext.GetMinId();
		// Once the store holds the service's first FAQ, nothing older is fetched.
		if (minId > FAQsDownload.firstFaqId) {
			Handler handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// On message 1, the questions sent are matched against the FAQs now stored and
					// the shown list is reloaded in place. Other messages are ignored.
					if (msg.what == 1) {
						lannovikDataContext.UpdateMyQuestionAnswered();
						show(listed);
					}
					return true;
				}
			});
			new FAQsDownload(this, handler, minId).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.porsesh_pasokh, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.porsesh_pasokh_menu_all) {
			// Clearing the search field shows the whole list.
			searchText.setText("");
		} else if (id == R.id.porsesh_pasokh_menu_favorites) {
			show(LIST_FAVORITES);
		} else if (id == R.id.porsesh_pasokh_menu_my_questions) {
			// Questions whose FAQ has arrived are marked answered before they are listed.
			lannovikDataContext.UpdateMyQuestionAnswered();
			show(LIST_MY_QUESTIONS);
		} else if (id == R.id.porsesh_pasokh_menu_send) {
			startActivity(new Intent(this, AddFaqActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/** Shows the first page of the given list in place of the one shown. */
	private void show(int list) {
		listed = list;
		FAQs first = page(0);
		// The questions sent come whole from one call, so they never page.
		morePages = list != LIST_MY_QUESTIONS && first.size() == PAGE_SIZE;
		faqAdapter.clear();
		faqAdapter.addAll(first);
	}

	/**
	 * skip is the number of rows already shown. The questions sent ignore it and come back
	 * complete.
	 */
	private FAQs page(int skip) {
		switch (listed) {
		case LIST_SEARCH:
			return lannovikDataContext.GetFAQs(PAGE_SIZE, skip, searchText.getText().toString());
		case LIST_FAVORITES:
			return lannovikDataContext.GetFavoriteFAQs(PAGE_SIZE, skip);
		case LIST_MY_QUESTIONS:
			return lannovikDataContext.GetMyQuestions();
		default:
			return lannovikDataContext.GetFAQs(PAGE_SIZE, skip);
		}
	}
}

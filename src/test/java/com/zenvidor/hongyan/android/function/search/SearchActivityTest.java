/*
 * Runs keyword searches on SearchActivity, a tag search on SearchResultActivity, and paging on
 * SearchRequest against the server's seeded beauties. The search and waitForAnswer helpers work on
 * the activity field, which each keyword test sets first. A search counts as answered once the
 * loading view is no longer visible. The paging test bypasses the screens and fills a
 * SearchAdapter through a PagingCallback.
 */
package com.zenvidor.hongyan.android.function.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.paging.PagingCallback;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.search.adapter.SearchAdapter;
import com.zenvidor.hongyan.android.function.search.request.SearchRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching beauties by keyword (SearchActivity) and by tag (SearchResultActivity).
 */
public class SearchActivityTest extends AppTestBase {

    /**
     * Set by each keyword test before the helpers are called.
     */
    private SearchActivity activity;

    private void search(String keyword) throws Exception {
        ((EditText) activity.findViewById(R.id.search_edittext)).setText(keyword);
        activity.findViewById(R.id.search_button).performClick();
    }

    private void waitForAnswer() throws Exception {
        // Any state other than VISIBLE counts as answered, whether GONE or INVISIBLE.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    @Test
    public void keywordSearchListsTheMatchAndItsRowOpensHerProfile() throws Exception {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search("婉");
        waitForAnswer();
        ListView list = (ListView) activity.findViewById(R.id.result_list);
        assertEquals(1, list.getCount());

        // Clicks position 0 without passing a view; the started intent shows which beauty that row
        // holds.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GirlDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("girl_detail_id"));
    }

    @Test
    public void aNewSearchShowsSpinnerAndFooterAgainAndNoMatchSaysSo() throws Exception {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.result_list);
        search("婉");
        waitForAnswer();
        // After the first answer the list has no footer left.
        assertEquals(0, list.getFooterViewsCount());

        search("无此人");
        // Checked right after the click, before the answer arrives, so both the spinner and the
        // footer must return for every new search.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(1, list.getFooterViewsCount());
        waitForAnswer();
        TextView tip = (TextView) activity.findViewById(R.id.no_data_tip);
        // An empty result must show the no-data tip with its fixed text.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("没有找到相关的美女", tip.getText().toString());
    }

    @Test
    public void tagSearchListsTheBeautiesWithTheTag() throws Exception {
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_type", 1).putExtra("search_content", 1)).setup().get();
        ListView list = (ListView) result.findViewById(R.id.result_list);
        waitFor(() -> result.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        assertEquals(2, list.getCount());
    }

    @Test
    public void furtherPagesAddUpUntilTheLastOne() throws Exception {
        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication());
        SearchRequest request = new SearchRequest(RuntimeEnvironment.getApplication(), "1", null,
                new PagingCallback<>(adapter, null));
        // A page size of 1 splits the two matches for "1" across two loads: after load the adapter
        // holds 1 row and hasMore is true, and after loadMore it holds 2 and hasMore is false.
        request.setPageSize(1);
        request.load();
        waitFor(() -> adapter.getCount() == 1);
        assertTrue(request.hasMore());
        request.loadMore();
        waitFor(() -> adapter.getCount() == 2);
        assertFalse(request.hasMore());
    }
}

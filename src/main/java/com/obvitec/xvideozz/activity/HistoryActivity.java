/*
 * Reuses the bookmarks screen for history: it swaps the row source through loadItems and adds an
 * options menu whose clear item empties the stored history and then the shown list.
 */
package com.obvitec.xvideozz.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.database.HisBookDatabase;
import com.obvitec.xvideozz.model.Bookmark;

import java.util.ArrayList;

/**
 * Lists the history, like the bookmarks screen, with a menu item that clears it.
 */
public class HistoryActivity extends BookmarksActivity {

    @Override
    protected ArrayList<Bookmark> loadItems(HisBookDatabase database) {
        return database.getHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stored rows are cleared first, then the in-memory list, and notifyDataSetChanged
        // makes the adapter redraw the now empty rows; other items fall through to the base
        // handling.
        if (item.getItemId() == R.id.action_clear_history) {
            HisBookDatabase.getInstance(this).clearHistory();
            items.clear();
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

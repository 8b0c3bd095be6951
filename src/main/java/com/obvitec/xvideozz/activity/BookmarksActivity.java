/*
 * Shows the stored bookmarks from HisBookDatabase in the shared list layout through
 * HistoryAdapter. onCreate gets its rows from loadItems, so a subclass changes the source by
 * overriding that one method. The list and the adapter stay in protected fields so a subclass can
 * change them after the screen is built.
 */
package com.obvitec.xvideozz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.adapter.HistoryAdapter;
import com.obvitec.xvideozz.database.HisBookDatabase;
import com.obvitec.xvideozz.model.Bookmark;

import java.util.ArrayList;

/**
 * Lists the bookmarks. A tapped row hands its url back to MainActivity, which loads it.
 */
public class BookmarksActivity extends AppCompatActivity {

    protected ArrayList<Bookmark> items;
    protected HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        items = loadItems(HisBookDatabase.getInstance(this));
        adapter = new HistoryAdapter(this, items);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
    }

    /**
     * Hook for subclasses; here the rows are the database's bookmarks.
     */
    protected ArrayList<Bookmark> loadItems(HisBookDatabase database) {
        return database.getBookmarks();
    }
}

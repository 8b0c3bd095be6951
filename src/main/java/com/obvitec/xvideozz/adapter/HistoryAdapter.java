/*
 * Lists saved browser entries, either history or bookmarks, each showing its title and URL.
 * Tapping the details area returns that entry's URL as the activity result and closes the
 * activity. The extra key is "resultUrlBookmarks" or "resultUrlHistory", chosen by the entry's
 * isBookmark. Tapping the delete area removes the entry from HisBookDatabase, and the entry is
 * only taken out of the shown list when at least one database row was deleted.
 */
package com.obvitec.xvideozz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.model.Bookmark;
import com.obvitec.xvideozz.database.HisBookDatabase;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    private ArrayList<Bookmark> items;
    private LayoutInflater inflater;
    private Activity activity;

    public HistoryAdapter(Activity activity, ArrayList<Bookmark> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void deleteItem(Bookmark bookmark) {
        // deleteByUrl matches on the URL alone, so this also deletes a stored entry of the other
        // kind that has the same URL.
        if (HisBookDatabase.getInstance(activity).deleteByUrl(bookmark)) {
            // ArrayList.remove(Object) takes out the first element equal to the bookmark according
            // to Bookmark.equals.
            items.remove(bookmark);
            notifyDataSetChanged();
            Toast.makeText(activity, activity.getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
        }
    }

    public void returnSelectedUrl(Bookmark hisbook) {
        Intent intent = new Intent();
        String key = hisbook.isBookmark() ? "resultUrlBookmarks" : "resultUrlHistory";
        intent.putExtra(key, hisbook.getUrl());
        // The calling activity receives the URL in onActivityResult under the key chosen above,
        // once finish returns control to it.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final HistoryViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.cell_hisbook, null);
            viewHolder = new HistoryViewHolder();
            viewHolder.detailsLayout = (LinearLayout) view.findViewById(R.id.linear_details);
            viewHolder.titleText = (TextView) view.findViewById(R.id.txt_title);
            viewHolder.urlText = (TextView) view.findViewById(R.id.txt_url);
            viewHolder.deleteLayout = (RelativeLayout) view.findViewById(R.id.relative_delete);
            view.setTag(viewHolder);
        } else {
            // A recycled row already holds its holder in its tag, so no findViewById calls are
            // repeated.
            view = convertView;
            viewHolder = (HistoryViewHolder) view.getTag();
        }

        final Bookmark bookmark = items.get(position);

        // Both lambdas capture this row's bookmark and are replaced on each bind, so a recycled
        // view never acts on its previous entry.
        viewHolder.detailsLayout.setOnClickListener(v -> returnSelectedUrl(bookmark));

        viewHolder.titleText.setText(bookmark.getTitle());
        viewHolder.urlText.setText(bookmark.getUrl());
        viewHolder.deleteLayout.setOnClickListener(v -> deleteItem(bookmark));
        return view;
    }

    private static class HistoryViewHolder {


        LinearLayout detailsLayout;
        RelativeLayout deleteLayout;
        TextView titleText;
        TextView urlText;
    }
}

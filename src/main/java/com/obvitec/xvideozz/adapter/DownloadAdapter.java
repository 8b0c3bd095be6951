/*
 * Backs the list of downloaded video files. Each row shows a thumbnail loaded by Glide, a
 * shortened title, the date and a formatted duration. Tapping the thumbnail or the details area
 * plays the file, the share icon sends it to another app, and the delete icon removes it from disk
 * and from the list. The adapter keeps a reference to the list the activity passes in, so
 * deleteVideo changes that same list and then calls notifyDataSetChanged. Both playing and sharing
 * wrap the file path in a content URI from the FileProvider, whose authority is the package name
 * plus ".provider".
 */
package com.obvitec.xvideozz.adapter;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aritech.xvideozz.R;
import com.bumptech.glide.Glide;
import com.obvitec.xvideozz.model.Video;
import com.obvitec.xvideozz.activity.DownloadActivity;
import com.obvitec.xvideozz.util.RoundRectCornerImageView;
import com.obvitec.xvideozz.util.FileUtils;
import com.obvitec.xvideozz.util.DurationFormatter;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter {

    private ArrayList<Video> videos;
    public DownloadActivity activity;

    public DownloadAdapter(DownloadActivity activity, ArrayList<Video> videos) {
        this.videos = videos;
        this.activity = activity;
    }

    public void deleteVideo(int position) {

        // The position is the one captured when the row was bound in getView, so it indexes the
        // list as it was then.
        String title = videos.get(position).getTitle();
        String path = videos.get(position).getPath();

        // Both branches below overwrite this, so the empty string never reaches the toast.
        String message = "";
        // The media scan and the list removal only happen when the file was actually deleted; on
        // failure the row stays in the list.
        if (FileUtils.deleteFile(path)) {
            // Rescanning the deleted path lets the media store drop its entry for the file.
            MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
            // Removing shifts every later item down by one, so notifyDataSetChanged must follow to
            // rebind the rows and their captured positions.
            videos.remove(position);
            notifyDataSetChanged();

            // The trailing space makes the toast read as the delete text, a space and then the
            // title; the failure text gets no space before the title.
            message = activity.getResources().getString(R.string.delete) + " ";
        } else {
            message = activity.getResources().getString(R.string.cannot_delete);
        }

        Toast.makeText(activity, message + title, Toast.LENGTH_SHORT).show();

    }

    public void playVideo(Video video) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The player gets the file as a content URI from the FileProvider, as shareVideo sends it.
        intent.setDataAndType(FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                new File(video.getPath())), "video/*");
        // Without this flag the receiving player could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startActivity throws when no installed app handles ACTION_VIEW for video; the catch
        // turns that into a short cannot_open toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * this will allow a user to share video on if installed applications
     *
     * @param videoPath is raw video path
     */
    public void shareVideo(String videoPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Uses the same provider authority as playVideo, so the receiving app gets a content URI
        // rather than a raw file path.
        Uri videoUri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext()
                        .getPackageName() + ".provider", new File(videoPath));
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lists every app that accepts ACTION_SEND with a video type.
        activity.startActivity(Intent.createChooser(shareIntent, "Share using..."));
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int i) {
        return videos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, so it does not stay with a video once items shift.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final DownloadViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and its child
        // views are looked up once; recycled rows reuse the holder stored in their tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.cell_downloaded, viewGroup, false);
            holder = new DownloadViewHolder();

            holder.thumbnail = (RoundRectCornerImageView) view.findViewById(R.id.roundimage_thumb);
            holder.detailsLayout = (LinearLayout) view.findViewById(R.id.linear_details);
            holder.nameText = (TextView) view.findViewById(R.id.txt_name);
            holder.dateText = (TextView) view.findViewById(R.id.txt_date);
            holder.durationText = (TextView) view.findViewById(R.id.txt_duration);
            holder.shareButton = (ImageView) view.findViewById(R.id.image_share);
            holder.deleteButton = (ImageView) view.findViewById(R.id.image_delete);

            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }

        // The video is final so that the click listeners below act on this row's item even after
        // the view is recycled.
        final Video video = videos.get(position);
        Glide.with(activity).load(video.getPath()).into(holder.thumbnail);
        holder.nameText.setText(video.getShortTitle(30));
        holder.dateText.setText(video.getDate());
        // The duration from the Video is passed as is to DurationFormatter, which produces the
        // displayed text.
        holder.durationText.setText(DurationFormatter.format(video.getDuration()));

        // Listeners are set again on every bind because a recycled view still carries the
        // listeners of the row it showed before.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playVideo(video);
            }
        });

        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playVideo(video);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(video.getPath());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by the position captured at bind time; after notifyDataSetChanged the
                // rows are rebound with their new positions.
                deleteVideo(position);
            }
        });

        return view;
    }

    /**
     * Downloaded video viewholder...
     */
    private static class DownloadViewHolder {

        //share button
        ImageView shareButton;
        //delete button
        ImageView deleteButton;

        /**
         * Holds the child views found at inflation, so getView does not repeat findViewById for
         * recycled rows.
         */
        RoundRectCornerImageView thumbnail;
        LinearLayout detailsLayout;
        TextView durationText;
        TextView dateText;
        TextView nameText;

    }

}

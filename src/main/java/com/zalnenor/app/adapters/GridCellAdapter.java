/*
 * Fills a grid of home tiles, each showing an optional title and an image loaded with Picasso. The
 * image comes from a local icon file or, for tiles that use RSS images, from a remote image URL.
 * The adapter keeps the list it was built with and overrides clear and getCount to work on it
 * directly, while setData refills it through ArrayAdapter.add. New cells get an image one third of
 * the display width tall, and recycled cells have their pending load cancelled and their image
 * cleared before rebinding.
 */
package com.zalnenor.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenor.app.R;
import com.zalnenor.app.models.HomeTilesData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GridCellAdapter extends ArrayAdapter<HomeTilesData> {

    private Activity activity;
    private int resource;
    /**
     * The same list object handed to ArrayAdapter, so clear, getCount and the adapter's own add
     * all act on one shared list.
     */
    private List<HomeTilesData> tilesData;
    public int gridHeight;
    private LayoutInflater inflater;

    public GridCellAdapter(Activity activity, int textViewResourceId, List<HomeTilesData> objects) {

        super(activity, textViewResourceId, objects);
        this.tilesData = objects;
        this.resource = textViewResourceId;
        this.activity = activity; // set context
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * If newList is the same object as the held list, clear empties it first and nothing is added
     * back.
     */
    public void setData(List<HomeTilesData> newList) {
        clear();
        for (HomeTilesData home : newList) {
            add(home);
        }
        // An empty list adds nothing, and add is what notifies the view.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Only empties the list without notifying; setData's final notifyDataSetChanged covers it.
        tilesData.clear();
    }

    @Override
    public int getCount() {
        return tilesData.size();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        GridViewHolder holder = null;
        HomeTilesData homeTilesData = getItem(position);

        if (convertView == null) {

            Display display = activity.getWindowManager().getDefaultDisplay();
            // A 1080-pixel-wide display gives image views 360 pixels tall, filling the cell's
            // width.
            int width = display.getWidth() / 3;
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);

            convertView = inflater.inflate(resource, null);
            holder = new GridViewHolder((TextView) convertView.findViewById(R.id.txt_grid_cell), (ImageView) convertView.findViewById(R.id.grid_cell_image));
            holder.gridImage.setLayoutParams(layoutParam);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
            // Clears the recycled image and cancels its pending load, so the previous tile's
            // picture does not show while the new one loads, or in its place.
            Picasso.with(activity).cancelRequest(holder.gridImage);
            holder.gridImage.setImageBitmap(null);
        }

        if (homeTilesData.getTile_title() != null && homeTilesData.getTile_title().length() > 0) { // check if data exist or not
            holder.gridText.setVisibility(View.VISIBLE);
            holder.gridText.setText(homeTilesData.getTile_title());
        } else { // if there are no text, set the visibiliy to GONE
            holder.gridText.setVisibility(View.GONE);
        }

        // With no icon path nothing is loaded, so a recycled cell keeps its cleared image, and RSS
        // images are tried only when an icon path is set.
        if (!TextUtils.isEmpty(homeTilesData.getTileIconPath())) {
            File imgFile = new File(homeTilesData.getTileIconPath());
            if (imgFile.exists()) {
                    Picasso.with(activity).load(imgFile).into(holder.gridImage);
            } else {
                // A missing icon file leaves a dark blue background instead of a picture.
                holder.gridImage.setBackgroundColor(activity.getResources().getColor(R.color.app_blue_dark));
            }

            // Issued after the icon load into the same view, so Picasso replaces that request and
            // the RSS image is what shows.
            if (homeTilesData.useRssImages() && !TextUtils.isEmpty(homeTilesData.getRssImageUrl())) {
                Picasso.with(activity).load(homeTilesData.getRssImageUrl()).centerCrop().fit().into(holder.gridImage);
            }
        }

        return convertView;
    }

    private static class GridViewHolder {
        private TextView gridText;
        private ImageView gridImage;

        public GridViewHolder(TextView gridText, ImageView gridImage) {
            this.gridText = gridText;
            this.gridImage = gridImage;
        }
    }
}

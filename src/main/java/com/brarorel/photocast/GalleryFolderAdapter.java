/*
 * Grid adapter that shows one cell per folder of a GalleryDataStore, in the store's folder order.
 * getView inflates or reuses a folder cell, loads the first entry's thumbnail with Picasso, and
 * labels the cell with the folder name and item count. The sort order string is only stored and
 * returned here.
 */
package com.brarorel.photocast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryFolderAdapter extends PhotoCastAdapter {
    private GalleryDataStore mGalleryDataStore;
    private Context mContext;
    private String mSortOrder;

    // constructor
    public GalleryFolderAdapter(Context c, float ratio, GalleryDataStore dataStore) {
        super(c, ratio);
        mContext = c;
        mGalleryDataStore = dataStore;
    }

    public GalleryDataStore getGalleryDataStore() {
        return mGalleryDataStore;
    }
    public void setGalleryDataStore(GalleryDataStore dataStore) {
        mGalleryDataStore = dataStore;
    }
    public String getSortOrder() {
        return mSortOrder;
    }
    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    @Override
    public int getCount() {
        // A missing store shows an empty grid.
        if(mGalleryDataStore != null) {
            return mGalleryDataStore.getCount();
        } else {
            return 0;
        }
    }

    public Object getItem(int i)
    {
        return mGalleryDataStore.getItem(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    // getView method is called for each item of GridView
    public View getView(final int i, View view, ViewGroup group) {

        SquareImageView imageView;
        TextView folderItemTextView;
        TextView folderItemTextViewCount;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.folder_grid_item, group, false);

            imageView = (SquareImageView) view.findViewById(R.id.folderimage);
            folderItemTextView = (TextView) view.findViewById(R.id.folderItemTextView);
            folderItemTextViewCount = (TextView) view.findViewById(R.id.folderItemTextViewCount);
            RelativeLayout overlay = (RelativeLayout) view.findViewById(R.id.foldergridviewOverlay);
            // Tags chain root, image, overlay, name and count, so a recycled view recovers all
            // four without new lookups.
            view.setTag(imageView);
            imageView.setTag(overlay);
            overlay.setTag(folderItemTextView);
            folderItemTextView.setTag(folderItemTextViewCount);
        } else {
            imageView = (SquareImageView) view.getTag();

            RelativeLayout overlay = (RelativeLayout) imageView.getTag();
            folderItemTextView = (TextView) overlay.getTag();
            folderItemTextViewCount = (TextView) folderItemTextView.getTag();
        }
        // The list includes the placeholder entries added by addFolder, so the count shows the
        // expected number of items, not only the loaded ones.
        ArrayList<ImageMeta> folder = (ArrayList<ImageMeta>)getItem(i);
        // The thumbnail and name come from entry 0, which addFolder fills with the folder's
        // thumbnail entry.
        if(folder.size() > 0 && folder.get(0) != null && folder.get(0).thumbImageUri != null) {
            Picasso.get().load(folder.get(0).thumbImageUri.toString()).placeholder(R.drawable.ic_stub).into(imageView);
            folderItemTextView.setText(folder.get(0).folderName );
            folderItemTextViewCount.setText(folder.size()  + " items");
        }
        // The count is set whether or not entry 0 has a thumbnail.
        folderItemTextViewCount.setText(folder.size()  + " items");


        return view;
    }
}

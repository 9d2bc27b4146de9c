/*
 * Grid adapter over a list of ImageMeta. setmArrayList replaces the list, sorts it by the sort key
 * stored in shared preferences, and notifies the grid. getView builds or reuses a cell that holds
 * a square thumbnail and a GPS badge, and loads the thumbnail with Picasso. It applies rotation,
 * shows the badge only in geo mode for images with a latitude, and tints the cell at the
 * fragment's current position. Flags kept on SquareImageView let it skip view updates that would
 * change nothing.
 */
package com.brarorel.photocast;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryAdapter extends PhotoCastAdapter {
    /**
     * Used only to size the GPS badge: 300/2 gives 150 px.
     */
    private int mGridViewColumns = 2;
    private Context mContext;
    /**
     * The list passed to setmArrayList is held by reference and sorted in place, so the caller's
     * list is reordered as well.
     */
    private ArrayList<ImageMeta> mArrayList = new ArrayList<>();
    private GridviewFragment mGridviewFragment;


    public GalleryAdapter(final Context context, GridviewFragment fragment, float ratio) {
        super(context, ratio);
        mContext = context;
        mGridviewFragment = fragment;
    }

    public void setmArrayList(ArrayList<ImageMeta> data) {
        this.mArrayList = data;
        sort();
    }

    public void sort() {

        SharedPreferences settings = mGridviewFragment.getActivity().getSharedPreferences(MainActivity.PREFS_NAME, 0);
        // The key is read on every call, so a changed preference takes effect on the next sort.
        // Key 0 sorts names descending, 1 names ascending, 2 dates descending, 3 dates ascending
        // and 4 shuffles; any other value keeps the order but still notifies.
        final int sortKey = settings.getInt(MainActivity.PREFS_NAME_SORTING, MainActivity.DEFAULT_SORTING);
        if(sortKey == 0 || sortKey == 1) {
            //Name desc and asc
            Collections.sort(mArrayList, new Comparator<ImageMeta>() {
                @Override
                public int compare(ImageMeta imageMeta, ImageMeta imageMeta2) {
                    // A null name sorts as an empty one. A null date makes the pair compare equal
                    // instead of throwing; such inconsistent results can make Collections.sort
                    // throw IllegalArgumentException.
                    try {
                        String name = imageMeta.displayName == null ? "" : imageMeta.displayName;
                        String name2 = imageMeta2.displayName == null ? "" : imageMeta2.displayName;
                        if (sortKey == 0) {
                            // Swapping the arguments gives descending, case-insensitive order:
                            // "beach" comes before "Alps".
                            return name2.compareToIgnoreCase(name);
                        } else {

                            return name.compareToIgnoreCase(name2);

                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        return 0;
                    }
                }

            });
        } else if(sortKey == 2 || sortKey == 3) {
            //Date desc and asc
            Collections.sort(mArrayList, new Comparator<ImageMeta>() {
                @Override
                public int compare(ImageMeta imageMeta, ImageMeta imageMeta2) {
                    try {
                        if (sortKey == 2) {
                            return imageMeta2.date.compareTo(imageMeta.date);
                        } else {
                            return imageMeta.date.compareTo(imageMeta2.date);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        return 0;
                    }
                }

            });
        } else if(sortKey == 4){
            //Shuffle Images
            Collections.shuffle(mArrayList);
        }

        // Called even when the order didn't change, so the grid always redraws after a sort.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return mArrayList.get(i);

    }

    @Override
    public long getItemId(int i) {
        // IDs are positions, so they follow the sorted order and not the image itself.
        return i;
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        RelativeLayout relativeLayout;
        SquareImageView imageView;
        Boolean hasGPSTag;
        ImageView gpsIcon;
        // RelativeLayout treats a rule anchor of 0 as no rule, so IDs start at 1; position 0 gets
        // ID 1.
        int id = position + 1;
        if(convertView == null) {
            relativeLayout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView = new SquareImageView(mContext);
            imageView.setId(id);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            relativeLayout.addView(imageView,layoutParams);
            // Tags chain layout to image to badge, so a recycled cell recovers its children
            // without findViewById.
            relativeLayout.setTag(imageView);

            gpsIcon = new ImageView(mContext);
            gpsIcon.setImageResource(R.drawable.gps);
            gpsIcon.setVisibility(View.INVISIBLE);
            // The badge is a square of 300/columns px pinned to the image's top-right corner.
            RelativeLayout.LayoutParams gpsIconLayoutParams = new RelativeLayout.LayoutParams(300 / mGridViewColumns, 300 / mGridViewColumns);
            gpsIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            gpsIconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, id);
            relativeLayout.addView(gpsIcon, gpsIconLayoutParams);
            imageView.setTag(gpsIcon);

        } else {
            relativeLayout = (RelativeLayout) convertView;
            imageView = (SquareImageView) relativeLayout.getTag();
            gpsIcon = (ImageView)imageView.getTag();
        }


        // Stays false outside geo mode, which hides the badge on every cell.
        Boolean showGpsIcon = false;
        hasGPSTag = imageView.hasGps;
        if(mGridviewFragment.isGeoMode()) {
            showGpsIcon = (((ImageMeta)getItem(position)).latitude != null);
        }

        // hasGps caches the badge's current state, so visibility is only set when it changes.
        if(showGpsIcon != hasGPSTag) {
            int visibility;
            if(showGpsIcon) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
            gpsIcon.setVisibility(visibility);
            imageView.hasGps = showGpsIcon;
        }

        if(mArrayList.get(position) != null && mArrayList.get(position).thumbImageUri != null) {
            // Records which item this cell currently shows; the stub placeholder is visible until
            // Picasso finishes loading.
            imageView.position = position;
            Picasso.get().load(mArrayList.get(position).thumbImageUri.toString()).placeholder(R.drawable.ic_stub).into(imageView);
            int orientation = ((ImageMeta)getItem(position)).orientation;
            // The rotation is applied to the view, not the bitmap, and is cached so an unchanged
            // angle isn't set again.
            if(imageView.orientation != orientation) {
                imageView.orientation = orientation;
                imageView.setRotation(orientation);
            }
        } else {
            Picasso.get().load(R.drawable.ic_stub).into(imageView);
        }

        // mCurrentPosition may be null, so it is checked before the value is unboxed for the
        // comparison.
        if(mGridviewFragment.mCurrentPosition != null && mGridviewFragment.mCurrentPosition == position) {
            if (imageView.active == false) {
                // A multiply tint of rgb(25,75,95) darkens the selected cell; multiplying by white
                // below leaves the colors unchanged, which clears the tint. The active flag keeps
                // each tint from being reapplied.
                imageView.setColorFilter(Color.rgb(25, 75, 95), android.graphics.PorterDuff.Mode.MULTIPLY);
                gpsIcon.setColorFilter(Color.rgb(25, 75, 95), android.graphics.PorterDuff.Mode.MULTIPLY);
                imageView.active = true;
            }
        } else {
            if(imageView.active) {
                imageView.setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
                gpsIcon.setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
                imageView.active = false;
            }
        }
        return relativeLayout;
    }
}

package com.brarorel.photocast;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Base of both grid adapters: fits the grid's columns to the width of the view, with cells of
 * about 120 dp scaled by the size preference.
 */
public abstract class PhotoCastAdapter extends BaseAdapter {
    private static final int CELL_SIZE_DP = 120;

    private Context mContext;
    private float mScaleFactor;
    private int mFirstVisiblePosition = 0;

    public PhotoCastAdapter(Context context, float ratio) {
        mContext = context;
        mScaleFactor = ratio;
    }

    /**
     * Columns are the display width divided by the scaled cell, and at least one. For example,
     * 1080 px at density 3 and factor 1 gives 1080 / 360 = 3 columns of 360 px. It uses the
     * display width, not the grid's.
     */
    public void fitGridViewIntoView(GridView gridView) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        float cellSize = CELL_SIZE_DP * mContext.getResources().getDisplayMetrics().density * mScaleFactor;
        int columns = Math.max(1, (int) (width / cellSize));
        gridView.setNumColumns(columns);
        gridView.setColumnWidth(width / columns);
    }

    public void setFirstVisiblePosition(int position) {
        mFirstVisiblePosition = position;
    }

    public void setScaleFactor(float ratio) {
        mScaleFactor = ratio;
    }
}

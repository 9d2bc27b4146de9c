package com.brarorel.photocast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width, with the state that GalleryAdapter keeps per cell.
 */
public class SquareImageView extends ImageView {
    public Boolean hasGps = false;
    public int position;
    public int orientation = 0;
    public boolean active = false;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the width spec as the height spec too, so the view comes out as tall as it is wide
     * whatever height the layout asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

// Stand-in for TapTargetView (every served version is AndroidX-only): one target of a tutorial, at a
// toolbar's navigation button or at fixed bounds, with its texts, colours (resource ids) and sizes.
package com.getkeepsafe.taptargetview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

public class TapTarget {
    final Toolbar toolbar;
    final Rect bounds;
    public final CharSequence title;
    public final CharSequence description;
    int titleTextSize = 20;
    int descriptionTextSize = 18;
    int titleTextColor = android.R.color.white;
    int descriptionTextColor = android.R.color.white;
    int outerCircleColor = android.R.color.holo_blue_dark;
    int targetCircleColor = android.R.color.white;
    int dimColor = 0;
    boolean drawShadow = false;
    boolean cancelable = true;
    boolean tintTarget = true;
    boolean transparentTarget = false;
    Drawable icon;
    int id;

    /**
     * A null title is accepted here, whereas the real TapTarget rejects it with an
     * IllegalArgumentException.
     */
    private TapTarget(Toolbar toolbar, Rect bounds, CharSequence title, CharSequence description) {
        this.toolbar = toolbar;
        this.bounds = bounds;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forToolbarNavigationIcon(Toolbar toolbar, CharSequence title, CharSequence description) {
        return new TapTarget(toolbar, null, title, description);
    }

    public static TapTarget forBounds(Rect bounds, CharSequence title, CharSequence description) {
        return new TapTarget(null, bounds, title, description);
    }

    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public TapTarget descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        titleTextColor = colorRes;
        return this;
    }

    public TapTarget descriptionTextColor(int colorRes) {
        descriptionTextColor = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        titleTextColor = colorRes;
        descriptionTextColor = colorRes;
        return this;
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColor = colorRes;
        return this;
    }

    public TapTarget dimColor(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget tintTarget(boolean tint) {
        tintTarget = tint;
        return this;
    }

    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    public TapTarget icon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }
}

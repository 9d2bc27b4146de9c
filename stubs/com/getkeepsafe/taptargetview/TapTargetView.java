// Stand-in for TapTargetView (every served version is AndroidX-only): the view of one target over the
// whole window: the dimmed screen, the outer circle with the texts and the target circle with the
// icon. A tap on the target moves on; another tap cancels only a cancelable target.
package com.getkeepsafe.taptargetview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public abstract class TapTargetView extends View {
    public final TapTarget target;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    TapTargetView(Context context, TapTarget target) {
        super(context);
        this.target = target;
    }

    abstract void onTargetClick();

    abstract void onCancel();

    /** Where the target is, in this view's coordinates. */
    public Rect getTargetBounds() {
        if (target.toolbar == null) {
            return target.bounds;
        }
        View navigationButton = target.toolbar;
        for (int i = 0; i < target.toolbar.getChildCount(); i++) {
            View child = target.toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == target.toolbar.getNavigationIcon()) {
                navigationButton = child;
            }
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        navigationButton.getLocationInWindow(at);
        getLocationInWindow(origin);
        int left = at[0] - origin[0];
        int top = at[1] - origin[1];
        return new Rect(left, top, left + navigationButton.getWidth(), top + navigationButton.getHeight());
    }

    private float targetRadius(Rect bounds) {
        // The target circle here is half the target's larger side plus 8dp, whereas the real view
        // draws it at a fixed 44dp radius.
        return Math.max(bounds.width(), bounds.height()) / 2f + dp(8);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = getTargetBounds();
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY();
        float radius = targetRadius(bounds);
        if (target.dimColor != 0) {
            canvas.drawColor(Color.argb(77, Color.red(color(target.dimColor)),
                    Color.green(color(target.dimColor)), Color.blue(color(target.dimColor))));
        }
        // The outer circle is always 160dp wider than the target circle and does not size itself
        // to the texts, and nothing is animated, unlike the real view.
        float outerRadius = radius + dp(160);
        if (target.drawShadow) {
            mPaint.setColor(Color.argb(60, 0, 0, 0));
            canvas.drawCircle(x, y + dp(4), outerRadius, mPaint);
        }
        mPaint.setColor(color(target.outerCircleColor));
        canvas.drawCircle(x, y, outerRadius, mPaint);
        if (!target.transparentTarget) {
            mPaint.setColor(color(target.targetCircleColor));
            canvas.drawCircle(x, y, radius, mPaint);
        }
        Drawable icon = target.icon != null ? target.icon
                : target.toolbar != null ? target.toolbar.getNavigationIcon() : null;
        if (icon != null) {
            icon = icon.mutate();
            int halfWidth = icon.getIntrinsicWidth() / 2;
            int halfHeight = icon.getIntrinsicHeight() / 2;
            icon.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
            if (target.tintTarget) {
                icon.setColorFilter(color(target.outerCircleColor), PorterDuff.Mode.SRC_ATOP);
            }
            icon.draw(canvas);
        }
        // The texts stand below a target in the upper half of the screen, else above it.
        int width = (int) Math.max(1, getWidth() - dp(80));
        StaticLayout title = layout(target.title, target.titleTextSize, target.titleTextColor, width);
        StaticLayout description = layout(target.description, target.descriptionTextSize, target.descriptionTextColor, width);
        float top = y < getHeight() / 2 ? y + radius + dp(24)
                : y - radius - dp(24) - title.getHeight() - description.getHeight();
        canvas.save();
        canvas.translate(dp(40), top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight());
        description.draw(canvas);
        canvas.restore();
    }

    private StaticLayout layout(CharSequence text, int sizeSp, int colorRes, int width) {
        TextPaint paint = new TextPaint(mTextPaint);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics()));
        paint.setColor(color(colorRes));
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect bounds = getTargetBounds();
            // Any tap off the target circle cancels a cancelable target, even one on the outer
            // circle, which the real view reports as an outer-circle click instead.
            if (Math.hypot(event.getX() - bounds.exactCenterX(), event.getY() - bounds.exactCenterY()) <= targetRadius(bounds)) {
                onTargetClick();
            } else if (target.cancelable) {
                onCancel();
            }
        }
        return true;
    }
}

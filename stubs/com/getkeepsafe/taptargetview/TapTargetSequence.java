// Stand-in for TapTargetView (every served version is AndroidX-only): shows its targets one after the
// other over the activity, each until its target is tapped.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.LinkedList;

public class TapTargetSequence {

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity mActivity;
    private final LinkedList<TapTarget> mTargets = new LinkedList<>();
    private Listener mListener;

    public TapTargetSequence(Activity activity) {
        mActivity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        mTargets.addAll(Arrays.asList(targets));
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        final TapTarget target = mTargets.poll();
        if (target == null) {
            if (mListener != null) {
                mListener.onSequenceFinish();
            }
            return;
        }
        // Each view covers the decor view until a tap removes it, and a cancel always ends the
        // sequence, since there is no continueOnCancel option as in the real library.
        final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        decorView.addView(new TapTargetView(mActivity, target) {
            @Override
            void onTargetClick() {
                decorView.removeView(this);
                if (mListener != null) {
                    mListener.onSequenceStep(target, true);
                }
                showNext();
            }

            @Override
            void onCancel() {
                decorView.removeView(this);
                if (mListener != null) {
                    mListener.onSequenceCanceled(target);
                }
            }
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

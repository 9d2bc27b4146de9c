/*
 * Shows a dialog that lets the user pick a slideshow direction and an interval in whole seconds,
 * preset from the GridviewFragment's current values. The positive button hands both back and
 * starts the slideshow. setGridviewFragment must be called before the dialog is created, because
 * onCreateDialog reads from that fragment at once.
 */
package com.brarorel.photocast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

/**
 * Asks for the slideshow's direction and interval, preset with the current ones, and starts it.
 */
public class StartSlideShowDialogFragment extends DialogFragment {
    private GridviewFragment mGridviewFragment;

    public void setGridviewFragment(GridviewFragment gridviewFragment) {
        mGridviewFragment = gridviewFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.slideshow_dialog, null);
        final RadioGroup direction = (RadioGroup) view.findViewById(R.id.slideshowDirection);
        final NumberPicker interval = (NumberPicker) view.findViewById(R.id.slideshowInterval);

        // Any negative direction counts as backward. Zero or a positive direction shows forward.
        direction.check(mGridviewFragment.getSlideshowDirection() < 0 ? R.id.slideshowBackward : R.id.slideshowForward);
        interval.setMinValue(1);
        interval.setMaxValue(60);
        // The duration is kept in milliseconds and divided down to seconds, truncating, so 2500 ms
        // shows as 2.
        interval.setValue(mGridviewFragment.getSlideshowDuration() / 1000);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_slideshow_stop_title)
                .setView(view)
                .setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The direction goes back as -1 or 1, and the interval goes back in
                        // milliseconds, so 5 on the picker becomes 5000.
                        mGridviewFragment.setSlideShowParameters(
                                direction.getCheckedRadioButtonId() == R.id.slideshowBackward ? -1 : 1,
                                interval.getValue() * 1000);
                        mGridviewFragment.startSlideshow();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

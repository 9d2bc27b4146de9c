/*
 * Compares the version name saved in the default shared preferences with the installed package's
 * version name, and builds changelog dialogs from a raw resource. Both versions are read once in
 * the constructor, so firstRun and both dialogs use the values from that moment. getLogDialog
 * stops at the saved version's header and saves the current version when dismissed, so a ChangeLog
 * built later reports no first run. getFullLogDialog shows every line and saves nothing.
 */
package com.brarorel.photocast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.brarorel.library.AssetStringLoader;

/**
 * Shows res/raw/changelog, newest version first, where a line "$ version" starts the lines of
 * that version. The version last seen is kept once the log of what changed is dismissed.
 */
public class ChangeLog {
    private static final String VERSION_KEY = "changelogVersion";

    private Context mContext;
    private SharedPreferences mPreferences;
    private String mLastVersion;
    private String mThisVersion;

    public ChangeLog(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing saved yet gives an empty string, so a fresh install counts as a first run unless
        // the version name is also empty.
        mLastVersion = mPreferences.getString(VERSION_KEY, "");
        try {
            mThisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info the version is empty, and firstRun is then false only while
            // nothing has been saved.
            mThisVersion = "";
        }
    }

    public boolean firstRun() {
        return !mLastVersion.equals(mThisVersion);
    }

    public AlertDialog getLogDialog() {
        AlertDialog dialog = getDialog(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Saving on dismiss rather than on show keeps the log due until the user has
                // closed it once.
                mPreferences.edit().putString(VERSION_KEY, mThisVersion).commit();
            }
        });
        return dialog;
    }

    public AlertDialog getFullLogDialog() {
        return getDialog(true);
    }

    private AlertDialog getDialog(boolean full) {
        StringBuilder log = new StringBuilder();
        for (String line : new AssetStringLoader(mContext).loadStringFromAsset(R.raw.changelog).split("\n")) {
            // The versions seen before are left out unless the whole log is asked for.
            if (!full && line.startsWith("$ ") && line.substring(2).trim().equals(mLastVersion)) {
                break;
            }
            // Headers lose their "$ " marker, so "$ 1.0" shows as "1.0". The trim on the message
            // drops the trailing newline.
            log.append(line.startsWith("$ ") ? line.substring(2) : line).append('\n');
        }
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.changelog_title)
                .setMessage(log.toString().trim())
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}

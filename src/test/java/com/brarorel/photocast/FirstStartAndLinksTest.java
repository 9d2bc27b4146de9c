/*
 * Robolectric tests of what the main activity shows apart from the galleries. They cover the
 * drawer links to a social page and to the store listing, the two information sheets, the
 * first-start tutorial and privacy dialog, the changelog after an update, and the settings screen.
 * Each test starts its own activity over a device with one photo. A plain ActivityController is
 * used where first-start state matters. Links are checked by reading the data of the next intent
 * the activity started, with installed packages and resolve infos shaped through Robolectric
 * shadows.
 */
package com.brarorel.photocast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartAndLinksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        TestHost.photo(new File(folder.getRoot(), "Berlin"), "a.jpg", 0xCC3333, "2020:01:03 10:00:00", false);
        TestHost.device(folder.getRoot(), true);
    }

    private void clickDrawerItem(int identifier) {
        // Calls the drawer's click listener directly with the item for that identifier, as a tap
        // on it would.
        activity.result.getOnDrawerItemClickListener().onItemClick(null, identifier, activity.result.getDrawerItem(identifier));
    }

    private Uri opened() {
        // Robolectric removes the intent it returns, so each check reads the intent of the click
        // just made.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    private void installFacebook(int versionCode) {
        // Installs a package under the package name the test checks against, with the given
        // version code.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
    }

    @Test
    public void likeUsAndRateAppOpenTheRightAddress() throws Exception {
        activity = TestHost.start(1).get();
        // With no such package installed, item 4 opens the page's web address.
        clickDrawerItem(4);
        assertEquals(Uri.parse(MainActivity.FACEBOOK_URL), opened());
        // Code 3002849 yields the page URI and 3002850 the facewebmodal form, so the app's switch
        // lies between these two codes.
        installFacebook(3002849);
        clickDrawerItem(4);
        assertEquals(Uri.parse("fb://page/" + MainActivity.FACEBOOK_PAGE_ID), opened());
        installFacebook(3002850);
        clickDrawerItem(4);
        assertEquals(Uri.parse("fb://facewebmodal/f?href=" + MainActivity.FACEBOOK_URL), opened());

        clickDrawerItem(5);
        assertEquals(Uri.parse("market://details?id=com.brarorel.photocast"), opened());
        Uri store = Uri.parse("http://play.google.com/store/apps/details?id=com.brarorel.photocast");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), browser);
        // With activity checking on, an intent that nothing resolves fails to start. The market
        // intent then fails, and item 5 falls back to the web store address that the browser
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickDrawerItem(5);
        assertEquals(store, opened());
    }

    @Test
    public void dataSecurityAndAboutSheetsOpenAndClose() throws Exception {
        activity = TestHost.start(1).get();
        // Pairs of drawer item and close button: 6 with btnCloseData, and 7 with btnCloseConnect.
        int[][] sheets = {{6, R.id.btnCloseData}, {7, R.id.btnCloseConnect}};
        for (int[] sheet : sheets) {
            clickDrawerItem(sheet[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(sheet[1]).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    private TapTargetView tutorial() {
        // The tutorial view is looked for among the direct children of the decor view, and null
        // means no tutorial is showing.
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) window.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A down and an up event at the same point and time make one tap.
     */
    private void tap(TapTargetView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void firstStartOpensTheDrawerAndShowsTheTutorialThenThePrivacyDialog() throws Exception {
        // A plain setup with nothing preset, so the activity goes through its first start.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        activity = first.get();
        TestHost.settle();
        assertTrue(activity.result.isDrawerOpen());
        String[] titles = {activity.getString(R.string.taptarget_drawer_title), activity.getString(R.string.taptarget_cloud_title)};
        for (int id = 1; id <= 2; id++) {
            TapTargetView target = tutorial();
            assertEquals(id, target.target.id());
            assertEquals(titles[id - 1], target.target.title);
            // A tap in the far corner, outside the target, must leave the same step showing, and a
            // tap on the target's center moves on to the next step.
            tap(target, target.getWidth() - 1, target.getHeight() - 1);
            assertSame(target, tutorial());
            tap(target, target.getTargetBounds().exactCenterX(), target.getTargetBounds().exactCenterY());
        }
        // After both targets the tutorial is gone and the privacy dialog is showing.
        assertNull(tutorial());
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.privacy_title), shadowOf(privacy).getMessage().toString());
        // The negative button closes the privacy dialog, and the data sheet then shows.
        privacy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
        assertFalse(privacy.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseData).isShown());
        first.pause();

        // A second start does not show the tutorial again.
        activity = TestHost.start(1).get();
        assertNull(tutorial());
    }

    @Test
    public void aStartAfterAnUpdateShowsWhatChangedOnceAndTheMenuShowsTheWholeLog() throws Exception {
        // The tutorial state is preset, and a saved changelogVersion of 0.9 differs from the
        // installed version, so ChangeLog.firstRun is true and the short log is shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putInt("tapsequence", 1).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("changelogVersion", "0.9").commit();
        ActivityController<MainActivity> updated = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog changes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String log = shadowOf(changes).getMessage().toString();
        // The short log stops at the "$ 0.9" header, so it starts with 1.0 and holds nothing of
        // 0.9.
        assertTrue(log.startsWith("1.0\n"));
        assertFalse(log.contains("0.9"));
        updated.pause().resume();
        // Pausing and resuming must not build a second changelog dialog.
        assertSame(changes, ShadowAlertDialog.getLatestDialog());
        // Dismissing saves the current version, so the next start builds no changelog and the
        // latest dialog stays the same object.
        changes.dismiss();
        TestHost.settle();
        updated.pause();

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(changes, ShadowAlertDialog.getLatestDialog());
        TestHost.clickMenuItem(again.get(), R.id.changelog_item);
        String full = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // The full log repeats the short one at its start and goes on into the 0.9 section.
        assertTrue(full.startsWith(log) && full.contains("\n0.9\n"));
        again.pause();
    }

    @Test
    public void settingsAreReachedFromTheMenuAndKeptInTheFormsTheAppParses() throws Exception {
        activity = TestHost.start(1).get();
        TestHost.clickMenuItem(activity, R.id.settings_item);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        int[] keys = {R.string.pref_img_quality_key, R.string.pref_img_size_key, R.string.pref_sort_key};
        for (int key : keys) {
            ((ListPreference) screen.findPreference(screen.getString(key))).setValueIndex(2 - (key == R.string.pref_sort_key ? 1 : 0));
        }
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
        // Values are stored as strings that must parse: quality 95 as an int, size 1.5 as a float,
        // and the sort order as ORDER BY text.
        assertEquals(95, (int) Integer.valueOf(preferences.getString(screen.getString(R.string.pref_img_quality_key), null)));
        assertEquals(1.5f, Float.valueOf(preferences.getString(screen.getString(R.string.pref_img_size_key), null)), 0f);
        assertEquals("bucket_display_name ASC", preferences.getString(screen.getString(R.string.pref_sort_key), null));
    }
}

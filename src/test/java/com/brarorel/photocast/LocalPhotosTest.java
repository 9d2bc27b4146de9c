/*
 * Robolectric tests of browsing the phone's own photos: the folder grid, the storage permission
 * request, the empty view, opening a folder, sorting, the geo view's badges, swipe to refresh and
 * rotation. Before each test four JPEGs are written under a temporary folder, three in Berlin and
 * one in Paris. Each test then points the device at a root with TestHost.device and starts
 * MainActivity with TestHost.start, waiting for a given number of folder cells. It then drives the
 * activity through its views, menus and callbacks, and checks the fragment's two grids, the
 * toolbar and the shadows of the activity and its dialogs.
 */
package com.brarorel.photocast;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotosTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept in a field so that a test can add a photo to Berlin after the first scan has run.
     */
    private File berlin;

    @Before
    public void photos() throws Exception {
        berlin = new File(folder.getRoot(), "Berlin");
        // The dates make the name and date orders differ: by name a, b, c; by date, newest first,
        // a (3 January), c (2 January), b (1 January). Only b and c carry GPS, so two of Berlin's
        // photos have a location.
        TestHost.photo(berlin, "b.jpg", 0xCC3333, "2020:01:01 10:00:00", true);
        TestHost.photo(berlin, "a.jpg", 0x33AA55, "2020:01:03 10:00:00", false);
        TestHost.photo(berlin, "c.jpg", 0x3355CC, "2020:01:02 10:00:00", true);
        // Paris's only photo is from 2019, older than any of Berlin's, so with the newest-first
        // folder order Berlin sits at position 0 in the tests that open it.
        TestHost.photo(new File(folder.getRoot(), "Paris"), "d.jpg", 0xEEEE33, "2019:05:01 10:00:00", false);
    }

    /**
     * Display names in the adapter's order, which is the current sort order; they are read from
     * the items rather than the cells.
     */
    private static List<String> names(GridView photos) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            names.add(((ImageMeta) photos.getAdapter().getItem(i)).displayName);
        }
        return names;
    }

    @Test
    public void folderCoverIsItsFirstPhotoLoadedFromTheMediaStore() throws Exception {
        TestHost.device(folder.getRoot(), true);
        MainActivity activity = TestHost.start(2).get();
        // Child 0 is Berlin's cell; its cover view is polled until the loaded photo replaces the
        // placeholder.
        final SquareImageView cover = (SquareImageView) TestHost.fragment(activity).folderGridView.getChildAt(0)
                .findViewById(R.id.folderimage);
        // The placeholder is 32 pixels wide; the photo is 64.
        assertTrue(TestHost.idleUntil(() -> cover.getDrawable().getIntrinsicWidth() == 64));
    }

    @Test
    public void withoutPermissionTheAppAsksAndScansOnceGranted() throws Exception {
        TestHost.device(folder.getRoot(), false);
        // Without the permission no folder is shown, so start(0)'s wait for zero cells is met at
        // once.
        ActivityController<MainActivity> controller = TestHost.start(0);
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must name the storage permission and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // The grant is recorded on the application before the result is delivered, as the system
        // does, so that a permission check made while handling the result answers granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        final GridView folders = TestHost.fragment(activity).folderGridView;
        // Both folders appear once the scan that follows the grant has run.
        assertTrue(TestHost.idleUntil(() -> folders.getChildCount() == 2));
    }

    @Test
    public void deniedWithRationaleExplainsAndRetryAsksAgain() throws Exception {
        TestHost.device(folder.getRoot(), false);
        MainActivity activity = TestHost.start(0).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The rationale flag is set before the denial is delivered, so that the app handles the
        // denial as one to be explained.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_explanation_storage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // A new request object shows that the retry asked again; assertNotSame compares identity,
        // not content.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void noPhotosShowsTheEmptyView() throws Exception {
        // An empty subfolder is the root, so the scan finds no photo.
        TestHost.device(folder.newFolder("empty"), true);
        MainActivity activity = TestHost.start(0).get();
        // start(0) is satisfied at once here, so settle is what lets the scan finish before the
        // views are checked.
        TestHost.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noGalleryImagesContainer).getVisibility());
        assertEquals(View.GONE, TestHost.fragment(activity).folderGridView.getVisibility());
        assertEquals(View.GONE, TestHost.fragment(activity).gridView.getVisibility());
    }

    @Test
    public void folderOpensToItsPhotosAndBackLeadsOut() throws Exception {
        TestHost.device(folder.getRoot(), true);
        MainActivity activity = TestHost.start(2).get();
        // Opens Berlin, the first folder, and waits until each of its photos has a cell.
        GridView photos = TestHost.open(activity, 0);

        // Three cells for Berlin's three photos; the Paris photo is not among them.
        assertEquals(3, photos.getChildCount());
        assertEquals("Berlin", ((TextView) activity.findViewById(R.id.textSpinnerName)).getText().toString());
        // Inside a folder the drawer indicator is off, and the toolbar offers sort and slideshow.
        assertFalse(activity.result.getActionBarDrawerToggle().isDrawerIndicatorEnabled());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_item_sort).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.slideshow_item).isVisible());

        // The first back leaves the folder for the folder grid and restores the title, the drawer
        // indicator and the menu, while the activity keeps running.
        activity.onBackPressed();
        TestHost.settle();
        assertEquals(View.VISIBLE, TestHost.fragment(activity).folderGridView.getVisibility());
        assertTrue(activity.result.getActionBarDrawerToggle().isDrawerIndicatorEnabled());
        assertEquals(activity.getString(R.string.drawer_local), ((TextView) activity.findViewById(R.id.textSpinnerName)).getText().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.slideshow_item).isVisible());
        assertFalse(activity.isFinishing());
        // A back from the folder grid finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachSortChoiceReordersThePhotosSetsTheIconAndIsKept() throws Exception {
        TestHost.device(folder.getRoot(), true);
        MainActivity activity = TestHost.start(2).get();
        GridView photos = TestHost.open(activity, 0);
        // The default sort is by date, newest first.
        assertEquals(Arrays.asList("a.jpg", "c.jpg", "b.jpg"), names(photos));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        // Expected orders for choices 0 to 4 of the sort dialog: Z to A gives c, b, a; A to Z
        // gives a, b, c; newest first gives a, c, b; oldest first gives b, c, a. Random has no
        // fixed order, so null marks that only the set of names is checked.
        List<List<String>> orders = Arrays.asList(Arrays.asList("c.jpg", "b.jpg", "a.jpg"), Arrays.asList("a.jpg", "b.jpg", "c.jpg"),
                Arrays.asList("a.jpg", "c.jpg", "b.jpg"), Arrays.asList("b.jpg", "c.jpg", "a.jpg"), null);
        List<FontAwesome.Icon> icons = Arrays.asList(FontAwesome.Icon.faw_sort_alpha_down, FontAwesome.Icon.faw_sort_alpha_up,
                FontAwesome.Icon.faw_sort_amount_down, FontAwesome.Icon.faw_sort_amount_up, FontAwesome.Icon.faw_random);
        String[] labels = {"Name, Z to A", "Name, A to Z", "Date, newest first", "Date, oldest first", "Random"};
        // Each pass opens the dialog afresh, checks the label at index which, picks it, and checks
        // the new order and the sort item's icon.
        for (int which = 0; which < 5; which++) {
            TestHost.clickMenuItem(activity, R.id.menu_item_sort);
            ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
            assertEquals(labels[which], choices.getAdapter().getItem(which).toString());
            // Position and id are both which, the same index as the label checked just above.
            choices.performItemClick(choices.getChildAt(which), which, which);
            if (orders.get(which) != null) {
                assertEquals(orders.get(which), names(photos));
            } else {
                assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")), new HashSet<>(names(photos)));
            }
            assertEquals(icons.get(which), ((IconicsDrawable) toolbar.getMenu().findItem(R.id.menu_item_sort).getIcon()).getIcon());
        }
        // A to Z is chosen last, so a newly started activity must show its icon rather than the
        // random icon left by the loop's last pass.
        TestHost.clickMenuItem(activity, R.id.menu_item_sort);
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);

        MainActivity next = TestHost.start(2).get();
        Toolbar nextToolbar = (Toolbar) next.findViewById(R.id.my_toolbar);
        assertEquals(FontAwesome.Icon.faw_sort_alpha_up, ((IconicsDrawable) nextToolbar.getMenu().findItem(R.id.menu_item_sort).getIcon()).getIcon());
    }

    /**
     * Counts the cells whose location badge is visible and fails if a badge shows on a photo
     * without a latitude. Child i is paired with adapter item i, which holds because open waited
     * until every item had a cell.
     */
    private static int badges(GridView photos) {
        int shown = 0;
        for (int i = 0; i < photos.getChildCount(); i++) {
            // The badge is reached through tags: the cell's tag is a view, and that view's tag is
            // the badge.
            View badge = (View) ((View) ((ViewGroup) photos.getChildAt(i)).getTag()).getTag();
            boolean located = ((ImageMeta) photos.getAdapter().getItem(i)).latitude != null;
            if (badge.getVisibility() == View.VISIBLE) {
                assertTrue(located);
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void geoViewBadgesThePhotosWithALocationOnly() throws Exception {
        TestHost.device(folder.getRoot(), true);
        MainActivity activity = TestHost.start(2).get();
        final GridView photos = TestHost.open(activity, 0);
        assertEquals(0, badges(photos));

        // Navigation item 3 switches to the geo view, where b and c, the two photos with GPS, get
        // badges.
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        assertTrue(TestHost.idleUntil(() -> badges(photos) == 2));
        // The current view mode is held by the application object and read through
        // getmCurrentViewMode.
        assertEquals("geoView", ((PhotoCastApp) activity.getApplication()).getmCurrentViewMode());

        // Navigation item 1 is the magazine view, which shows no badges.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        assertTrue(TestHost.idleUntil(() -> badges(photos) == 0));
        assertEquals("magazineView", ((PhotoCastApp) activity.getApplication()).getmCurrentViewMode());
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        TestHost.settle();
    }

    @Test
    public void swipeRefreshRescansTheDevice() throws Exception {
        TestHost.device(folder.getRoot(), true);
        MainActivity activity = TestHost.start(2).get();
        final GridView folders = TestHost.fragment(activity).folderGridView;
        // e.jpg is written after the first scan, so only a rescan can count it; dated 2018, it
        // leaves Berlin's newest photo unchanged and Berlin at position 0.
        TestHost.photo(berlin, "e.jpg", 0x777777, "2018:01:01 10:00:00", false);

        TestHost.swipeToRefresh(activity);
        // Berlin had three photos, so "4 items" means the refresh rescanned the device.
        assertTrue(TestHost.idleUntil(() -> "4 items".equals(
                ((TextView) folders.getChildAt(0).findViewById(R.id.folderItemTextViewCount)).getText().toString())));
    }

    @Test
    public void rotationResizesTheLogoAndRefitsBothGrids() throws Exception {
        TestHost.device(folder.getRoot(), true);
        ActivityController<MainActivity> controller = TestHost.start(2);
        MainActivity activity = controller.get();
        final GridView folders = TestHost.fragment(activity).folderGridView;
        final int portraitColumns = folders.getNumColumns();

        // "+land" adds landscape to the current qualifiers, and configurationChange delivers the
        // new configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same activity object means the change was handled in place rather than by recreating
        // the activity.
        assertTrue(activity == controller.get());
        float density = activity.getResources().getDisplayMetrics().density;
        // The logo height is 120 dp in pixels, rounded: at density 2.0 that is (int) (240 + 0.5) =
        // 240.
        assertEquals((int) (density * 120 + 0.5f), activity.findViewById(R.id.logo).getLayoutParams().height);
        // The wider landscape screen fits more folder columns.
        assertTrue(TestHost.idleUntil(() -> folders.getNumColumns() > portraitColumns));
        // Both grids are refitted to the same column width.
        assertEquals(folders.getRequestedColumnWidth(), TestHost.fragment(activity).gridView.getRequestedColumnWidth());
    }
}

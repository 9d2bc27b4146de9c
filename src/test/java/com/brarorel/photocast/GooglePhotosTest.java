/*
 * Robolectric tests of the cloud album source. A local AlbumServer serves folders of test photos
 * as albums, its address is stored under PicasaScanner.API_PREFIX_KEY, and one account of type
 * com.google is added to the shadow account manager. Signing in goes through drawer selection 2,
 * the GET_ACCOUNTS permission and the account chooser. The tests then wait until both the folder
 * grid and the SQLite cache table reach the expected counts. They cover feed order, showing the
 * cache before a fresh load, falling back to the phone on denial or cancel, swipe refresh, an
 * album of over a thousand photos, and the remedies for auth exceptions.
 */
package com.brarorel.photocast;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.brarorel.photocast.googlephotos.PicasaScanner;
import com.brarorel.photocast.sqlitescanner.ImageMetaSqLiteHelper;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.picasaweb.AlbumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePhotosTest {
    private static final String EMAIL = "someone@example.com";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File alps;
    private AlbumServer server;
    private MainActivity activity;
    private GridView folders;

    /** The albums server holds Alps (three photos), one album of one photo and a Hangout album. */
    @Before
    public void start() throws Exception {
        // signIn expects the grid to list Alps alone, so the single-photo album and the Hangout
        // album must not appear as folders.
        File albums = folder.newFolder("albums");
        alps = new File(albums, "Alps");
        TestHost.photo(alps, "a.jpg", 0xCC3333, "2021:03:03 10:00:00", true);
        TestHost.photo(alps, "b.jpg", 0x33AA55, "2021:03:02 10:00:00", false);
        TestHost.photo(alps, "c.jpg", 0x3355CC, "2021:03:01 10:00:00", false);
        TestHost.photo(new File(albums, "Single"), "d.jpg", 0x777777, "2021:03:01 10:00:00", false);
        TestHost.photo(new File(albums, "Hangout: Chat"), "e.jpg", 0x777777, "2021:03:01 10:00:00", false);
        TestHost.photo(new File(albums, "Hangout: Chat"), "f.jpg", 0x777777, "2021:03:01 10:00:00", false);
        server = new AlbumServer(albums);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PicasaScanner.API_PREFIX_KEY, server.getAlbumsUrl()).commit();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));

        // An empty folder is given as the phone's storage.
        TestHost.device(folder.newFolder("phone"), true);
        activity = TestHost.start(0).get();
        folders = TestHost.fragment(activity).folderGridView;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Answers the account chooser that the app started last. */
    private void choose(int resultCode) {
        // Checks that the last activity started for result is the chooser that
        // newChooseAccountIntent builds for com.google accounts, then answers it with the test
        // account.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null).getComponent(), chooser.getComponent());
        shadowOf(activity).receiveResult(chooser, resultCode, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
    }

    private boolean shows(String... albums) {
        List<String> shown = new ArrayList<>();
        // Builds "name count" strings from the visible folder cells, so a match needs both texts
        // and exactly as many cells as names.
        for (int i = 0; i < folders.getChildCount(); i++) {
            shown.add(((TextView) folders.getChildAt(i).findViewById(R.id.folderItemTextView)).getText() + " "
                    + ((TextView) folders.getChildAt(i).findViewById(R.id.folderItemTextViewCount)).getText());
        }
        return shown.equals(Arrays.asList(albums));
    }

    private static long cachedRows() {
        try (SQLiteDatabase db = new ImageMetaSqLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()) {
            // Counts the rows in imagemetaentries stored for the test account.
            return DatabaseUtils.queryNumEntries(db, "imagemetaentries", "email=?", new String[]{EMAIL});
        }
    }

    private void signIn() throws Exception {
        // Selecting drawer item 2 asks for GET_ACCOUNTS. The test grants it and hands the grant to
        // the activity itself.
        activity.result.setSelection(2, true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        choose(Activity.RESULT_OK);
        // Both the grid and the cache must reach three photos before sign-in counts as done.
        assertTrue(TestHost.idleUntil(() -> shows("Alps 3 items") && cachedRows() == 3));
    }

    @Test
    public void chosenAccountShowsItsAlbumsInFeedOrderAndCachesThem() throws Exception {
        signIn();
        List<String> names = new ArrayList<>();
        for (ImageMeta photo : TestHost.fragment(activity).galleryFolderAdapter.getGalleryDataStore().getItem(0)) {
            names.add(photo.displayName);
        }
        // The photos are held in the order a, b, c.
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), names);
        final SquareImageView cover = (SquareImageView) folders.getChildAt(0).findViewById(R.id.folderimage);
        // The cover is filled later, so the test waits for its drawable to be 64 wide.
        assertTrue(TestHost.idleUntil(() -> cover.getDrawable().getIntrinsicWidth() == 64));
        assertEquals(3, TestHost.open(activity, 0).getChildCount());
    }

    @Test
    public void storedAccountShowsTheCacheAtOnceThenLoadsAfresh() throws Exception {
        signIn();
        ((PhotoCastApp) activity.getApplication()).dataStores.clear();
        TestHost.photo(alps, "g.jpg", 0x777777, "2021:03:01 10:00:00", false);

        activity.result.setSelection(2, true);
        // Before the chooser is answered, the grid already shows the 3 cached items.
        assertTrue(TestHost.idleUntil(() -> shows("Alps 3 items")));
        choose(Activity.RESULT_OK);
        // After the chooser, the fresh load shows 4 and brings the cache up to 4 rows.
        assertTrue(TestHost.idleUntil(() -> shows("Alps 4 items") && cachedRows() == 4));
    }

    @Test
    public void cancelledChooserAndDeniedPermissionGoBackToThePhone() throws Exception {
        activity.result.setSelection(2, true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With a rationale requested, a denial shows the explanation dialog, and its negative
        // button returns the drawer to selection 1, the phone.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_explanation_get_accounts), shadowOf(explanation).getMessage().toString());
        explanation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
        assertEquals(1, activity.result.getCurrentSelection());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.result.setSelection(2, true);
        // With the permission granted, selection 2 stays until the chooser is cancelled.
        assertEquals(2, activity.result.getCurrentSelection());
        choose(Activity.RESULT_CANCELED);
        assertEquals(1, activity.result.getCurrentSelection());
    }

    @Test
    public void swipeRefreshReloadsTheAlbumsAfresh() throws Exception {
        signIn();
        TestHost.photo(alps, "g.jpg", 0x777777, "2021:03:01 10:00:00", false);
        // The refresh reloads the albums with no second chooser.
        TestHost.swipeToRefresh(activity);
        assertTrue(TestHost.idleUntil(() -> shows("Alps 4 items") && cachedRows() == 4));
    }

    @Test
    public void albumOfMoreThanAThousandPhotosLandsWholeAndInOrder() throws Exception {
        // 1002 extra photos, p0000 to p1001, bring Alps to 1005 in all.
        for (int i = 0; i < 1002; i++) {
            Files.copy(new File(alps, "a.jpg").toPath(), new File(alps, String.format("p%04d.jpg", i)).toPath());
        }
        activity.result.setSelection(2, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // pickUserAccount is called directly after granting, so no permission result is passed to
        // the activity here.
        activity.pickUserAccount();
        choose(Activity.RESULT_OK);
        assertTrue(TestHost.idleUntil(() -> shows("Alps 1005 items") && cachedRows() == 1005));
        List<ImageMeta> photos = TestHost.fragment(activity).galleryFolderAdapter.getGalleryDataStore().getItem(0);
        for (int i = 0; i < 1002; i++) {
            // Offset 3 skips a.jpg, b.jpg and c.jpg at the front, and the extra photos must follow
            // in index order.
            assertEquals(String.format("p%04d.jpg", i), photos.get(i + 3).displayName);
        }
    }

    @Test
    public void authErrorsLeadToTheirRemedy() throws Exception {
        Intent recover = new Intent("recover");
        // A recoverable auth error starts its recovery intent with
        // REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR.
        activity.handleException(new UserRecoverableAuthException("consent", recover));
        TestHost.settle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(recover, started.intent);
        assertEquals(MainActivity.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, started.requestCode);

        // An availability error with status 2 shows a dialog whose message names that code.
        activity.handleException(new GooglePlayServicesAvailabilityException(2, "update", recover));
        TestHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Google Play services error 2", shadowOf((AlertDialog) dialog).getMessage().toString());
    }
}

/*
 * Runs the main screen for browsing photos from the device or from a Google account and sending
 * them to a cast receiver. It builds the toolbar, navigation drawer, view-mode spinner and options
 * menu around a gallery fragment, and forwards each user choice to that fragment or to the cast
 * channel. Picking the cloud drawer entry starts a chain: account permission, account picker,
 * stored email, token task, and finally the fragment loading the online gallery. A session
 * listener is registered in onResume and removed in onPause, and each started or resumed session
 * builds a fresh CastChannel for the spinner and image calls to use.
 */
package com.brarorel.photocast;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.IOException;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements ActionBar.OnNavigationListener {

    /**
     * Name of the preferences file that holds both the gallery sort order and the chosen cloud
     * account email.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_NAME_SORTING = "gallerySorting";
    /**
     * Also the radio button checked in the sort dialog when nothing has been stored yet, because
     * the dialog's item order matches these index values.
     */
    public static final int DEFAULT_SORTING = 2; // 0 = name asc, 1 = name desc, 2 = date asc, 3 = date desc, other = random
    /**
     * Key of the stored account email; while it is present, choosing the cloud drawer entry skips
     * the account picker and the token step.
     */
    private static final String PREFS_NAME_GCLOUDMAIL = "googleCloudEmail5";

    //Google Cloud related
    final static int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1003;
    /**
     * Request code for the AccountPicker activity, matched in onActivityResult.
     */
    final static int REQUEST_CODE_PICK_ACCOUNT = 1000;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to decide which flow resumes
     * after the user answers.
     */
    public static final int REQUEST_PERMISSION_ACCOUNTS = 1001;
    public static final int REQUEST_PERMISSION_STORAGE = 1002;

    /**
     * The gallery fragment that nearly every action on this screen is delegated to; it comes from
     * the layout rather than being created here.
     */
    private GridviewFragment mGridviewFragment;
    /**
     * Account whose token is requested; it keeps the first match found by doAuthFlowWithEmail and
     * is read later by loadGallery.
     */
    private Account googleCloudAccount;
    /**
     * OAuth scope string handed to GetAuthTokenTask together with the account.
     */
    String SCOPE = "oauth2:https://picasaweb.google.com/data/";
    private FragmentManager fragmentManager;
    private TextView mSearchForChromecast;
    private TextView mConnectChromecast;
    private RelativeLayout mConnectScreen;
    private SessionManager mSessionManager;
    private MediaRouteButton mMediaRouteButton;
    private ProgressBar mMediaRouteProgressBar;
    /**
     * Null until a cast session starts or resumes, so every call through it is guarded by a null
     * check.
     */
    private CastChannel castChannel;
    private PhotoCastApp mApp;

    private ImageView mLogo;

    private ArrayAdapter<String> mSpinnerAdapter;
    /**
     * Text shown in the closed spinner in place of the selected view name; it is changed through
     * setSpinnerTitle.
     */
    private String mSpinnerHeader = "PhotoCast";

    /**
     * Spinner position from the previous selection, used to run mode changes only on a real switch
     * and to leave geo mode when moving away from position 3.
     */
    private int mActionBarlastItem = 0;
    /**
     * Static so the chosen view mode survives recreation of the activity within the same process;
     * showSpinner reapplies it.
     */
    private static int mSelectedNavigationItem;

    private Toolbar toolbar;
    private ActionBar mActionBar;
    private MenuItem sortMenuItem;
    /**
     * Guards against the first-run changelog appearing more than once, since showChangelog runs on
     * every resume.
     */
    private boolean mChangelogShown = false;
    /**
     * The navigation drawer; it is also read by the navigation listener and by the permission and
     * account callbacks that reset the selection.
     */
    public Drawer result;
    private AccountHeader headerResult;

    public static String FACEBOOK_URL = "https://www.facebook.com/photocastchromecast";
    public static String FACEBOOK_PAGE_ID = "Photocast for Chromecast";

    /**
     * A single listener instance, so the same object that onResume adds is the one that onPause
     * removes.
     */
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();

    /**
     * Set to true only when the tap-target tutorial is started.
     */
    public Boolean tutorial = false;
    private TapTargetSequence sequence;

    protected Dialog mDataSplashDialog;
    protected Dialog mAboutSplashDialog;


    /**
     * Order matters here: the window feature must be requested before any content is set, the
     * drawer needs the toolbar, and hideGallery needs the action bar from initSpinner, the drawer
     * and the connect screen, which is why it runs after all of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        mApp = (PhotoCastApp) this.getApplicationContext();

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        initMaterialDrawer();


        mLogo = (ImageView) findViewById(R.id.logo);

        // Logo height in pixels is density times a fixed dp height, rounded by adding 0.5 before
        // truncation; at density 2.0 in portrait that gives (int)(2.0*270+0.5)=540, and on a
        // tablet the doubled density gives 1080.
        float density = getBaseContext().getResources().getDisplayMetrics().density;
        if (getResources().getBoolean(R.bool.isTablet)) {
            density *= 2;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLogo.getLayoutParams().height = (int) (density * 270 + 0.5f);
        } else {
            mLogo.getLayoutParams().height = (int) (density * 120 + 0.5f);
        }


        fragmentManager = getSupportFragmentManager();
        mGridviewFragment = (GridviewFragment) fragmentManager.findFragmentById(R.id.gridviewFragment);

        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        mMediaRouteProgressBar = (ProgressBar) findViewById(R.id.media_route_progressBar);
        mMediaRouteProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);

        mSearchForChromecast = (TextView) findViewById(R.id.starttext);
        mConnectChromecast = (TextView) findViewById(R.id.connecttext);

        mConnectScreen = (RelativeLayout) findViewById(R.id.connect_screen);

        initSpinner();
        // Runs before the Play services check, so the gallery, spinner and possibly the tutorial
        // are already set up even when casting ends up unavailable.
        hideGallery();

        /**
         * Check that Google Play services is available
         */
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // This local result is the Play services status code and shadows the drawer field of the
        // same name for the rest of onCreate.
        if (result == ConnectionResult.SUCCESS) {
            // Only this branch sets mSessionManager; for any other status it stays null and every
            // cast-related method quietly does nothing.
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        } else if (result == ConnectionResult.SERVICE_MISSING
                || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || result == ConnectionResult.SERVICE_DISABLED) {
            // Prompt user to update Google Play services
            GooglePlayServicesUtil.getErrorDialog(result, this,
                    1,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the update dialog closes the activity, because the screen
                            // cannot cast without Play services.
                            finish();
                        }
                    })
                    .show();
        }

    }

    /**
     * True only when a session manager exists and its current cast session is both present and
     * connected; a missing manager or session gives false.
     */
    public boolean isCastConnected() {
        if ((mSessionManager != null)
                && ((mSessionManager.getCurrentCastSession() != null)
                && (mSessionManager.getCurrentCastSession().isConnected()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing until a session has created castChannel, so images chosen before connecting are
     * not sent.
     */
    public void showCastImage(String id, boolean sendVideo) {
        if (castChannel != null) {
            castChannel.showImage(id, sendVideo);
        }
    }

    /**
     * Reads a static map held by CastChannel, so it works even when no channel exists yet.
     */
    public HashMap<String, ImageMeta> getCastImageList() {
        return CastChannel.imageList;
    }

    public void switchCastViewMode(String viewMode) {
        if (castChannel != null) {
            castChannel.switchMode(viewMode);
        }
    }

    @Override
    protected void onResume() {
        // The listener is only attached when Play services gave a session manager, and it is
        // attached before super.onResume so session events arriving during resume are seen.
        if (mSessionManager != null) {
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }

        super.onResume();
        // Called on every resume; the mChangelogShown flag keeps the first-run dialog from
        // repeating.
        showChangelog();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mSessionManager != null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }

    }

    /**
     * Builds the header and drawer once; the click listener below routes the local and cloud
     * entries to the gallery fragment and the remaining entries to link and dialog actions.
     */
    private void initMaterialDrawer() {
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(false)
                .withHeaderBackground(R.drawable.header)
                .withProfileImagesVisible(false)
                .build();

        // Create Drawer
        PrimaryDrawerItem drawerItem_local = new PrimaryDrawerItem().withIdentifier(1).withName(R.string.drawer_local).withIcon(GoogleMaterial.Icon.gmd_phone_android);

        // Identifiers run 1, 2, then 4 to 7, and the click switch below tests the same numbers as
        // positions, with the divider sitting between the cloud and Facebook items.
        PrimaryDrawerItem drawerItem_cloud = new PrimaryDrawerItem().withIdentifier(2).withName(R.string.drawer_cloud).withIcon(GoogleMaterial.Icon.gmd_cloud).withBadge("NEW").withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700));

        // The lower entries are not selectable, so tapping them runs an action without moving the
        // highlighted source.
        SecondaryDrawerItem drawerItem_facebook = new SecondaryDrawerItem().withIdentifier(4).withName(R.string.menuLikeUs).withIcon(FontAwesome.Icon.faw_facebook).withSelectable(false);
        SecondaryDrawerItem drawerItem_store = new SecondaryDrawerItem().withIdentifier(5).withName(R.string.menuRateApp).withIcon(GoogleMaterial.Icon.gmd_star).withSelectable(false);
        SecondaryDrawerItem drawerItem_datasecurity = new SecondaryDrawerItem().withIdentifier(6).withName(R.string.menuDatasecurity).withIcon(GoogleMaterial.Icon.gmd_lock).withSelectable(false);
        SecondaryDrawerItem drawerItem_info = new SecondaryDrawerItem().withIdentifier(7).withName(R.string.menuCredits).withIcon(GoogleMaterial.Icon.gmd_account_circle).withSelectable(false);

        result = new DrawerBuilder()
                .withAccountHeader(headerResult)
                .withActivity(this)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(true)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        drawerItem_local,
                        drawerItem_cloud,
                        new DividerDrawerItem(),
                        drawerItem_facebook,
                        drawerItem_store,
                        drawerItem_datasecurity,
                        drawerItem_info
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // The switch goes by position, not identifier; the cases 1, 2 and 4 to 7
                        // match the numbers given to the items, and a position with no case falls
                        // through to returning false.
                        switch (position) {
                            case 1:
                                // Returning false lets the drawer carry out its default handling
                                // of the click after the source has been changed.
                                mGridviewFragment.setMediaStoreAsSource();
                                return false;
                            case 2:
                                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                                String userEmail = settings.getString(PREFS_NAME_GCLOUDMAIL, null);

                                // A stored email goes straight to the cached online gallery
                                // without asking for a token; otherwise the full account flow
                                // starts in pickUserAccount.
                                if (userEmail != null) {
                                    //Go straight to gallery
                                    mGridviewFragment.setCacheForGooglePhotosAsSource(userEmail);
                                } else {
                                    // Ask for account
                                    pickUserAccount();
                                }
                                return false;
                            case 4:
                                onFacebookButton();
                                break;
                            case 5:
                                onStoreButton();
                                break;
                            case 6:
                                onDatasecurityButton();
                                break;
                            case 7:
                                onAboutButton();
                                break;
                        }
                        return false;
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View clickedView) {
                        //if the back arrow is shown, handle it as a back press and consume the event
                        if (!result.getActionBarDrawerToggle().isDrawerIndicatorEnabled()) {
                            onBackPressed();
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .build();
    }

    /**
     * Entry point of the account flow and the place it restarts from after a permission grant, a
     * retry, or a recovered auth error.
     */
    public void pickUserAccount() {
        // Check permission for reading accounts
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.GET_ACCOUNTS);

        // If permission was not granted, request it. Once the user grants
        // the permission, the method will continue normally.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.GET_ACCOUNTS},
                    REQUEST_PERMISSION_ACCOUNTS);

        } else {
            // Limits the picker to Google accounts; with alwaysPromptForAccount false and no
            // preselected account, the chosen account name arrives in onActivityResult under
            // REQUEST_CODE_PICK_ACCOUNT.
            String[] accountTypes = new String[]{"com.google"};
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    accountTypes, false, null, null, null, null);
            startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only the first entry of grantResults is read, since each request here asks for a single
        // permission.
        switch (requestCode) {
            case REQUEST_PERMISSION_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    pickUserAccount();
                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.GET_ACCOUNTS)) {

                        // Shown only when the system still allows a rationale; if the user has
                        // refused for good, nothing is shown and the flow simply stops.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_explanation_hint)
                                .setMessage(R.string.permission_explanation_get_accounts)
                                .setPositiveButton(R.string.permission_explanation_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pickUserAccount();
                                    }
                                })
                                .setNegativeButton(R.string.permission_explanation_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling moves the drawer selection back to the local
                                        // entry so it no longer points at the cloud source.
                                        result.setSelection(1);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
                break;
            }

            case REQUEST_PERMISSION_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    mGridviewFragment.setMediaStoreAsSource();
                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_explanation_hint)
                                .setMessage(R.string.permission_explanation_storage)
                                .setPositiveButton(R.string.permission_explanation_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mGridviewFragment.setMediaStoreAsSource();
                                    }
                                })
                                .setNegativeButton(R.string.permission_explanation_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK || resultCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
                String userEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                //get shared preferences
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREFS_NAME_GCLOUDMAIL, userEmail);
                editor.commit();

                doAuthFlowWithEmail(userEmail);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled picker sends the drawer selection back to local media.
                result.setSelection(1);
            }
        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            if (resultCode == RESULT_OK) {
                // Receiving a result that follows a GoogleAuthException, try auth again
                pickUserAccount();
            } else {
                result.setSelection(1);
                //Since the authentication is canceled let's switch back to local media
                mGridviewFragment.setMediaStoreAsSource();
            }
        }
    }

    /**
     * Finds the Account object whose name equals the stored email and starts the token request for
     * it, making the header show that profile by its index in the account list.
     */
    private void doAuthFlowWithEmail(String userEmail) {
        AccountManager accountManager = AccountManager.get(this);

        Account[] list = null;
        try {
            // Without the accounts permission this call can throw SecurityException; the list then
            // stays null and the loop is skipped.
            list = accountManager.getAccountsByType("com.google");
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        int index = 0;
        if (list != null) {
            // Every matching account triggers a token request; index counts all accounts, so the
            // second account in the list becomes profile 1.
            for (Account account : list) {
                if (account.name.equals(userEmail)) {
                    googleCloudAccount = account;
                    getAuthToken();
                    headerResult.setActiveProfile(index);
                }
                index++;
            }
        }

        // Because the field keeps any account found earlier, the picker only reopens when no
        // account has been matched in this activity instance.
        if (googleCloudAccount == null) {
            pickUserAccount();
        }

    }

    /**
     * Clears the grid before the background token task starts, so the old gallery is not left on
     * screen while the token is fetched.
     */
    private void getAuthToken() {
        if (googleCloudAccount == null) {
            pickUserAccount();
        } else {
            mGridviewFragment.clearGrid();
            new GetAuthTokenTask(MainActivity.this, googleCloudAccount, SCOPE).execute();
        }
    }

    /**
     * Reads googleCloudAccount.name, so it may only run once an account has been chosen and a
     * token obtained for it.
     */
    public void loadGallery(String token) {
        mGridviewFragment.setGooglePhotosAsSource(token, googleCloudAccount.name);
    }

    public void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Both handled cases lead back into onActivityResult under the recovery request
                // code; any other exception type is ignored here.
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            MainActivity.this,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });

    }

    /**
     * The spinner holds four views whose positions 0 to 3 match the stack, magazine, fullscreen
     * and geo branches in onNavigationItemSelected.
     */
    private void initSpinner() {
        // use an array adapter to fill the spinner
        String[] viewNames = {
                getString(R.string.view_stack),
                getString(R.string.view_magazine),
                getString(R.string.view_fullscreen),
                getString(R.string.view_geo)
        };
        mActionBar = getSupportActionBar();
        mActionBar.setElevation(0f);
        // Only the closed spinner row is overridden: when its root is a RelativeLayout its title
        // is replaced by mSpinnerHeader, while the dropdown rows keep the plain view names.
        mSpinnerAdapter = new ArrayAdapter<String>(mActionBar.getThemedContext(), R.layout.actionbar_spinner, R.id.text1, viewNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof RelativeLayout) {
                    TextView title = (TextView) view.findViewById(R.id.textSpinnerName);
                    title.setText(mSpinnerHeader);
                }
                return view;
            }
        };
        mSpinnerAdapter.setDropDownViewResource(R.layout.actionbar_spinner_dropdown);
        // enable the task bar and navigation
        mActionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
    }

    /**
     * List navigation replaces the toolbar title with the spinner, and the stored static position
     * is reapplied so a recreated activity shows the previous view mode.
     */
    private void showSpinner() {
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        mActionBar.setSelectedNavigationItem(mSelectedNavigationItem);
    }

    private void hideSpinner() {
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * notifyDataSetChanged makes the adapter rebuild the closed row, which is where getView puts
     * the new header text.
     */
    public void setSpinnerTitle(String title) {
        mSpinnerHeader = title;
        mSpinnerAdapter.notifyDataSetChanged();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu resource for this activity
        getMenuInflater().inflate(R.menu.main, menu);

        // The sort item is kept in a field so updateSortIcon can change its icon later, after the
        // sort dialog stores a new order.
        sortMenuItem = menu.findItem(R.id.menu_item_sort);
        updateSortIcon();

        // Wires the cast button in the menu to the cast framework's device chooser.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        // Show slide show button if gallery is enabled
        MenuItem slideshowItem = menu.findItem(R.id.slideshow_item);
        MenuItem sortItem = menu.findItem(R.id.menu_item_sort);
        // A running slideshow shows the pause icon and leaves the sort item as the menu resource
        // defines it; a visible grid shows play and sort; anything else hides both.
        if (mGridviewFragment.isSlideshowRunning()) {
            slideshowItem.setIcon(R.drawable.ic_action_pause);
            slideshowItem.setVisible(true);
        } else if (mGridviewFragment.gridView.getVisibility() == View.VISIBLE) {
            slideshowItem.setIcon(R.drawable.ic_action_play);
            slideshowItem.setVisible(true);
            sortItem.setVisible(true);
        } else {
            slideshowItem.setVisible(false);
            sortItem.setVisible(false);
        }

        return true;
    }


    /**
     * Returns true for every handled item; unknown items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_sort:
                onSortButton();
                break;
            case R.id.slideshow_item:
                onSlideshowButton();
                break;
            case R.id.settings_item:
                onSettingsButton();
                break;
            case R.id.changelog_item:
                showFullChangelog();
                break;
            // The toolbar home button is routed through the same back handling as the hardware
            // key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Picks the icon from the stored sort index; any stored value other than 0 to 3 shows the
     * random icon.
     */
    private void updateSortIcon() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int sorting = settings.getInt(PREFS_NAME_SORTING, DEFAULT_SORTING);

        switch (sorting) {
            case 0:
                // name asc
                sortMenuItem.setIcon(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_sort_alpha_down).actionBar().color(Color.WHITE));
                break;
            case 1:
                // name desc
                sortMenuItem.setIcon(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_sort_alpha_up).actionBar().color(Color.WHITE));
                break;
            case 2:
                // date asc
                sortMenuItem.setIcon(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_sort_amount_down).actionBar().color(Color.WHITE));
                break;
            case 3:
                // date desc
                sortMenuItem.setIcon(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_sort_amount_up).actionBar().color(Color.WHITE));
                break;
            default:
                // random
                sortMenuItem.setIcon(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_random).actionBar().color(Color.WHITE));
        }
    }

    private void onSortButton() {
        // Launch AlertDialog for settings
        AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
        // Set the dialog title
        sortBuilder.setTitle(R.string.sorting_title);

        // The order of these labels is the stored sort index, so the row the user taps is the
        // value saved, for example the fourth row saves 3.
        CharSequence[] array = {
                getResources().getString(R.string.sorting_name_up),
                getResources().getString(R.string.sorting_name_down),
                getResources().getString(R.string.sorting_date_up),
                getResources().getString(R.string.sorting_date_down),
                getResources().getString(R.string.sorting_random)};

        // Build AlertDialog
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        int sorting = settings.getInt(PREFS_NAME_SORTING, DEFAULT_SORTING);
        // The currently stored order is pre-checked, so opening and closing the dialog without a
        // tap changes nothing.
        sortBuilder.setSingleChoiceItems(
                array,
                sorting,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Store value to settings.
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        // Stored before updating the icon and sorting, because both read the order
                        // back from preferences.
                        editor.putInt(PREFS_NAME_SORTING, which);
                        editor.commit();

                        updateSortIcon();

                        // Change sort order
                        mGridviewFragment.galleryAdapter.sort();
                        dialog.dismiss();
                        mGridviewFragment.galleryAdapter.notifyDataSetChanged();
                    }
                }
        );


        // Set the action buttons
        sortBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //do nothing.
            }
        });
        AlertDialog alert = sortBuilder.create();
        alert.show();
    }

    /**
     * The same menu button stops a running slideshow or, when none runs, opens a dialog that is
     * given the fragment to start one.
     */
    private void onSlideshowButton() {
        if (mGridviewFragment.isSlideshowRunning()) {
            mGridviewFragment.stopSlideshow();
        } else {
            StartSlideShowDialogFragment dialogFragment = new StartSlideShowDialogFragment();
            dialogFragment.setGridviewFragment(mGridviewFragment);
            dialogFragment.show(getSupportFragmentManager(), "StartSlideshowDialogFragment");
        }
    }

    private void onSettingsButton() {

        // Show warning that slideshow will stop if button is pressed.
        if (mGridviewFragment.isSlideshowRunning()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The slideshow is stopped before the settings screen opens.
                    mGridviewFragment.stopSlideshow();
                    showSettings();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                        }
                    }
            );
            // Set the message and title
            builder.setMessage(R.string.alert_slideshow_stop_for_settings)
                    .setTitle(R.string.alert_slideshow_stop_title);
            // Show
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // User can go to settings
            showSettings();
        }
    }

    private void showSettings() {
        Intent in = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(in);
    }


    /**
     * Tries the store app's market link first and falls back to the web store page when no
     * activity handles that scheme.
     */
    private void onStoreButton() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    /*
     * Opens the Facebook page in the Facebook app if installed, otherwise in the browser.
     */
    private void onFacebookButton() {
        String facebookUrl;
        try {
            PackageManager packageManager = getPackageManager();
            // Throws NameNotFoundException when the Facebook app is absent, which selects the
            // plain web address below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Installed versions at or above this code get the facewebmodal link wrapping the page
            // URL, lower versions the page link built from FACEBOOK_PAGE_ID.
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                facebookUrl = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl = FACEBOOK_URL; //normal web url
        }

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
    }

    /**
     * Each branch runs only on an actual change of position; for example going from geo (3) to
     * stack (0) sets stackView and leaves geo mode, while picking the same position again changes
     * nothing yet still resends the current mode.
     */
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        mSelectedNavigationItem = itemPosition;
        if (itemPosition == 0 && itemPosition != mActionBarlastItem) {
            mApp.setmCurrentViewMode("stackView");
            if (mActionBarlastItem == 3) {
                mGridviewFragment.deactivateGeoMode();
            }
        } else if (itemPosition == 1 && itemPosition != mActionBarlastItem) {
            mApp.setmCurrentViewMode("magazineView");
            if (mActionBarlastItem == 3) {
                mGridviewFragment.deactivateGeoMode();
            }
        } else if (itemPosition == 2 && itemPosition != mActionBarlastItem) {
            mApp.setmCurrentViewMode("fullscreenView");
            if (mActionBarlastItem == 3) {
                mGridviewFragment.deactivateGeoMode();
            }
        } else if (itemPosition == 3 && itemPosition != mActionBarlastItem) {
            // Entering geo mode needs no deactivation of a previous mode, since only geo mode has
            // one.
            mApp.setmCurrentViewMode("geoView");
            mGridviewFragment.activateGeoMode();
        }

        // The mode is resent to the receiver on every selection, including repeats, and is dropped
        // when no channel exists.
        switchCastViewMode(mApp.getmCurrentViewMode());
        mActionBarlastItem = itemPosition;
        // Returning false leaves the event unconsumed.
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Repeats the logo sizing from onCreate, but takes the orientation from the new
        // configuration instead of the current resources.
        float density = getBaseContext().getResources().getDisplayMetrics().density;
        if (getResources().getBoolean(R.bool.isTablet)) {
            density *= 2;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLogo.getLayoutParams().height = (int) (density * 270 + 0.5f);
        } else {
            mLogo.getLayoutParams().height = (int) (density * 120 + 0.5f);
        }

        ((GalleryAdapter) mGridviewFragment.gridView.getAdapter()).fitGridViewIntoView(mGridviewFragment.gridView);
        ((GalleryFolderAdapter) mGridviewFragment.folderGridView.getAdapter()).fitGridViewIntoView(mGridviewFragment.folderGridView);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; otherwise the fragment decides what back
        // means.
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            if (mGridviewFragment != null) {
                mGridviewFragment.onBackPressed();
            }
        }
    }

    /**
     * Runs the default back handling, skipping the override above, so the fragment can end the
     * activity when it has nothing left to go back to.
     */
    public void closeActivity() {
        super.onBackPressed();
    }

    /**
     * Hides the up arrow and restores the drawer indicator, which also makes the navigation
     * listener open the drawer again rather than act as back.
     */
    public void navigateBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    public void showChangelog() {
        ChangeLog cl = new ChangeLog(this);
        if (cl.firstRun() && !mChangelogShown) {
            //set a boolean, otherwise the first run dialog will be shown 3x
            mChangelogShown = true;
            cl.getLogDialog().show();
        }
    }

    public void showFullChangelog() {
        ChangeLog changelog = new ChangeLog(this);
        changelog.getFullLogDialog().show();
    }

    /**
     * Shows the gallery fragment, removes the connect screen, lifts the toolbar with elevation 8,
     * and then brings up the spinner and, on first use, the tutorial.
     */
    public void showGallery() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(mGridviewFragment);
        fragmentTransaction.commit();

        ((RelativeLayout) findViewById(R.id.mainLayout)).setBackgroundColor(Color.parseColor("#FFFFFF"));
        mConnectScreen.setVisibility(View.GONE);

        mActionBar.setElevation(8);

        showSpinner();
        showTutorial();
    }

    public void showTutorial() {
        final Drawable cloud = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_cloud)
                .color(getResources().getColor(R.color.materialize_primary_light))
                .sizeDp(24);
        // The second target is a rectangle twice the icon's intrinsic size, moved by amounts
        // scaled from density; at density 2.0 the factor is 250, giving offsets (int)(0.024*250)=6
        // and (int)(1.832*250)=458 pixels.
        Rect bounds = new Rect(0, 0, cloud.getIntrinsicWidth() * 2, cloud.getIntrinsicHeight() * 2);
        float scaledDensity = getResources().getDisplayMetrics().density * 125;
        bounds.offset((int) (0.024f * scaledDensity), (int) (scaledDensity * 1.832f));

        // Uses the activity's own preferences, separate from PREFS_NAME; the flag is committed
        // before the sequence starts, so an interrupted tutorial does not run again.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences.getInt("tapsequence", 0) == 0) {
            tutorial = true;
            //save the state for remembering that we did the taptarget
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("tapsequence", 1);
            edit.commit();
            // The drawer is opened first so the cloud entry highlighted by the second target is on
            // screen.
            result.openDrawer();

            sequence = new TapTargetSequence(this)
                    .targets(
                            TapTarget.forToolbarNavigationIcon(toolbar,
                                    getResources().getString(R.string.taptarget_drawer_title),
                                    getResources().getString(R.string.taptarget_drawer_desc))
                                    .titleTextSize(20).titleTextColor(R.color.white) // Specify a color for the title text resource ID, defaults to White
                                    .descriptionTextSize(15).descriptionTextColor(R.color.md_grey_50) // Specify a color for the description text resource ID, defaults to White
                                    .textColor(R.color.md_blue_50) // Specify a color for text resources, overriding the individual resources, defaults to White
                                    .dimColor(R.color.md_black_1000) // If set, will dim behind the view 30%, 0-1.0 on a scale, or set a color like dimColorRes
                                    .drawShadow(true) // Whether to draw a drop shadow or not
                                    .cancelable(false) // Whether tapping outside the outer circle dismisses the view
                                    .tintTarget(false) // Whether to tint the target view's color
                                    .transparentTarget(false) // Specify whether the target is transparent (displays the content underneath)
                                    .id(1),
                            TapTarget.forBounds(bounds,
                                    getResources().getString(R.string.taptarget_cloud_title),
                                    getResources().getString(R.string.taptarget_cloud_desc))
                                    .outerCircleColor(R.color.md_red_A700) // Specify a color for the outer circle
                                    .targetCircleColor(R.color.white) // Specify a color for the target circle
                                    .titleTextSize(20).titleTextColor(R.color.white) // Specify a color for the title text
                                    .descriptionTextSize(15).descriptionTextColor(R.color.md_red_50) // Specify a color for the description text
                                    .textColor(R.color.md_blue_50) // Specify a color for both the title and description text
                                    .dimColor(R.color.md_black_1000) // If set, will dim behind the view 30%, 0-1.0 on a scale, or set a color like dimColorRes
                                    .drawShadow(true) // Whether to draw a drop shadow or not
                                    .cancelable(false) // Whether tapping outside the outer circle dismisses the view
                                    .tintTarget(false) // Whether to tint the target view's color
                                    .transparentTarget(false) // Specify whether the target is transparent (displays the content underneath)
                                    .icon(cloud)
                                    .id(2)
                    ).listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            // Only a completed sequence leads to the privacy dialog; a cancelled
                            // one does not.
                            showPolicyDialog();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }
                    });

            sequence.start();
        }
    }

    /**
     * Always ends in showGallery, so the connect screen is never shown.
     */
    public void hideGallery() {
        showGallery();
    }

    /**
     * While no device is available the progress bar and search text show; once one appears both
     * are hidden and the connect prompt shows in their place.
     */
    public void onCastDeviceAvailabilityChanged(boolean castDeviceAvailable) {
        mMediaRouteProgressBar.setVisibility(castDeviceAvailable? View.INVISIBLE : View.VISIBLE);
        mSearchForChromecast.setVisibility(castDeviceAvailable? View.INVISIBLE : View.VISIBLE);
        mConnectChromecast.setVisibility(castDeviceAvailable? View.VISIBLE : View.INVISIBLE);
    }


    //Handle all Drawer actions

    private void onDatasecurityButton() {
        // Data sheet
        mDataSplashDialog = new Dialog(MainActivity.this, R.style.DataSplashScreen); // Context, this as the top level container
        // The title must be removed before the content view is set.
        mDataSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes title bar
        mDataSplashDialog.setContentView(R.layout.data_splash);

        // The close button is looked up in the dialog's own view, and its listener dismisses the
        // dialog held in the field, which a later tap replaces with a new one.
        mDataSplashDialog.show();
        // Switch on close button
        Button closeButton = (Button) mDataSplashDialog.findViewById(R.id.btnCloseData);
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               mDataSplashDialog.dismiss();
                                           }
                                       }
        );
    }

    /**
     * Works the same way as the data sheet, using the about layout and its own close button.
     */
    private void onAboutButton() {
        // Show credits
        mAboutSplashDialog = new Dialog(MainActivity.this, R.style.AboutSplashScreen); // Context, this as the top level container
        mAboutSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes title bar
        mAboutSplashDialog.setContentView(R.layout.about_splash);

        mAboutSplashDialog.show();

        // Switch on close button
        Button closeButton = (Button) mAboutSplashDialog.findViewById(R.id.btnCloseConnect);
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               mAboutSplashDialog.dismiss();
                                           }
                                       }
        );
    }

    /**
     * Only a started or resumed session does anything: each builds a new channel, while the other
     * callbacks are left empty.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionEnded(Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            setupCastChannel();
        }

        @Override
        public void onSessionResuming(Session session, String s) {
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            setupCastChannel();
        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }

        /**
         * Builds the channel for the current session with the image quality from settings and
         * registers it to receive messages on its namespace before initialising the receiver.
         */
        private void setupCastChannel() {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The quality preference is stored as a string, so it is parsed here; a value that is
            // not a number would throw NumberFormatException.
            int imgQuality = Integer.valueOf(sharedPref.getString(
                    getString(R.string.pref_img_quality_key),
                    getString(R.string.pref_img_quality_default)));

            // The channel is assigned before registration, so it stays set even if the IOException
            // below is logged.
            castChannel = new CastChannel(mSessionManager.getCurrentCastSession(), getApplicationContext(), imgQuality, mActionBar);

            try {
                mSessionManager.getCurrentCastSession().setMessageReceivedCallbacks(castChannel.getNamespace(), castChannel);
                // initialise the receiver
                castChannel.initReceiver();
            } catch (IOException e) {
                Log.e("PhotoCast", "Exception while creating channel", e);
            }

        }

    }

    private void showPolicyDialog() {
        final Drawable lock = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_lock)
                .color(getResources().getColor(R.color.materialize_primary_light))
                .sizeDp(24);

        // The positive button only closes the dialog; the negative one opens the data security
        // sheet.
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy)
                .setMessage(R.string.privacy_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing.
                    }
                })
                .setNegativeButton(R.string.read, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Show the data security sheet.
                        onDatasecurityButton();
                    }
                })
                .setIcon(lock)
                .show();
    }

    /*
    * Toggle the RadioButton that is clicked
    */
    public void onToggle(View view) {
        // Meant for radio buttons whose direct parent is a RadioGroup, since the parent is cast
        // without a check; checking the clicked id unselects the group's other buttons.
        RadioGroup rg = (RadioGroup) view.getParent();
        rg.check(view.getId());
    }
}

/*
 * Fragment that shows a photo library as a grid of folders and, after a folder is tapped, a grid
 * of that folder's images, and sends the tapped or slideshow-chosen image to the cast session held
 * by MainActivity. Folder contents live in GalleryDataStore objects kept in an application-wide
 * map, keyed "local" for device media or by account name for cloud albums. The set...AsSource
 * methods fill a store once through a background scanner and bind it to the folder adapter, and
 * pull-to-refresh drops the store so the next call rescans. A CountDownTimer whose ticks call
 * castNextImage drives the slideshow, and a partial wake lock is held while it runs. Because the
 * instance is retained, onCreateView runs again after configuration changes while fields such as
 * db, uuidByUri and the folder adapter survive.
 */
package com.brarorel.photocast;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarorel.photocast.googlephotos.PicasaScanner;
import com.brarorel.photocast.sqlitescanner.ImageMetaSqLiteHelper;
import com.brarorel.photocast.sqlitescanner.SqLiteScanner;

import java.util.HashMap;
import java.util.UUID;

public class GridviewFragment extends Fragment {

    public GridView gridView;
    public GridView folderGridView;

    /**
     * Key of the device-media store in dataStores; cloud stores use the account name as their key
     * instead.
     */
    private static final String LOCAL_DATA_STORE_NAME = "local";

    /**
     * Tells the refresh listener which source to reload; each set...AsSource method sets it.
     */
    private static final int CUR_SOURCE_LOCAL = 1;
    private static final int CUR_SOURCE_PICASA = 2;

    public GalleryAdapter galleryAdapter;
    public GalleryFolderAdapter galleryFolderAdapter;

    /**
     * Static, so the flag is shared by every instance of this fragment in the process rather than
     * held per instance.
     */
    private static Boolean mIsGeoMode = false;

    /**
     * Position in gridView of the image last cast; set to null when a folder is opened so the next
     * slideshow starts from 0.
     */
    public Integer mCurrentPosition = 0;
    private CountDownTimer mSlideshowTimer;
    /**
     * Step added to mNextPosition on each tick: 1 walks forward, -1 walks backward, with
     * wrap-around in castNextImage.
     */
    private int mSlideshowDirection = 1;
    private int mSlideshowDuration;
    /**
     * Index that castNextImage casts on the next tick; a tap during a running slideshow overwrites
     * it.
     */
    private Integer mNextPosition = 0;
    private Boolean mSlideshowRunning = false;
    private View inflatedView;
    private View noGalleryImagesContainer;
    private String mCurrentSpinnerTitle = "PhotoCast";

    private int currentSource = CUR_SOURCE_LOCAL;
    private String currentPicasaEmail = "";
    private String currentPicasaAuthToken = "";

    private ProgressBar mSlideshowProgressBar;

    private PowerManager.WakeLock mWakeLock;

    private HashMap<String,GalleryDataStore> dataStores = new HashMap<>();

    private SwipeRefreshLayout folderRefreshLayout;
    private SwipeRefreshLayout itemRefreshLayout;
    /**
     * Shared by both swipe layouts. Removing the cached store makes the matching set method pass
     * its null check, so it builds a fresh store and starts a new scan.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(currentSource == CUR_SOURCE_LOCAL) {
                dataStores.remove(LOCAL_DATA_STORE_NAME);
                setMediaStoreAsSource();
            } else if(currentSource == CUR_SOURCE_PICASA) {
                dataStores.remove(currentPicasaEmail);
                setGooglePhotosAsSource(currentPicasaAuthToken, currentPicasaEmail);
            }
        }
    };


    /**
     * Maps a full image URI to the UUID under which it was put into the activity's cast list, so
     * casting the same image again reuses one key instead of adding a new entry each time.
     */
    private HashMap<String,String> uuidByUri;
    private SQLiteDatabase db;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores come from the application object so that scanned folders outlive this view; this
        // replaces the map made at field initialisation.
        dataStores = ((PhotoCastApp)getActivity().getApplication()).dataStores;

        inflatedView = inflater.inflate(R.layout.gridview_fragment, container, false);

        gridView = (GridView) inflatedView.findViewById(R.id.gridview);
        folderGridView = (GridView) inflatedView.findViewById(R.id.foldergridview);
        folderRefreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.folderswiperefresh);
        itemRefreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.swiperefresh);
        noGalleryImagesContainer = inflatedView.findViewById(R.id.noGalleryImagesContainer);

        // The retained instance keeps its database across configuration changes.
        if(db == null) {
            db = new ImageMetaSqLiteHelper(getContext()).getWritableDatabase();
        }

        // initAdapter needs both grids and both swipe layouts already found, because it may call
        // setMediaStoreAsSource, which changes their visibility.
        initAdapter();
        mSlideshowProgressBar = (ProgressBar) inflatedView.findViewById(R.id.slideshowProgressBar);
        mSlideshowProgressBar.setVisibility(View.GONE);
        // Default slide interval of 5000 ms, kept until setSlideShowParameters replaces the timer.
        initCountDownTimer(5000);

        PowerManager mgr = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Created here but acquired only in startSlideshow, and released by stopSlideshow or when
        // the timer finishes.
        mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");

        folderRefreshLayout.setOnRefreshListener(refreshListener);
        itemRefreshLayout.setOnRefreshListener(refreshListener);

        return inflatedView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, which is why onCreateView guards db
        // and initAdapter reuses the folder adapter.
        setRetainInstance(true);
    }


    /**
     * From the image grid it returns to the folder grid, asking for confirmation first if a
     * slideshow is running; from the folder grid it closes the activity.
     */
    public void onBackPressed() {

        if(gridView.getVisibility() == View.VISIBLE) {
            if (mSlideshowRunning) {
                // set up dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Stopping before leaving cancels the timer and releases the wake lock.
                        stopSlideshow();
                        navigateBack();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //do nothing
                    }
                });

                builder.setMessage(R.string.alert_slideshow_stop)
                        .setTitle(R.string.alert_slideshow_stop_title);

                AlertDialog dialog = builder.create();
                dialog.show();


            } else {
                navigateBack();
            }

        } else {
            ((MainActivity) getActivity()).closeActivity();
        }
    }

    /**
     * The null checks let this run before onCreateView has assigned the layouts.
     */
    public void hideRefreshingIndicator() {
        if(folderRefreshLayout != null) {
            folderRefreshLayout.setRefreshing(false);
        }

        if(itemRefreshLayout != null) {
            itemRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only the layout of the visible grid shows the spinner; if neither grid is visible, as when
     * the empty-gallery container is shown, nothing changes.
     */
    public void showRefreshingIndicator() {

        if(folderGridView.getVisibility() == View.VISIBLE && folderRefreshLayout != null) {
            folderRefreshLayout.setRefreshing(true);
        } else if(gridView.getVisibility() == View.VISIBLE && itemRefreshLayout != null) {
            itemRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * The title view belongs to the activity's layout, so it may be missing; the stored title is
     * then simply kept for the next call.
     */
    private void updateSpinnerText() {
        // update text
        TextView textView = ((TextView) getActivity().findViewById(R.id.textSpinnerName));
        if (textView != null) {
            textView.setText(mCurrentSpinnerTitle);
        }
    }

    /**
     * Each grid is shown or hidden together with its own refresh layout.
     */
    private void navigateBack() {
        gridView.setVisibility(View.GONE);
        itemRefreshLayout.setVisibility(View.GONE);
        folderGridView.setVisibility(View.VISIBLE);
        folderRefreshLayout.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).navigateBack();

        // invalidate menu
        getActivity().invalidateOptionsMenu();

        // update title
        updateSpinnerText();
    }

    /**
     * Switches to the cloud source for accountName. The view is reset to the folder grid and a new
     * empty store is created only the first time the account is seen, but the PicasaScanner
     * request runs on every call and is handed the store, both adapters and the token.
     */
    public void setGooglePhotosAsSource(String authToken, String accountName) {
        currentSource = CUR_SOURCE_PICASA;
        currentPicasaEmail = accountName;
        currentPicasaAuthToken = authToken;

        // Refresh removes the store first, so it also takes this branch and starts again from an
        // empty store.
        if(dataStores.get(accountName) == null) {
            getActivity().setProgressBarIndeterminateVisibility(true);
            dataStores.put(accountName, new GalleryDataStore());
            ((PhotoCastApp)getActivity().getApplication()).dataStores = dataStores;

            galleryFolderAdapter.setGalleryDataStore(dataStores.get(accountName));
            galleryFolderAdapter.notifyDataSetChanged();

            gridView.setVisibility(View.GONE);
            itemRefreshLayout.setVisibility(View.GONE);
            folderGridView.setVisibility(View.VISIBLE);
            folderRefreshLayout.setVisibility(View.VISIBLE);
            folderGridView.smoothScrollToPosition(0);

            mCurrentSpinnerTitle = getResources().getString(R.string.drawer_cloud);
            updateSpinnerText();

        }

        showRefreshingIndicator();
        PicasaScanner picasaScanner = new PicasaScanner(galleryFolderAdapter,galleryAdapter, authToken, getContext(), dataStores.get(accountName), accountName, db, this);
        picasaScanner.executeRequest();
    }

    /**
     * Shows a cloud account from the SQLite cache without a token. A missing or empty store is
     * replaced by a new one that SqLiteScanner fills from db, and the activity is then asked to
     * pick an account; in every case the folder grid is shown with that store.
     */
    public void setCacheForGooglePhotosAsSource(String accountName) {
        currentSource = CUR_SOURCE_PICASA;
        currentPicasaEmail = accountName;

        // A store with zero items counts as missing, so an account whose cache was empty is
        // reloaded on each call.
        if(dataStores.get(accountName) == null || dataStores.get(accountName).getCount() == 0) {
            showRefreshingIndicator();
            getActivity().setProgressBarIndeterminateVisibility(true);
            dataStores.put(accountName, new GalleryDataStore());
            ((PhotoCastApp) getActivity().getApplication()).dataStores = dataStores;

            SqLiteScanner sqLiteScanner = new SqLiteScanner(db, accountName, dataStores.get(accountName), galleryFolderAdapter,galleryAdapter);
            sqLiteScanner.execute();

            ((MainActivity) getActivity()).pickUserAccount();
        }

        galleryFolderAdapter.setGalleryDataStore(dataStores.get(accountName));
        galleryFolderAdapter.notifyDataSetChanged();

        folderGridView.setVisibility(View.VISIBLE);
        folderRefreshLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        itemRefreshLayout.setVisibility(View.GONE);
        folderGridView.smoothScrollToPosition(0);

        mCurrentSpinnerTitle = getResources().getString(R.string.drawer_cloud);
        updateSpinnerText();
    }

    /**
     * Setting the adapter again makes the folder grid rebuild its views from the adapter's current
     * store.
     */
    public void clearGrid() {
        folderGridView.setAdapter(galleryFolderAdapter);
    }

    /**
     * Switches to the device's own media. The first time, or after refresh removed the store,
     * READ_EXTERNAL_STORAGE is needed: without it the permission is requested and the method
     * returns before binding or changing the view; with it a new store is created and
     * MediaStoreScanner fills it in the background. A cached store is rebound without a rescan.
     */
    public void setMediaStoreAsSource() {
        currentSource = CUR_SOURCE_LOCAL;

        if(dataStores.get(LOCAL_DATA_STORE_NAME) == null) {

            if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MainActivity.REQUEST_PERMISSION_STORAGE);
                return;
            }

            getActivity().setProgressBarIndeterminateVisibility(true);
            dataStores.put(LOCAL_DATA_STORE_NAME, new GalleryDataStore());
            ((PhotoCastApp)getActivity().getApplication()).dataStores = dataStores;
            new MediaStoreScanner((MainActivity) getActivity(),galleryFolderAdapter,this,dataStores.get(LOCAL_DATA_STORE_NAME)).execute();
        }

        galleryFolderAdapter.setGalleryDataStore(dataStores.get(LOCAL_DATA_STORE_NAME));
        galleryFolderAdapter.notifyDataSetChanged();

        gridView.setVisibility(View.GONE);
        itemRefreshLayout.setVisibility(View.GONE);
        folderGridView.setVisibility(View.VISIBLE);
        folderRefreshLayout.setVisibility(View.VISIBLE);
        folderGridView.smoothScrollToPosition(0);

        mCurrentSpinnerTitle = getResources().getString(R.string.drawer_local);
        updateSpinnerText();
    }

    /**
     * Builds a new item adapter on each view creation, since it must hold the newly inflated
     * gridView, but reuses the folder adapter kept by the retained instance. When the sort
     * preference differs from the adapter's order, setMediaStoreAsSource rebinds the local store,
     * scanning only if none is cached. The listeners are attached again each time because both
     * grids are new views.
     */
    public void initAdapter() {
        if(uuidByUri == null) {
            uuidByUri = new HashMap<>();
        }

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The size preference is stored as a string; Float.valueOf throws NumberFormatException if
        // it does not parse.
        float scaleFactor = Float.valueOf(sharedPref.getString(getString(R.string.pref_img_size_key), getString((R.string.pref_img_size_default))));
        String sortOrder = sharedPref.getString(getString(R.string.pref_sort_key), getString(R.string.pref_sort_default));

        galleryAdapter = new GalleryAdapter(getActivity(),this, scaleFactor);
        gridView.setAdapter(galleryAdapter);
        galleryAdapter.fitGridViewIntoView(gridView);

        if(galleryFolderAdapter == null) {
            // Created with whatever local store is cached, possibly null; the following
            // setMediaStoreAsSource binds the right one.
            galleryFolderAdapter = new GalleryFolderAdapter(getActivity().getApplicationContext(), scaleFactor, dataStores.get(LOCAL_DATA_STORE_NAME));
            galleryFolderAdapter.setSortOrder(sortOrder);
            setMediaStoreAsSource();
        } else {
            galleryFolderAdapter.setScaleFactor(scaleFactor);

            if(!galleryFolderAdapter.getSortOrder().equals(sortOrder)) {
                galleryFolderAdapter.setSortOrder(sortOrder);
                setMediaStoreAsSource();
            }
        }

        folderGridView.setAdapter(galleryFolderAdapter);
        galleryFolderAdapter.fitGridViewIntoView(folderGridView);

        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the bound store, so the same index gives both the folder
                // title and its item list.
                GalleryDataStore galleryDataStore = galleryFolderAdapter.getGalleryDataStore();

                ((MainActivity) getActivity()).setSpinnerTitle(galleryDataStore.getFolderName(position));
                ((MainActivity) getActivity()).result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                galleryAdapter.setmArrayList(galleryDataStore.getItem(position));
                galleryAdapter.notifyDataSetChanged();
                getActivity().invalidateOptionsMenu();

                folderGridView.setVisibility(View.GONE);
                folderRefreshLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                itemRefreshLayout.setVisibility(View.VISIBLE);
                gridView.smoothScrollToPosition(0);

                // Null tells startSlideshow that nothing in the newly opened folder was picked, so
                // the show begins at index 0.
                mCurrentPosition = null;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                mCurrentPosition = position;
                galleryAdapter.notifyDataSetChanged();
                // During a slideshow a tap only chooses the next slide, cast on the coming tick,
                // instead of casting at once.
                if (mSlideshowRunning) {
                    mNextPosition = position;
                } else {
                    animateView(view);
                    castImage(position);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Reported on every scroll callback, not only when scrolling settles.
                galleryAdapter.setFirstVisiblePosition(gridView.getFirstVisiblePosition());
            }
        });

        folderGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                galleryFolderAdapter.setFirstVisiblePosition(folderGridView.getFirstVisiblePosition());
            }
        });

    }

    public void activateGeoMode() {
        mIsGeoMode = true;

        // Notifying makes the grid rebuild its visible items after the mode changes.
        galleryAdapter.notifyDataSetChanged();

    }

    public void deactivateGeoMode() {
        mIsGeoMode = false;
        galleryAdapter.notifyDataSetChanged();
    }

    public Boolean isGeoMode() {
        return mIsGeoMode;
    }

    /**
     * With no folders it hides both grids and their refresh layouts and shows the empty-gallery
     * container; with folders it changes nothing, so it never undoes an earlier hiding.
     */
    public void checkGalleryEmpty(Boolean source) {
        if(galleryFolderAdapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            itemRefreshLayout.setVisibility(View.GONE);
            folderGridView.setVisibility(View.GONE);
            folderRefreshLayout.setVisibility(View.GONE);
            noGalleryImagesContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Four animations run in one AnimationSet and are sequenced by start offsets: from 0 to 500 ms
     * the view fades and moves towards 500 px right and 3000 px up, from 500 to 800 ms a second
     * translation moves it back, and from 800 to 1600 ms an alpha animation runs.
     */
    private void animateView(View view) {
        AlphaAnimation out = new AlphaAnimation(1.0f, 0.01f);
        out.setDuration(500);
        out.setInterpolator(new LinearInterpolator());

        TranslateAnimation animation = new TranslateAnimation(1.0f, 500f, 1.0f, -3000f);

        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());


        TranslateAnimation back = new TranslateAnimation(1.0f, -500f, 1.0f, 3000f);
        back.setStartOffset(500);
        back.setDuration(300);
        back.setInterpolator(new LinearInterpolator());


        AlphaAnimation in = new AlphaAnimation(1.0f, 100f);
        in.setStartOffset(800);
        in.setDuration(800);
        in.setInterpolator(new LinearInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(out);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(back);
        animationSet.addAnimation(in);
        view.startAnimation(animationSet);
    }

    /**
     * Replaces the timer with one that ticks every duration ms; the direction applies from the
     * next step of castNextImage.
     */
    public void setSlideShowParameters(int direction, int duration) {
        mSlideshowDirection = direction;
        initCountDownTimer(duration);
    }

    public int getSlideshowDirection() {
        return mSlideshowDirection;
    }

    public int getSlideshowDuration() {
        return mSlideshowDuration;
    }

    /**
     * Resumes from the last cast image, or from 0 right after a folder was opened.
     */
    public void startSlideshow() {
        if (mCurrentPosition != null) {
            mNextPosition = mCurrentPosition;
        } else {
            mNextPosition = 0;
        }
        mSlideshowRunning = true;
        mSlideshowTimer.start();
        mWakeLock.acquire();
        mSlideshowProgressBar.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    public void stopSlideshow() {
        mSlideshowRunning = false;
        mSlideshowTimer.cancel();
        // The isHeld check keeps repeated stops, or a stop after the timer's onFinish already
        // released the lock, from releasing it twice.
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mSlideshowProgressBar.setVisibility(View.GONE);
        getActivity().invalidateOptionsMenu();
    }

    public Boolean isSlideshowRunning() {
        return mSlideshowRunning;
    }

    /**
     * Casts mNextPosition, then moves it by the direction with wrap-around both ways. With 10
     * items and direction 1, 9 becomes 10 and 10 % 10 = 0; with direction -1, 0 becomes -1, is
     * reset to 9, and 9 % 10 stays 9.
     */
    private void castNextImage() {
        mCurrentPosition = mNextPosition;
        gridView.smoothScrollToPosition(mCurrentPosition);
        galleryAdapter.notifyDataSetChanged();
        castImage(mCurrentPosition);

        mNextPosition += mSlideshowDirection;
        if (mNextPosition < 0) {
            mNextPosition = galleryAdapter.getCount() - 1;
        }

        mNextPosition = mNextPosition % galleryAdapter.getCount();
    }

    /**
     * Gives each image URI one UUID, puts the ImageMeta into the activity's cast list under it,
     * records it as the application's current UUID, and shows it on the receiver only while a cast
     * session is connected. A ClassCastException from the activity, application or item cast is
     * printed and the image is skipped.
     */
    private void castImage(int position) {
        try {
            MainActivity ma = ((MainActivity) getActivity());
            ImageMeta item = (ImageMeta)galleryAdapter.getItem(position);

            // check if the item is already cached
            String uuid = uuidByUri.get(item.fullImageUri.toString());

            if(uuid == null) {
                // generate random UUID
                uuid = UUID.randomUUID().toString();

                // add it to the cast image list
                ma.getCastImageList().put(uuid, item);

                // cache the item by the uri
                uuidByUri.put(item.fullImageUri.toString(), uuid);
            }


            ((PhotoCastApp)getActivity().getApplicationContext()).setCurrentUuid(uuid);

            if(ma.isCastConnected()) {
                // Passes true when the image was tapped and false when the slideshow timer
                // advanced to it.
                ma.showCastImage(uuid, !isSlideshowRunning());

            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any previous timer first so two timers never tick at once. The total length is
     * 3*60*60*1000 = 10,800,000 ms, three hours; at the default 5000 ms interval that allows at
     * most 2160 ticks before onFinish releases the wake lock.
     */
    private void initCountDownTimer(int duration) {

        if (mSlideshowTimer != null) {
            mSlideshowTimer.cancel();
        }
        mSlideshowDuration = duration;
        mSlideshowTimer = new CountDownTimer(3*60*60*1000, duration) {
            @SuppressLint("NewApi")
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick casts first, then resets the progress bar to 0 and animates it to 1000
                // over the same interval, so it fills once per slide.
                castNextImage();
                // ObjectAnimator exists from API 11 on, hence the version check and the lint
                // suppression.
                if (Build.VERSION.SDK_INT >= 11) {
                    mSlideshowProgressBar.setProgress(0);
                    ObjectAnimator animation = ObjectAnimator.ofInt(mSlideshowProgressBar, "progress", 1000);
                    animation.setDuration(duration);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.start();
                }
            }

            @Override
            public void onFinish() {
                mWakeLock.release();
            }
        };

    }
}

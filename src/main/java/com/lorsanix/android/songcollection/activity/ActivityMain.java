/*
 * Runs the main screen of the song collection: an expandable song list, a search box over a
 * catalog of entries, quick-action menus whose item ids all arrive in onMenuAction, and a popup
 * menu handled by onMenuItemClick. Startup goes through loadContent, which downloads the base
 * archive, opens the search box or reloads the adapter for the catalog name stored under "k2".
 * Reloading then calls downloadIfMissing to fetch the song archive for that entry. Downloads run
 * on FileDownloader threads and report to onDownloadFinished, which unpacks zip archives and uses
 * the shared pendingDownloads counter to close the progress dialog and free rotation once nothing
 * is outstanding.
 */
package com.lorsanix.android.songcollection.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorsanix.android.widget.quickaction.QuickAction;
import com.lorsanix.android.widget.quickaction.ActionItem;
import com.lorsanix.android.songcollection.R;
import com.lorsanix.android.songcollection.adapter.SongListAdapter;
import com.lorsanix.android.songcollection.data.SongRepository;
import com.lorsanix.android.songcollection.loader.AdBanner;
import com.lorsanix.android.songcollection.lyrics.DownloadListener;
import com.lorsanix.android.songcollection.lyrics.FileDownloader;
import com.lorsanix.android.songcollection.lyrics.SongListLoader;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.model.SongGroup;
import com.lorsanix.android.songcollection.util.AppUtils;
import com.lorsanix.android.songcollection.util.ObjectStore;
import com.lorsanix.android.songcollection.util.Prefs;
import com.lorsanix.android.songcollection.util.StoragePaths;
import com.lorsanix.android.songcollection.view.MyAutoComplete;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityMain extends Activity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, QuickAction.OnActionItemClickListener, PopupMenu.OnMenuItemClickListener, DownloadListener {
    /**
     * Catalog entries, loaded lazily by ensureCatalogLoaded or getSelectedUrl and set back to null
     * by clearAndResync. onMenuAction maps ids from 1000 up to indexes in this list.
     */
    List<SongItem> entries;
    /**
     * At most one dialog is tracked; null means none is shown. Code that starts a download reuses
     * an open dialog and only creates one when this is null.
     */
    ProgressDialog progressDialog;
    SongListAdapter songAdapter;
    ExpandableListView songList;
    /**
     * Counts downloads started but not yet reported. Each download increments it before its thread
     * starts and onDownloadFinished decrements it. The dialog is dismissed only when it reaches
     * zero or below.
     */
    AtomicInteger pendingDownloads;
    /**
     * True only after mode 50 was applied. toggleSongInPlaylist uses it to refresh the favorites
     * group when a song is removed.
     */
    private boolean isAlbumView = false;
    /**
     * Set from the tapped row's tag before the song menu is shown. Ids 11 to 15 in onMenuAction
     * read it.
     */
    Song selectedSong;
    /**
     * Set from the tapped counter's tag before the album menu is shown. Ids 16 to 18 read it.
     */
    SongGroup selectedAlbum;
    AdBanner adBanner;
    ArrayAdapter<String> searchAdapter;
    AutoCompleteTextView searchText;
    private DrawerLayout drawerLayout;
    /**
     * Created in onCreate, so it posts to the main thread's looper. onDownloadFinished uses it to
     * touch the dialog from download threads.
     */
    private Handler handler;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; the menu the base class builds is returned unchanged.
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every options item finishes the activity, whatever its id.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        finish();
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.main_activity);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.songAdapter = new SongListAdapter(this);
        this.songList = findViewById(R.id.list_song_expandable);
        this.songList.setAdapter(this.songAdapter);
        // A null indicator removes the default expand arrow, so group rows draw only their own
        // views.
        this.songList.setGroupIndicator(null);
        this.handler = new Handler();
        this.searchText = findViewById(R.id.auto_text_down);
        if (this.searchText != null) {
            this.searchAdapter = new ArrayAdapter<>(this, R.layout.auto_complete_item);
            this.searchAdapter.setNotifyOnChange(true);
            this.searchText.setAdapter(this.searchAdapter);
            if (this.searchText != null) {
                ((MyAutoComplete) this.searchText).setListener(new MyAutoComplete.KeyEventListener() {
                    @Override
                    public final void onKeyEvent(KeyEvent keyEvent) {
                        try {
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                ActivityMain.this.hideSearch();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (this.searchText != null) {
                this.searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        ActivityMain.this.hideSearch();
                        // The position indexes the adapter's current suggestion list.
                        Prefs.putString(ActivityMain.this, "k2", ActivityMain.this.searchAdapter.getItem(position));
                        ActivityMain.this.loadContent();
                    }
                });
            }
            if (this.searchText != null) {
                this.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        try {
                            try {
                                // Any of the three IME actions or a hardware Enter counts as
                                // submit. ArrayAdapter.getItem reads the filtered list, so item 0
                                // is the best match for what was typed. For example, typing "ro"
                                // with "Rock" and "Roots" matching stores "Rock".
                                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                    ActivityMain.this.hideSearch();
                                    Prefs.putString(ActivityMain.this, "k2", ActivityMain.this.searchAdapter.getItem(0));
                                    ActivityMain.this.loadContent();
                                }
                                // Returning false leaves the editor's default handling of the
                                // action in place.
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                        } catch (Throwable th) {
                        }
                        return false;
                    }
                });
            }
        }
        // Reset before any load can start a download, because downloadSongs and downloadIfMissing
        // increment it.
        this.pendingDownloads = new AtomicInteger(0);
        // Before API 23 permissions are granted at install time, so content loads at once.
        // Otherwise both storage permissions are requested with code 1 and loading resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadContent();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // The task runs on the Timer's own thread about 50 ms after onCreate, so its work is
        // handed to the main thread with runOnUiThread. Until it runs, adBanner stays null.
        new Timer().schedule(new TimerTask() {
            public final void run() {
                try {
                    ActivityMain.this.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                ActivityMain activityMain = ActivityMain.this;
                                activityMain.adBanner = new AdBanner(activityMain);
                                // Stores the installed version code under "k3" when it has grown
                                try {
                                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityMain);
                                    // A missing "k3" reads as 0, so on a first run any real
                                    // version code is larger and gets written. For example, stored
                                    // 0 and installed 12 stores 12; a later run with 12 writes
                                    // nothing.
                                    int storedVersionCode = defaultSharedPreferences.getInt("k3", 0);
                                    int installedVersionCode = activityMain.getPackageManager().getPackageInfo(activityMain.getPackageName(), 0).versionCode;
                                    if (installedVersionCode > storedVersionCode) {
                                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activityMain).edit();
                                        edit.putInt("k3", installedVersionCode);
                                        edit.commit();
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
        // Tapping the title swaps it for the search box. performTitleClick triggers this
        // programmatically when no entry is stored yet.
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityMain.this.onSingerTitleClick(view);
            }
        });
    }

    public void onSingerTitleClick(View view) {
        findViewById(R.id.title).setVisibility(View.GONE);
        this.searchText.setVisibility(View.VISIBLE);
        // After 200 ms the catalog is loaded, which also fills the suggestions. The box is then
        // focused, its drop-down opened and the keyboard requested, so the full list shows before
        // any typing.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                ActivityMain.this.ensureCatalogLoaded();
                ActivityMain.this.findViewById(R.id.auto_text_down).requestFocus();
                ActivityMain.this.findViewById(R.id.auto_text_down).performClick();
                ActivityMain.this.searchText.showDropDown();
                try {
                    ((InputMethodManager) ActivityMain.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ActivityMain.this.searchText, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    @SuppressLint("WrongConstant")
    public final void hideSearch() {
        // The keyboard is hidden while the window is set not to resize. The mode then switches to
        // pan, with the keyboard still hidden, for later input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        AppUtils.hideKeyboard(this, searchText);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.searchText.setVisibility(View.GONE);
        // Clearing the text and focus makes the next opening of the search start empty. The title
        // is then shown again in the box's place.
        this.searchText.setText("");
        this.searchText.clearFocus();
        findViewById(R.id.title).setVisibility(View.VISIBLE);
    }

    public void onVerticalBarClick(View view) {
        showPopup(view);
    }

    public void onBackPressed() {
        boolean collapsed = false;
        // Every expanded group is collapsed first. Only when none was expanded and the drawer was
        // not open does back reach the default handling and leave the screen. For example, with
        // group 2 expanded, one back press only collapses it.
        for (int i = 0; i < this.songAdapter.getGroupCount(); i++) {
            if (this.songList.isGroupExpanded(i)) {
                this.songList.collapseGroup(i);
                collapsed = true;
            }
        }
        if (!collapsed && !closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the first
        // permission requested in onCreate. Any other outcome shows the toast and closes the
        // activity.
        if (requestCode == 1 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContent();
            return;
        }
        Toast.makeText(this, getString(R.string.app_name) + " will work only if you grant the permission", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Decides the next step for the stored entry name. Without local base data it downloads first.
     * With no stored name it opens the search box. With a non-empty data file for the name it
     * reloads the list. Otherwise it downloads again; onDownloadFinished calls this method again
     * after extracting.
     */
    final void loadContent() {
        if (!this.hasLocalData()) {
            this.downloadSongs();
            return;
        }
        String key = Prefs.getString(this, "k2", StoragePaths.noKey);
        if (key == null) {
            this.performTitleClick();
        } else if (this.isDataReady(key)) {
            this.reloadAdapter();
        } else {
            this.downloadSongs();
        }
    }

    /**
     * The catalog is loaded before the click so the search box has suggestions. If the title has
     * not been measured yet, the click waits for the first global layout and then removes the
     * listener on API 16 and up, so it fires once there.
     */
    private void performTitleClick() {
        ensureCatalogLoaded();
        if (findViewById(R.id.title).getMeasuredHeight() == 0) {
            findViewById(R.id.title).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public final void onGlobalLayout() {
                    ActivityMain.this.findViewById(R.id.title).performClick();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityMain.this.findViewById(R.id.title).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            findViewById(R.id.title).performClick();
        }
    }

    /**
     * A name counts as ready only when its file at the hashed path exists and is longer than zero
     * bytes. A null name is never ready.
     */
    private boolean isDataReady(String key) {
        if (key == null) {
            return false;
        }
        File file = new File(StoragePaths.getHashedPath(this, key));
        return file.exists() && file.length() > 0;
    }

    /**
     * Local data counts as present when the staging path exists and File.length reports more than
     * zero.
     */
    private boolean hasLocalData() {
        File file = new File(StoragePaths.getStagingDirPath(this));
        return file.exists() && file.length() > 0;
    }

    protected void onDestroy() {
        // adBanner is null if the activity ends before the 50 ms timer task has created it.
        if (this.adBanner != null) {
            this.adBanner.destroy();
        }
        super.onDestroy();
    }

    private void reloadAdapter() {
        if (this.songList != null) {
            // The adapter is detached so the list is not bound to it while loadSongs fills it off
            // the main thread. It is attached again on the main thread once loading ends.
            this.songList.setAdapter((ExpandableListAdapter) null);
        }
        new Thread(new Runnable() {
            public final void run() {
                ActivityMain.this.songAdapter.loadSongs(Prefs.getString(ActivityMain.this, "k2", null));
                ActivityMain.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        if (ActivityMain.this.songList != null) {
                            ActivityMain.this.songList.setAdapter(ActivityMain.this.songAdapter);
                        }
                        ((TextView) ActivityMain.this.findViewById(R.id.title)).setText(Prefs.getString(ActivityMain.this, "k2", null));
                        ActivityMain.this.showSharedText(ActivityMain.this.getIntent());
                        ActivityMain.this.downloadIfMissing();
                    }
                });
            }
        }).start();
    }

    private void clearAndResync() {
        // An open dialog is kept and later retitled by downloadSongs, so one dialog covers both
        // the clearing and the new download.
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(new ContextThemeWrapper(this, R.style.popup_theme), "Clearing previous data", getString(R.string.pls_wait));
            lockOrientation();
        }
        new Thread(new Runnable() {
            public final void run() {
                // The database, the whole app folder, the stored name, the counter and the catalog
                // are all reset off the main thread. The list is then emptied on the main thread
                // and loadContent decides from scratch what to fetch.
                ActivityMain.this.deleteDatabase("exindb");
                AppUtils.deleteRecursively(new File(StoragePaths.getAppRoot(ActivityMain.this)));
                Prefs.putString(ActivityMain.this, "k2", null);
                ActivityMain.this.pendingDownloads.set(0);
                ActivityMain.this.entries = null;
                ActivityMain.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        if (ActivityMain.this.songList != null) {
                            ActivityMain.this.songList.setAdapter((ExpandableListAdapter) null);
                        }
                        AppUtils.hideKeyboard(ActivityMain.this, ActivityMain.this.searchText);
                        ActivityMain.this.loadContent();
                    }
                });
            }
        }).start();
    }

    public final void downloadIfMissing() {
        try {
            File file = new File(StoragePaths.getSongDirPath(this));
            String[] list = file.list();
            // A song folder that exists with at least one entry means the archive was already
            // unpacked, so nothing is downloaded.
            if (file.exists() && list != null && list.length > 0) {
                return;
            }
            lockOrientation();
            // Counted before the thread starts, so a download that finishes quickly cannot bring
            // the counter below the number still running. No dialog is created here; the dialog
            // logic in onDownloadFinished only dismisses one if it exists.
            this.pendingDownloads.incrementAndGet();
            // The URL is the "download_url" preference, or the built-in base when unset, followed
            // by the selected entry's downloadId. Tag 2 marks this download for
            // onDownloadFinished.
            new Thread(new FileDownloader(new URL(Prefs.getString(this, "download_url", "https://drive.google.com/uc?export=download&id=") + getSelectedUrl()), this, StoragePaths.getSongZipPath(this), 2)).start();
        } catch (MalformedURLException unused) {
        }
    }

    private void downloadSongs() {
        File file = new File(StoragePaths.getAppRoot(this));
        // The app folder must exist before FileDownloader writes the base zip into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog.show(new ContextThemeWrapper(this, R.style.popup_theme), getString(R.string.sync_server), getString(R.string.pls_wait));
                lockOrientation();
            } else {
                // With a dialog already open, as after clearAndResync, only its title changes.
                this.progressDialog.setTitle(getString(R.string.sync_server));
            }
            this.pendingDownloads.incrementAndGet();
            // Tag 1 marks the base archive, which onDownloadFinished extracts into the base folder
            // before calling loadContent again.
            new Thread(new FileDownloader(new URL(Prefs.getString(this, "download_url", "https://drive.google.com/uc?export=download&id=") + "YOUR_DRIVE_FILE_ID"), this, StoragePaths.getBaseZipPath(this), 1)).start();
        } catch (Exception unused) {
        }
    }

    protected void onResume() {
        super.onResume();
    }

    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Returning false lets the list handle the click with its default behaviour.
        return false;
    }

    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Returning false keeps the list's default expand and collapse of the tapped group.
        return false;
    }

    @SuppressLint("WrongConstant")
    public void onListClick(View view) {
        // Ids 1 to 5 go to the first branch of onMenuAction, each to the handler of the same name.
        ActionItem aboutItem = new ActionItem(1, getResources().getString(R.string.about), getResources().getDrawable(R.drawable.info));
        ActionItem shareItem = new ActionItem(2, getResources().getString(R.string.share), getResources().getDrawable(R.drawable.share));
        ActionItem rateItem = new ActionItem(3, getResources().getString(R.string.rate), getResources().getDrawable(R.drawable.rate));
        ActionItem moreItem = new ActionItem(4, getResources().getString(R.string.more), getResources().getDrawable(R.drawable.search));
        QuickAction quickAction = new QuickAction(this);
        quickAction.addActionItem(aboutItem);
        quickAction.addActionItem(shareItem);
        quickAction.addActionItem(rateItem);
        quickAction.addActionItem(moreItem);
        ActionItem emailItem = new ActionItem(5, getResources().getString(R.string.email_to), getResources().getDrawable(R.drawable.email));
        quickAction.addActionItem(emailItem);
        quickAction.setOnActionItemClickListener(this);
        quickAction.show(view);
    }

    @SuppressLint("WrongConstant")
    @Override
    public final void onMenuAction(int id) {
        // Ids fall into ranges. From 1000 up they select a catalog entry. From 50 to 999 they set
        // a list mode. 1 to 5 come from the general menu, 11 to 15 from the song menu and 16 to 18
        // from the album menu.
        if (id < 1000) {
            if (id < 50) {
                switch (id) {
                    case 1:
                        onInfoClick(null);
                        return;
                    case 2:
                        onShareClick(null);
                        return;
                    case 3:
                        onRateClick(null);
                        return;
                    case 4:
                        onSearchClick(null);
                        return;
                    case 5:
                        onMailClick(null);
                        return;
                    default:
                        switch (id) {
                            case 11:
                                List<Song> songs = new ArrayList<>();
                                songs.add(this.selectedSong);
                                playSongs(songs);
                                return;
                            case 12:
                                Intent intent = new Intent(this, LyricsActivity.class);
                                intent.putExtra("song_title", this.selectedSong.getTitle());
                                startActivity(intent);
                                return;
                            case 13:
                                // The query joins the stored entry name and the song title with a
                                // space, for example "Rock Intro".
                                String query = Prefs.getString(this, "k2", StoragePaths.noKey) + " " + this.selectedSong.getTitle();
                                Intent intent2 = new Intent(Intent.ACTION_SEARCH);
                                intent2.setPackage("com.google.android.youtube");
                                intent2.putExtra(SearchManager.QUERY, query);
                                // The first call replaces all flags with CLEAR_TASK and NEW_TASK
                                // is then added, which CLEAR_TASK requires to have any effect. A
                                // missing target app is caught and only logged.
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivityForResult(intent2, 100);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            case 14:
                                toggleSongInPlaylist(true);
                                return;
                            case 15:
                                toggleSongInPlaylist(false);
                                return;
                            case 16:
                                this.songAdapter.setGroupSelected(false, this.selectedAlbum);
                                return;
                            case 17:
                                this.songAdapter.setGroupSelected(true, this.selectedAlbum);
                                return;
                            case 18:
                                onPlayAlbumClick(null);
                                break;
                        }
                        return;
                }
            } else {
                applyMode(id);
            }
        } else {
            // Ids from 1000 up select an entry of the catalog
            Prefs.putString(this, "k2", this.entries.get(id - 1000).name);
            loadContent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an already running instance show text from a later share intent as well.
        showSharedText(intent);
    }

    @SuppressLint("WrongConstant")
    private void showSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Only the part after the last slash is shown. For "a/b/song" that is "song"; text
            // without a slash gives lastIndexOf -1, so the whole text is shown.
            Toast.makeText(this, "text:" + sharedText.substring(sharedText.lastIndexOf('/') + 1), Toast.LENGTH_LONG).show();
        }
    }

    private void applyMode(int mode) {
        // Mode 50 is the favorites view that toggleSongInPlaylist refreshes; any other mode clears
        // the flag.
        this.isAlbumView = mode == 50;
        this.songAdapter.showGroup(mode);
        // A single group is expanded at once so its songs are visible. With several groups every
        // one is collapsed, so the user picks one.
        if (this.songAdapter.getGroups().size() == 1) {
            this.songList.expandGroup(0);
        } else {
            for (int i = 0; i < this.songAdapter.getGroups().size(); i++) {
                this.songList.collapseGroup(i);
            }
        }
        this.songAdapter.notifyDataSetChanged();
    }

    private void toggleSongInPlaylist(boolean add) {
        // Bookmarks are read, changed and written back as a whole on each toggle. onSongListClick
        // offers adding only when the song is not yet bookmarked, so the menu does not add the
        // same song twice.
        List<Song> bookmarks = ObjectStore.loadBookmarks(this);
        if (add) {
            bookmarks.add(this.selectedSong);
        } else {
            bookmarks.remove(this.selectedSong);
        }
        ObjectStore.saveBookmarks(bookmarks, this);
        // Only a removal while the favorites view is shown needs the group rebuilt, so the removed
        // song disappears from the list at once.
        if (!add && this.isAlbumView) {
            this.songAdapter.showGroup(50);
            this.songAdapter.notifyDataSetChanged();
        }
    }

    public void onMailClick(View view) {
        AppUtils.sendEmail(this, "developer@mail.example", getString(R.string.app_name), "");
    }

    public void onSearchClick(View view) {
        AppUtils.openDeveloperPage(this);
    }

    public void onRateClick(View view) {
        AppUtils.rateApp(this);
    }

    public void onShareClick(View view) {
        AppUtils.shareApp(this);
    }

    @SuppressLint("WrongConstant")
    public void onSongListClick(View view) {
        // The row's tag must hold the Song. onMenuAction later reads this field for ids 11 to 15.
        this.selectedSong = (Song) view.getTag();
        ActionItem playItem = new ActionItem(11, getResources().getString(R.string.play), getResources().getDrawable(R.drawable.play));
        boolean contains = ObjectStore.loadBookmarks(this).contains(this.selectedSong);
        ActionItem lyricsItem = new ActionItem(12, getResources().getString(R.string.lyrics), getResources().getDrawable(R.drawable.lyric));
        ActionItem videoItem = new ActionItem(13, "Change Video", getResources().getDrawable(R.drawable.trans));
        // The list is checked at the moment the menu opens. A bookmarked song gets remove, id 15;
        // any other song gets add, id 14.
        ActionItem bookmarkItem = contains ? new ActionItem(15, getResources().getString(R.string.del_from), getResources().getDrawable(R.drawable.del)) : new ActionItem(14, getResources().getString(R.string.add_to), getResources().getDrawable(R.drawable.add));
        QuickAction quickAction = new QuickAction(this);
        quickAction.addActionItem(playItem);
        quickAction.addActionItem(lyricsItem);
        quickAction.addActionItem(videoItem);
        quickAction.addActionItem(bookmarkItem);
        quickAction.setOnActionItemClickListener(this);
        quickAction.show(view);
    }

    public void onCheckClick(View view) {
        ((Song) view.getTag()).setChecked(((CheckBox) view).isChecked());
    }

    public void onPlaySingleClick(View view) {
        List<Song> songs = new ArrayList<>();
        songs.add((Song) view.getTag());
        playSongs(songs);
    }

    private void playSongs(List<Song> list) {
        // The list is handed over through the SongRepository singleton, not through intent extras,
        // before the player activity starts.
        SongRepository.getInstance().setSongs(list);
        startActivity(new Intent(this, VideoPlayerActivity.class));
    }

    @SuppressLint("WrongConstant")
    public void onPlayMultipleClick(View view) {
        List<Song> selectedSongs = this.songAdapter.getSelectedSongs();
        // An empty selection shows a prompt and starts nothing.
        if (selectedSongs.size() == 0) {
            Toast.makeText(this, getString(R.string.pls_select), Toast.LENGTH_LONG).show();
            return;
        }
        playSongs(selectedSongs);
    }

    public void onPlayAlbumClick(View view) {
        // Relies on selectedAlbum having been set by onAlbumCounterClick.
        playSongs(this.selectedAlbum.getSongs());
    }

    public void onAlbumListClick(View view) {
        applyMode(51);
    }

    /**
     * Each catalog entry becomes one action item, labelled with its name.
     */
    @SuppressLint("WrongConstant")
    public void onShowAllAppClick(View view) {
        ensureCatalogLoaded();
        QuickAction quickAction = new QuickAction(this);
        for (int i = 0; i < this.entries.size(); i++) {
            // The item id is the index plus 1000, which onMenuAction turns back into the index.
            ActionItem entryItem = new ActionItem(i + 1000, this.entries.get(i).name, getResources().getDrawable(R.drawable.ic_more_vert_black_18dp));
            quickAction.addActionItem(entryItem);
        }
        quickAction.setOnActionItemClickListener(this);
        quickAction.show(view);
    }

    private void ensureCatalogLoaded() {
        // Loads only when the catalog is missing or empty. The suggestions are rebuilt only after
        // such a load.
        if (this.entries == null || this.entries.size() == 0) {
            this.entries = SongListLoader.loadSongList(this);
            refreshSearchSuggestions();
        }
    }

    public void onInfoClick(View view) {
        startActivity(new Intent(this, InfoActivity.class));
    }

    public void onRefreshClick(View view) {
        closeDrawerIfOpen();
        // The drawer is closed first so the progress dialog of the resync is not covered.
        clearAndResync();
    }

    @SuppressLint("WrongConstant")
    @Override
    public final void onDownloadFinished(int status, int tag, String path) {
        // Download callbacks are serialized on the activity. Work that touches views is posted
        // with runOnUiThread or the handler instead of being done directly.
        synchronized (this) {
            this.pendingDownloads.getAndDecrement();
            // Base archive entries are written flat into the base folder under names from
            // fileBaseName, and the zip is deleted afterwards. loadContent is posted even when
            // extraction throws, so the screen always re-evaluates.
            if (tag == 1 && status == 2) {
                String baseZipPath = StoragePaths.getBaseZipPath(this);
                ensureDirectory(StoragePaths.getBaseDirPath(this));
                try {
                    ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(baseZipPath));
                    while (true) {
                        ZipEntry nextEntry = zipInputStream.getNextEntry();
                        if (nextEntry == null) {
                            break;
                        } else if (!nextEntry.isDirectory()) {
                            FileOutputStream fileOutputStream = new FileOutputStream(StoragePaths.getBaseDirPath(this) + File.separator + fileBaseName(nextEntry.getName()));
                            // Entries are copied in 100 KiB chunks until read returns -1 at the
                            // end of the entry.
                            byte[] buffer = new byte[102400];
                            while (true) {
                                int read = zipInputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            zipInputStream.closeEntry();
                        }
                    }
                    zipInputStream.close();
                    new File(baseZipPath).delete();
                } catch (IOException unused) {
                }
                runOnUiThread(new Runnable() {
                    public final void run() {
                        ActivityMain.this.loadContent();
                    }
                });
            }
            // Tag 2, the archive of one entry, is unpacked into a folder next to the zip.
            if (tag == 2 && status == 2) {
                unzipDownload(path);
            }
            // Status 4 shows the no-network toast and forces the counter to zero. The dialog then
            // closes even if other downloads were still counted.
            if (status == 4) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        Toast.makeText(ActivityMain.this, ActivityMain.this.getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    }
                });
                this.pendingDownloads.set(0);
            }
            // Dismissing the dialog and restoring free rotation is posted to the handler's
            // thread and done only once no download is counted. progressDialog is reset to null so
            // the next download shows a fresh dialog.
            this.handler.post(new Runnable() {
                public final void run() {
                    if (ActivityMain.this.pendingDownloads.get() <= 0) {
                        ActivityMain.this.pendingDownloads.set(0);
                        try {
                            if (ActivityMain.this.progressDialog != null) {
                                ActivityMain.this.progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ActivityMain.this.progressDialog = null;
                        }
                        try {
                            ActivityMain.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the suggestions from the catalog in catalog order, one name per entry. Nothing
     * happens when the search box is absent.
     */
    private void refreshSearchSuggestions() {
        if (this.searchAdapter != null) {
            this.searchAdapter.clear();
            for (int i = 0; i < this.entries.size(); i++) {
                this.searchAdapter.add(this.entries.get(i).name);
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    public void showPopup(View view) {
        PopupMenu popupMenu;
        // Before API 19 the two-argument PopupMenu is used with DialogTheme. From API 19 on, the
        // constructor that takes a gravity is available and aligns the menu to the right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            popupMenu = new PopupMenu(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.DialogTheme), view);
        } else {
            popupMenu = new PopupMenu(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle), view, Gravity.RIGHT);
        }
        popupMenu.setOnMenuItemClickListener(this);
        // Items from R.menu.app_menu are handled in onMenuItemClick.
        popupMenu.getMenuInflater().inflate(R.menu.app_menu, popupMenu.getMenu());
        popupMenu.show();
    }

    private void lockOrientation() {
        // Rotation is pinned while a download runs. onDownloadFinished sets
        // SCREEN_ORIENTATION_UNSPECIFIED again once no download is counted.
        setRequestedOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Turns an entry path into a flat file name. For "Albums\\Hello.TXT" backslashes become the
     * separator, the part after the last separator is kept, lowercased and ".txt" removed, giving
     * "hello". Lowercasing first lets ".TXT" be removed as well.
     */
    private static String fileBaseName(String name) {
        String path = name.replace("\\", File.separator);
        return path.substring(path.lastIndexOf(File.separator) + 1).toLowerCase().replace(".txt", "");
    }

    private static void ensureDirectory(String path) {
        File file = new File(path);
        // Only a path that is not already a directory gets mkdirs. An existing one is left as it
        // is.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    private void unzipDownload(String zipPath) {
        ensureDirectory(StoragePaths.getSongDirPath(this));
        // The target folder is the zip path without its last four characters. For "/x/songs.zip"
        // that is "/x/songs".
        String targetDir = zipPath.substring(0, zipPath.length() - 4);
        try {
            new File(targetDir).mkdirs();
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    if (!nextEntry.isDirectory()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(targetDir + File.separator + fileBaseName(nextEntry.getName()));
                        byte[] buffer = new byte[102400];
                        while (true) {
                            int read = zipInputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        zipInputStream.closeEntry();
                    }
                } else {
                    // The zip is closed and deleted only after the last entry has been read. If an
                    // IOException is thrown the file stays in place.
                    zipInputStream.close();
                    new File(zipPath).delete();
                    return;
                }
            }
        } catch (FileNotFoundException unused) {
        } catch (IOException unused2) {
        }
    }

    public void onHamClick(View view) {
        // The drawer is opened and closed from the start edge.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Returns true only when it actually closed an open drawer. onBackPressed relies on this to
     * consume the back press.
     */
    private boolean closeDrawerIfOpen() {
        if (this.drawerLayout == null) {
            return false;
        }
        if (!this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return false;
        }
        this.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    public void onHomeClick(View view) {
        closeDrawerIfOpen();
        // Closes the drawer, then shows the list in mode 51.
        onAlbumListClick(null);
    }

    public void onFavoriteClick(View view) {
        // Mode 50 lists the bookmarked songs and sets isAlbumView.
        applyMode(50);
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_email:
                onMailClick(null);
                return true;
            case R.id.action_rate:
                onRateClick(null);
                return true;
            case R.id.action_refresh:
                // Refresh from the popup menu skips the drawer closing that onRefreshClick does
                // and goes straight to the resync.
                clearAndResync();
                return true;
            case R.id.action_share:
                onSearchClick(null);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the downloadId of the entry whose name equals the stored key; that id is used as
     * the download file id. If no entry matches, entry 0 is used. If the catalog is empty, the
     * exception is caught and null is returned.
     */
    private String getSelectedUrl() {
        String selectedKey = Prefs.getString(this, "k2", StoragePaths.noKey);
        if (this.entries == null || this.entries.size() == 0) {
            this.entries = SongListLoader.loadSongList(getApplicationContext());
        }
        int index = 0;
        // The first entry whose name equals the stored key wins.
        for (int i = 0; i < this.entries.size(); i++) {
            if (this.entries.get(i).name.equals(selectedKey)) {
                index = i;
                break;
            }
        }
        String downloadId = null;
        try {
            downloadId = this.entries.get(index).downloadId;
            return downloadId;
        } catch (Exception e) {
            e.printStackTrace();
            return downloadId;
        }
    }

    @SuppressLint({"WrongConstant"})
    public void onAlbumCounterClick(View view) {
        this.selectedAlbum = (SongGroup) view.getTag();
        ActionItem playAlbumItem = new ActionItem(18, "Play Album", getResources().getDrawable(R.drawable.play));
        // An album whose songs are all checked offers uncheck all, id 16; any other album offers
        // check all, id 17. Id 18 plays the whole album.
        ActionItem checkItem = this.selectedAlbum.allChecked() ? new ActionItem(16, getResources().getString(R.string.uncheck_all), getResources().getDrawable(R.drawable.uncheck_all)) : new ActionItem(17, getResources().getString(R.string.check_all), getResources().getDrawable(R.drawable.check_all));
        QuickAction quickAction = new QuickAction(this);
        quickAction.addActionItem(playAlbumItem);
        quickAction.addActionItem(checkItem);
        quickAction.setOnActionItemClickListener(this);
        quickAction.show(view);
    }
}

/*
 * Exercises how the main activity starts and picks a singer. A first start downloads a base
 * archive behind a progress dialog, unpacks it and opens the singer search. A singer chosen from
 * the search or the show-all menu is saved and its list shown, and refresh clears that choice. The
 * tests also cover the storage permission, text shared in by an intent and the stored version
 * code. The work runs in the background, so the tests poll with waitFor instead of asserting right
 * after setup.
 */
package com.lorsanix.android.songcollection;

import static com.lorsanix.android.songcollection.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorsanix.android.songcollection.activity.ActivityMain;
import com.lorsanix.android.songcollection.util.Prefs;
import com.lorsanix.android.songcollection.util.StoragePaths;
import com.lorsanix.android.songcollection.view.MyAutoComplete;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The first start, choosing a singer, refresh, permission, shared text and
 * the version code.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    private ActivityMain launchToSearch() {
        // setup runs create, start and resume, but the download finishes later, so the search box
        // is awaited before the activity is returned.
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.auto_text_down).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String title(ActivityMain activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void firstStartDownloadsTheBaseArchiveAndOpensTheSearch() {
        ActivityMain activity = launchToSearch();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ProgressDialog is shown while the base archive downloads.
        assertTrue(progress instanceof ProgressDialog);
        // "Data/Catalog.TXT" lands flat, lowercased and without ".txt".
        File base = new File(StoragePaths.getBaseDirPath(fixture.app));
        assertTrue(new File(base, "catalog").length() > 0);
        // The singer's file is stored under the fixture's hashed form of the name.
        assertTrue(new File(base, fixture.hashedName(AppFixture.SINGER)).length() > 0);
        // The archive itself is gone once it has been unpacked.
        assertFalse(new File(StoragePaths.getBaseZipPath(fixture.app)).exists());
        // While the search is shown, the title is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void failedDownloadShowsNoNetworkAndDropsTheDialog() {
        // With nothing served, every download fails.
        fixture.files.clear();
        Robolectric.buildActivity(ActivityMain.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(fixture.app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singerIsChosenFromTheSearchOrTheShowAllMenu() {
        final ActivityMain activity = launchToSearch();
        MyAutoComplete search = activity.findViewById(R.id.auto_text_down);
        // The search offers two singers from the catalog.
        assertEquals(2, search.getAdapter().getCount());

        // Back before the keyboard handles it hides the search and shows the title in its place.
        search.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());

        // Clicking the title brings the search back.
        activity.findViewById(R.id.title).performClick();
        waitFor(() -> search.getVisibility() == View.VISIBLE);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The chosen singer is saved under k2 at once; the title changes only when the songs have
        // loaded.
        assertEquals(AppFixture.SINGER, Prefs.getString(activity, "k2", null));
        waitFor(() -> title(activity).equals(AppFixture.SINGER));

        activity.onShowAllAppClick(activity.findViewById(R.id.title));
        // The show-all menu lists singers by name; Singer B has a single album.
        AppFixture.tapQuickAction("Singer B");
        waitFor(() -> title(activity).equals("Singer B"));
        ExpandableListView list = activity.findViewById(R.id.list_song_expandable);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void refreshClearsTheDataAndStartsOver() {
        final ActivityMain activity = fixture.launchWithSongs();
        // Refresh clears the saved singer and starts again from the search, the same as a first
        // start.
        activity.onRefreshClick(null);
        waitFor(() -> activity.findViewById(R.id.auto_text_down).getVisibility() == View.VISIBLE);
        assertNull(Prefs.getString(activity, "k2", null));
        assertTrue(new File(StoragePaths.getStagingDirPath(activity)).length() > 0);
    }

    @Test
    public void storagePermissionIsAskedForAndARefusalCloses() {
        // With the permission denied, setup asks for it with request code 1.
        shadowOf(fixture.app).denyPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ActivityMain refused = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(1, shadowOf(refused).getLastRequestedPermission().requestCode);
        // The result is fed in directly with an empty permission array, so the activity must
        // decide by the grant results alone: -1 means denied and 0 granted.
        refused.onRequestPermissionsResult(1, new String[0], new int[] {-1, -1});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("grant the permission"));
        assertTrue(refused.isFinishing());

        // The denial still stands here, so only the fed-in grant of 0, 0 lets this activity reach
        // the search.
        ActivityMain granted = Robolectric.buildActivity(ActivityMain.class).setup().get();
        granted.onRequestPermissionsResult(1, new String[0], new int[] {0, 0});
        waitFor(() -> granted.findViewById(R.id.auto_text_down).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sharedTextIsShownFromTheStartingAndANewIntent() {
        Prefs.putString(fixture.app, "k2", AppFixture.SINGER);
        // Shared text that is a link is shown by its last path segment, so this link gives
        // "text:Hello".
        Intent intent = new Intent(fixture.app, ActivityMain.class).putExtra(Intent.EXTRA_TEXT, "http://host/songs/Hello");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        waitFor(() -> "text:Hello".equals(ShadowToast.getTextOfLatestToast()));
        // A new intent shows its text at once, and plain text is shown as it is.
        controller.newIntent(new Intent().putExtra(Intent.EXTRA_TEXT, "plain"));
        assertEquals("text:plain", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedVersionCodeIsKept() {
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The installed version code is written under k3 in the background, hence the wait for it
        // to become 1.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(fixture.app).getInt("k3", 0) == 1);
    }
}

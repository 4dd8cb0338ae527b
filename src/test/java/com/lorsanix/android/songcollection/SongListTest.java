/*
 * Drives the main screen after the fixture has stored a singer's songs, calling the activity's
 * click handlers directly and checking their results. Those results are the intents it starts, the
 * selection it leaves in SongRepository, the bookmarks ObjectStore keeps and the groups the
 * adapter shows. Row and menu actions are reached by clicking a view and then tapping a labelled
 * quick action. Drawer checks advance the looper in steps, so that the drawer's animation can
 * finish.
 */
package com.lorsanix.android.songcollection;

import static com.lorsanix.android.songcollection.AppFixture.tapQuickAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorsanix.android.songcollection.activity.ActivityMain;
import com.lorsanix.android.songcollection.activity.InfoActivity;
import com.lorsanix.android.songcollection.activity.LyricsActivity;
import com.lorsanix.android.songcollection.activity.VideoPlayerActivity;
import com.lorsanix.android.songcollection.adapter.SongListAdapter;
import com.lorsanix.android.songcollection.data.SongRepository;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.util.ObjectStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The song list of a stored singer and what its rows, menus and drawer do.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    @Rule
    public final AppFixture fixture = new AppFixture();
    private ActivityMain activity;
    private ExpandableListView list;
    private SongListAdapter adapter;

    @Before
    public void setUp() {
        // Every test starts from a launched activity whose list already holds the stored singer's
        // albums.
        activity = fixture.launchWithSongs();
        list = activity.findViewById(R.id.list_song_expandable);
        adapter = (SongListAdapter) list.getExpandableListAdapter();
    }

    /**
     * A null convertView makes the adapter build a fresh row each time, so clicks reach listeners
     * bound to that group and child.
     */
    private View songRow(int group, int child) {
        return adapter.getChildView(group, child, false, null, list);
    }

    private Song song(int group, int child) {
        return adapter.getChild(group, child);
    }

    /**
     * Takes the next started intent off the shadow's queue and gives null when nothing was
     * started.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void songListIsDecryptedIntoAlbumsAndTheLyricsAreUnpacked() {
        assertEquals(AppFixture.SINGER, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Album One", adapter.getGroup(0).getName());
        assertEquals("Album Two", adapter.getGroup(1).getName());
        assertEquals(Arrays.asList(new Song("First Song", "abcdefghijk"), new Song("Second Song", "bcdefghijkl")),
                adapter.getGroup(0).getSongs());
        // The lyrics for First Song are stored as firstsong: the title lowercased, with its space
        // removed.
        assertTrue(new java.io.File(fixture.lyricsDir(), "firstsong").isFile());
    }

    @Test
    public void songRowOffersPlayLyricsVideoAndBookmarks() {
        View title = songRow(0, 0).findViewById(R.id.song_title);
        // Each action needs its own click on the title; tapQuickAction then picks an entry by its
        // label.
        title.performClick();
        tapQuickAction(string(R.string.add_to));
        assertEquals(Collections.singletonList(song(0, 0)), ObjectStore.loadBookmarks(activity));
        title.performClick();
        tapQuickAction(string(R.string.del_from));
        assertTrue(ObjectStore.loadBookmarks(activity).isEmpty());

        title.performClick();
        tapQuickAction(string(R.string.lyrics));
        Intent lyrics = nextStarted();
        assertEquals(LyricsActivity.class.getName(), lyrics.getComponent().getClassName());
        assertEquals("First Song", lyrics.getStringExtra("song_title"));

        title.performClick();
        // This label is matched literally rather than through a string resource.
        tapQuickAction("Change Video");
        Intent video = nextStarted();
        assertEquals("android.intent.action.SEARCH", video.getAction());
        // The query joins the singer and the title with a space: "Singer A" and "First Song" give
        // "Singer A First Song".
        assertEquals("Singer A First Song", video.getStringExtra("query"));

        title.performClick();
        tapQuickAction(string(R.string.play));
        assertEquals(VideoPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Play puts just this song into the shared selection before the player activity starts.
        assertEquals(Collections.singletonList(song(0, 0)), SongRepository.getInstance().getSelectedSongs());
    }

    @Test
    public void albumCounterChecksUnchecksAndPlaysTheAlbum() {
        View counter = adapter.getGroupView(0, false, null, list).findViewById(R.id.group_counter);
        // The counter shows how many songs the album holds.
        assertEquals("2", ((TextView) counter).getText().toString());
        counter.performClick();
        tapQuickAction(string(R.string.check_all));
        assertTrue(adapter.getGroup(0).allChecked());
        counter.performClick();
        tapQuickAction(string(R.string.uncheck_all));
        assertTrue(adapter.getSelectedSongs().isEmpty());
        counter.performClick();
        tapQuickAction("Play Album");
        // Play Album selects the whole album, in the album's order.
        assertEquals(adapter.getGroup(0).getSongs(), SongRepository.getInstance().getSelectedSongs());
    }

    @Test
    public void checkedSongsPlayTogetherAndNoneCheckedAsksToSelect() {
        // The handler is given a null view, so it must not use its argument.
        activity.onPlayMultipleClick(null);
        assertEquals(string(R.string.pls_select), ShadowToast.getTextOfLatestToast());
        // With nothing checked, only the toast appears and no activity starts.
        assertNull(nextStarted());

        // Songs are checked in the order Album Two, then Album One, yet the selection comes back
        // in list order, song(0,1) before song(1,0).
        songRow(1, 0).findViewById(R.id.song_check).performClick();
        songRow(0, 1).findViewById(R.id.song_check).performClick();
        activity.onPlayMultipleClick(null);
        assertEquals(Arrays.asList(song(0, 1), song(1, 0)), SongRepository.getInstance().getSelectedSongs());

        // A row's own play button replaces the checked selection with that one song.
        songRow(1, 0).findViewById(R.id.song_play).performClick();
        assertEquals(Collections.singletonList(song(1, 0)), SongRepository.getInstance().getSelectedSongs());
    }

    @Test
    public void bookmarkAndAlbumViews() {
        Song bookmarked = song(1, 0);
        // Bookmarks are saved before the bookmark view opens, which then reads them back from the
        // store.
        ObjectStore.saveBookmarks(Collections.singletonList(bookmarked), activity);
        activity.onFavoriteClick(null);
        assertEquals(1, adapter.getGroupCount());
        assertEquals(Collections.singletonList(bookmarked), adapter.getGroup(0).getSongs());
        // The bookmarks appear as a single group that is already expanded.
        assertTrue(list.isGroupExpanded(0));
        activity.onAlbumListClick(null);
        assertEquals(2, adapter.getGroupCount());
        activity.onFavoriteClick(null);
        // Home from the bookmark view brings back the two albums.
        activity.onHomeClick(null);
        assertEquals(2, adapter.getGroupCount());
    }

    @Test
    public void listAndPopupMenus() {
        // The title serves only as the menu's anchor.
        activity.onListClick(activity.findViewById(R.id.title));
        tapQuickAction(string(R.string.about));
        assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.onListClick(activity.findViewById(R.id.title));
        tapQuickAction(string(R.string.share));
        assertEquals(Intent.ACTION_SEND, nextStarted().getAction());

        activity.onVerticalBarClick(activity.findViewById(R.id.title));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(4, popup.getMenu().size());
        MenuItem email = popup.getMenu().findItem(R.id.action_email);
        // Calls the listener the activity set on the popup, as a tap on the email item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(email);
        // Email goes out through a chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void aboutScreenShowsNameAndVersion() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The text joins the app's name and its version name.
        assertEquals("Song Collection 1.0", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
    }

    private void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms, one second in all, with computeScroll after each, let the
        // drawer's scroller finish its motion, so that isDrawerOpen reports where it ends.
        for (int i = 0; i < 20; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void menuButtonTogglesTheDrawerAndBackUnwinds() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.onHamClick(null);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onHamClick(null);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        activity.onHamClick(null);
        settle(drawer);
        list.expandGroup(0);
        // Back unwinds one layer at a time: first the expanded group collapses while the drawer
        // stays open, then the drawer closes, and only then does the activity finish.
        activity.onBackPressed();
        assertFalse(list.isGroupExpanded(0));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

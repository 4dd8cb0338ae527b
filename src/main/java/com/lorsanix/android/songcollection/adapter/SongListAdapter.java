/*
 * Feeds an expandable list with albums as groups and their songs as children. loadSongs replaces
 * the loaded albums, and showGroup then switches the visible list between those albums and a
 * single album built from the saved bookmarks. Every count, group and child lookup reads the
 * visible list. Checks live on the Song objects themselves, so the row views, setGroupSelected and
 * getSelectedSongs all share that one state.
 */
package com.lorsanix.android.songcollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsanix.android.songcollection.R;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.model.SongGroup;
import com.lorsanix.android.songcollection.util.AppUtils;
import com.lorsanix.android.songcollection.util.ObjectStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The albums of the stored singer, or the bookmarks as one album, with their songs as children.
 */
public class SongListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * loadedGroups keeps the last loaded albums; groups is what the list shows, and it points
     * either at loadedGroups or at the one-album bookmarks list.
     */
    private List<SongGroup> loadedGroups = new ArrayList<>();
    private List<SongGroup> groups = loadedGroups;

    public SongListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the singer's albums and shows them all. It runs on a worker thread while the list is
     * detached from the adapter.
     */
    public void loadSongs(String key) {
        loadedGroups = AppUtils.loadSongs(key, context);
        // Resets the view to all albums, so a bookmarks view chosen earlier is dropped after a
        // reload.
        groups = loadedGroups;
    }

    public List<SongGroup> getGroups() {
        return groups;
    }

    /**
     * Mode 50 shows the bookmarks as a single album; any other mode shows all loaded albums.
     */
    public void showGroup(int mode) {
        if (mode == 50) {
            // Builds a fresh album from the store on each call, so its songs are new objects with
            // every check cleared, and checks made on them never reach the loaded albums.
            groups = Collections.singletonList(new SongGroup("Bookmarks", ObjectStore.loadBookmarks(context), 0));
        } else {
            groups = loadedGroups;
        }
    }

    public void setGroupSelected(boolean checked, SongGroup group) {
        for (Song song : group.getSongs()) {
            song.setChecked(checked);
        }
        // Redraws the rows so that their check boxes pick up the new state.
        notifyDataSetChanged();
    }

    /**
     * The checked songs of the loaded albums, in list order.
     */
    public List<Song> getSelectedSongs() {
        List<Song> selected = new ArrayList<>();
        // Walks loadedGroups, not groups, so songs checked while the bookmarks album is shown are
        // separate objects and are not counted.
        for (SongGroup group : loadedGroups) {
            for (Song song : group.getSongs()) {
                if (song.isChecked()) {
                    selected.add(song);
                }
            }
        }
        return selected;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getSongs().size();
    }

    @Override
    public SongGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Song getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSongs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, as hasStableIds admits, so an id names a row only until the
        // list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; every field below is set again, so a reused
        // row shows nothing stale.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.song_group_row, parent, false);
        SongGroup group = getGroup(groupPosition);
        ((TextView) row.findViewById(R.id.group_name)).setText(group.getName());
        TextView counter = row.findViewById(R.id.group_counter);
        counter.setText(String.valueOf(group.getSongs().size()));
        // The counter carries its album, so a listener on that view can reach the group from the
        // view alone.
        counter.setTag(group);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.song_row, parent, false);
        Song song = getChild(groupPosition, childPosition);
        TextView title = row.findViewById(R.id.song_title);
        title.setText(song.getTitle());
        title.setTag(song);
        CheckBox check = row.findViewById(R.id.song_check);
        check.setChecked(song.isChecked());
        // The title, the check box and the play button all carry the same song, so any of them
        // leads back to it.
        check.setTag(song);
        row.findViewById(R.id.song_play).setTag(song);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

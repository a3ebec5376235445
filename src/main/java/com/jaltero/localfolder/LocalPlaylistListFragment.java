/*
 * Reuses LocalFileListFragment's list, paging and action mode to show the playlists saved in
 * ServerStore instead of a directory's contents. Its own context menu holds a single delete entry,
 * which removes the playlist from the store, deletes the file and reloads the list. Outside action
 * mode a tap on a row that is an existing file plays that playlist, and every other tap goes to
 * the base handler.
 */
package com.jaltero.localfolder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.util.ArrayList;

public class LocalPlaylistListFragment extends LocalFileListFragment implements IRefreshListView {
  /**
   * The playlist paths as last read from ServerStore, in stored order.
   */
  private ArrayList<String> playlistPaths;

  public static Fragment newInstance() {
    Fragment fragment = new LocalPlaylistListFragment();
    return fragment;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    MenuInflater inflater = getActivity().getMenuInflater();
    inflater.inflate(R.menu.playlist_context_menu, menu);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The title is set before the base setup runs.
    getSherlockActivity().getSupportActionBar().setTitle(R.string.playlists);
    super.onViewCreated(view, savedInstanceState);
    registerForContextMenu(getListView());
  }

  @Override
  protected final boolean handleContextItem(final MenuItem item, final int position) {
    File file = (File) getListAdapter().getItem(position);

    switch (item.getItemId()) {
    case R.id.delete_playlist:
      // The entry is removed from the store before the file is deleted, and the refresh then
      // rebuilds the rows from the store.
      ServerStore.getInstance(getActivity()).removePlaylist(file.getAbsolutePath());
      file.delete();
      refreshListView();
      break;
    default:
      break;
    }
    
    return true;
  }
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
        .getMenuInfo();

    if (menuInfo != null) {
      handleContextItem(item, menuInfo.position);
    } else {
      // For non-context menu group
      result = super.onContextItemSelected(item);
    }

    return result;
  }
  
  /** Every row is a playlist, whatever its file's name: a tap plays it as one. */
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    File file = (File) getListAdapter().getItem(position);
    // While an action mode is active, the base handler toggles the row's checkbox instead of
    // playing.
    if (actionMode == null && file.isFile())
      PlaybackManager.getInstance().playPlaylist(file.getAbsolutePath(), file.getName());
    else
      super.onListItemClick(l, v, position, id);
  }

  /**
   * Reads paths from ServerStore instead of scanning a directory, so containerDir is not needed.
   * mediaItems stays empty: onListItemClick plays the rows as playlists.
   */
  @Override
  public void refreshListView() {
    folders.clear();
    files.clear();
    mediaItems.clear();
    // Every path goes into files in stored order and folders stays empty, so each row position is
    // an index into files. With no playlists, refillList shows the placeholder row.
    playlistPaths = ServerStore.getInstance(getActivity()).getPlaylists();
    for (String path : playlistPaths) {
      File file = new File(path);
      files.add(file);
    }
    refillList();
  }
}

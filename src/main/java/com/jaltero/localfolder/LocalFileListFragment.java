/*
 * Lists the media files and subfolders of one directory, whose path is passed as a fragment
 * argument. From the list the user can open folders, play files or playlists, rename, delete or
 * make a thumbnail through the context menu, and pick several files in an action mode to export as
 * a playlist or delete. refreshListView scans the directory into folders and files, sorts both,
 * and builds mediaItems with one entry per file in the same order. refillList then loads the first
 * pageSize entries into the adapter, and scrolling near the end appends more through
 * appendNextPage. Adapter positions therefore run over folders first and files after, and clicks
 * rely on this to map back to mediaItems.
 */
package com.jaltero.localfolder;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.gui.Dialogs;
import com.jaltero.goodplayer.interfaces.IActionModeListener;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayer.interfaces.ISortable;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.util.MediaFileFilter;
import com.jaltero.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.videolan.libvlc.LibVLC;

public class LocalFileListFragment extends SherlockListFragment implements
    AbsListView.OnScrollListener, IActionModeListener, IRefreshListView, ISortable {
  /**
   * Stays null when no argument was given, and refreshListView then does nothing.
   */
  protected String containerDir = null;
  protected LocalFileListAdaper adapter = null;
  protected ArrayList<MediaItem> mediaItems = null;
  protected ArrayList<File> folders = null;
  protected ArrayList<File> files = null;
  /**
   * Holds 1 or -1 and is changed only by sortBy; the comparators are built with this fragment.
   */
  protected int sortDirection = 1;
  protected int sortField = 0;
  
  /**
   * The path is stored under the key that onCreate reads back, and fragment arguments survive
   * re-creation.
   */
  public static Fragment newInstance(String uri) {
    Fragment fragment = new LocalFileListFragment();
    Bundle args = new Bundle();
    args.putString("ContainerDirString", uri);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("LocalFileListFragment", "onCreate");

    if (getArguments() != null) {
      containerDir = getArguments().getString("ContainerDirString");
    }

    // create our list and custom adapter
    adapter = new LocalFileListAdaper(getActivity());
    // The three lists start empty here and are filled on each onStart through refreshListView.
    mediaItems = new ArrayList<MediaItem>();
    folders = new ArrayList<File>();
    files = new ArrayList<File>();

    setListAdapter(adapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    
    listView = (ListView) view.findViewById(android.R.id.list);
    // Multiple choice makes the ListView track the checked positions that the action mode callback
    // reads; the scroll listener drives the paging.
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    listView.setOnScrollListener(this);
    
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    registerForContextMenu(getListView());
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    File file = adapter.getItem(position);
    // Outside action mode a directory opens in a new fragment placed on the back stack, so Back
    // returns to this list.
    if (file.isDirectory() && actionMode == null) {
      // open it
      Fragment newContentFragment = LocalFileListFragment.newInstance(file.getAbsolutePath());
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment_placeholder, newContentFragment);
      transaction.addToBackStack(null);
      transaction.commit();
    } else if (actionMode != null) {
      // In action mode a tap toggles the row's checkbox, but only files are recorded as checked,
      // in both the adapter map and the ListView; directories are stored as false.
      LocalFileListAdaper.ViewHolder holder = (LocalFileListAdaper.ViewHolder)v.getTag();
      holder.checkBox.toggle();
      adapter.getCheckedItems().put(position, holder.checkBox.isChecked() && file.isFile());
      this.listView.setItemChecked(position, holder.checkBox.isChecked() && file.isFile());
      adapter.notifyDataSetChanged();
    } else if (!file.getName().equals(getResources().getString(R.string.no_media_file))) {
      // play it
      if (CommonUtils.isPlaylistFile(file.getName())) {
        // Reached only when the row's name differs from the no-media placeholder text, so tapping
        // the placeholder does nothing.
        PlaybackManager.getInstance()
            .playPlaylist(file.getAbsolutePath(), file.getName());
      } else {
        // Subtracting the folder count turns the row position into an index into files and
        // mediaItems: with 3 folders, row 5 is files[2]. This depends on mediaItems matching files
        // index for index.
        PlaybackManager.getInstance()
            .playMediaList(mediaItems, position - folders.size(), false);
      }
    }
  }
  
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    AppLog.debug("LocalFileListFragment","onScroll:"+firstVisibleItem+":"+visibleItemCount+":"+totalItemCount);
    // Points one past the last visible row; for example, a first visible row of 10 with 8 visible
    // gives 18.
    lastVisibleIndex = firstVisibleItem + visibleItemCount;
  }
  
  private int lastVisibleIndex = 0;
  /**
   * The first page loads up to 100 rows, and each later page adds up to threshold rows. A new page
   * is requested once the last visible row comes within threshold/3 (10) rows of the end.
   */
  private int pageSize = 100;
  private int threshold =  30;
  private int isLoading = 0;
  ListView listView = null;
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    AppLog.debug("LocalFileListFragment","onScrollStateChanged:"+scrollState);
    // Checked on each scroll state change. With 100 rows loaded and 250 entries in all, a
    // lastVisibleIndex of 90 or more triggers the next page.
    if (lastVisibleIndex >= adapter.getCount()-(threshold/3) && isLoading == 0 && (adapter.getCount() < folders.size()+files.size())) {
      appendNextPage();
    }
  }

  /**
   * Continues from the end of the adapter: index shown + i picks a folder while it is below the
   * folder count, and a file at shown + i - folders.size() after that. With 4 folders and 100 rows
   * shown, the next row is files[96]. The first visible position and its top offset are restored
   * after each add so the view does not jump. The list must have at least one child view.
   */
  private void appendNextPage() {
    // The number of entries already shown is the offset into folders followed by files.
    int shown = this.adapter.getCount();
    int firstVisiblePosition = listView.getFirstVisiblePosition();
    int oldTop = listView.getChildAt(0).getTop();
    
    for (int i = 0; shown + i < folders.size() + files.size() && i < threshold; i++) {
      if (shown + i < folders.size()) adapter.add(folders.get(shown + i));
      else adapter.add(files.get(shown + i - folders.size()));
      adapter.notifyDataSetChanged();
      listView.setSelectionFromTop(firstVisiblePosition, oldTop);
    }

  }

  @Override
  public void onStart() {
    super.onStart();

    Log.d("LocalFileListFragment", "onStart");

    // The rescan runs on every start, so coming back through Back shows renames and deletes. The
    // title is the last part of the path.
    refreshListView();
    if (containerDir != null)
      getSherlockActivity().getSupportActionBar().setTitle(
          CommonUtils.getFileName(containerDir));
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected final void refillList() {
    this.adapter.clear();
    // After the clear the count is 0, so filling always starts from the first folder and stops
    // after pageSize entries.
    int shown = this.adapter.getCount();
    for (int i = 0; shown + i < folders.size() + files.size() && i < this.pageSize; i++) {
      if (shown + i < folders.size()) adapter.add(folders.get(shown + i));
      else adapter.add(files.get(shown + i - folders.size()));
    }
    if (adapter.getCount() == 0) {
      // A placeholder File named by the no-media string keeps one row in an empty list;
      // onListItemClick skips it by that name.
      adapter.add(new File(getResources().getString(R.string.no_media_file)));
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void refreshListView() {
    if (containerDir == null)
      return;
    // All three lists are cleared first so a rescan does not add entries twice.
    folders.clear();
    files.clear();
    mediaItems.clear();
    File folder = new File(containerDir);
    // listFiles returns null when the path is not a readable directory; the lists then stay empty
    // and the placeholder row is shown.
    File[] fileList = folder.listFiles(new MediaFileFilter());
    if (fileList != null) {
      for (File f : fileList) {
        if (f.isFile()) files.add(f);
        else if (f.isDirectory()) folders.add(f);
      }
    }
    Collections.sort(folders, new LocalFileComparator(this));
    Collections.sort(files, new LocalFileUpperCaseComparator(this));
    // Files the library doesn't know get a plain item, so mediaItems lines up with files, and
    // trigger a scan so they are picked up later.
    boolean needSave = false;
    for (File file : files) {
      MediaItem item = GoodPlayerHelper.getInstance().getMedia(LibVLC.PathToURI(file.getAbsolutePath()));
      if (item != null)
        this.mediaItems.add(item);
      else {
        this.mediaItems.add(new MediaItem(LibVLC.PathToURI(file.getAbsolutePath()), false));
        needSave = true;
      }
    }
    // some files are not known yet, so let the media library pick them up
    if (needSave) {
      GoodPlayerHelper.getInstance().scanMedia(getActivity());
    }
    refillList();
  }

  /**
   * position is the adapter row from the context menu, and the method returns true whichever item
   * was picked. The thumbnail size converts 120x80 dp to pixels, so density 2.0 gives 240x160.
   * LocalPlaylistListFragment overrides this method.
   */
  protected boolean handleContextItem(final MenuItem item, final int position) {
    File file = (File) getListAdapter().getItem(position);
    switch (item.getItemId()) {
    case R.id.file_edit_context_menu_rename:
      Dialog dialog = Dialogs.createRenameDialog(getActivity(), file.getAbsolutePath(), new LocalFileRefreshTask(this));
      dialog.show();
      break;
    case R.id.file_edit_context_menu_delete:
      dialog = Dialogs.createDeleteDialog(getActivity(), file.getAbsolutePath(), new LocalFileRefreshTask(this));
      dialog.show();
      break;
    case R.id.file_edit_context_menu_thumbnail:
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      float scale = metrics.density;
      NetworkUtils.createThumbnail(file.getAbsolutePath(), 
          (int)(120*scale), 
          (int)(80*scale), 
          new RefreshOnUiRunnable(this));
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

    // The menu info is null when the item did not come from the list's context menu, so the base
    // handler takes it.
    if (menuInfo != null) {
      handleContextItem(item, menuInfo.position);
    } else {
      // For non-context menu group
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    MenuInflater inflater = getActivity().getMenuInflater();
    // The same edit menu is inflated for every row, folders included.
    inflater.inflate(R.menu.file_edit_context_menu, menu);
  }
  
  final class ActionModeCallback implements ActionMode.Callback {
    final LocalFileListFragment fragment = LocalFileListFragment.this;
    String title;
    StringBuilder builder = new StringBuilder();

    @Override
    public final boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
      boolean hasCheckedItems = false;
      // Reads the ListView's checked positions, not the adapter map. If none of them is true, the
      // mode ends and no action runs.
      SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
      for (int i = 0; i < checkedItems.size(); i++) {
        if (checkedItems.valueAt(i)) {
          hasCheckedItems = true;
          break;
        }
      }
      if (!hasCheckedItems) {
        actionMode.finish();
        return true;
      }
      switch (item.getItemId()) {
      case R.id.cab_action_new_playlist:
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Context context = getActivity();
        // The task receives the checked positions before the name dialog opens. The text field is
        // prefilled with a default .m3u name and handed to the confirm listener together with the
        // task.
        ExportPlaylistTask task = new ExportPlaylistTask(this,
            checkedItems);
        final EditText editText = new EditText(context);
        editText.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT));
        editText.setText("NewPlaylist.m3u");
        editText.setOnFocusChangeListener(new ShowKeyboardOnFocusListener(this, context));
        alertDialogBuilder
            .setTitle(R.string.new_playlist)
            .setView(editText)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(android.R.string.yes,
                new PlaylistNameConfirmListener(this, editText, task))
            .setNegativeButton(android.R.string.cancel, null).create().show();
        break;
      case R.id.cab_action_delete:
        Dialog dialog = Dialogs.createDeleteSelectedDialog(getActivity(), new DeleteSelectedFilesTask(this, checkedItems));
        dialog.show();
        break;
      }
      return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode,
        com.actionbarsherlock.view.Menu menu) {
      // The cast requires this fragment to be hosted by MainActivity.
      com.actionbarsherlock.view.MenuInflater inflater = ((MainActivity) getActivity()).getSupportMenuInflater();
      inflater.inflate(R.menu.contextual_actions, menu);
      adapter.setSelectionMode(true);
      return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
      // Unchecks every row. The field is cleared only when the ending mode is the current one, so
      // an older callback cannot null out a newer mode.
      for (int i = 0; i < listView.getAdapter().getCount(); i++) {
        listView.setItemChecked(i, false);
      }
      if (actionMode == LocalFileListFragment.this.actionMode)
        LocalFileListFragment.this.actionMode = null;
      adapter.setSelectionMode(false);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode,
        com.actionbarsherlock.view.Menu menu) {
     // Returning false reports that the menu was not changed.
     return false;
    }

  }

  ActionMode actionMode;
  
  @Override
  public void startActionMode() {
    // Does nothing while a mode is already active, so repeated calls do not stack modes.
    if (actionMode == null) {
      // Taps outside the mode leave rows checked in the ListView, so the selection starts empty.
      listView.clearChoices();
      actionMode = ((MainActivity)getActivity()).startActionMode(new ActionModeCallback());
      adapter.setSelectionMode(true);
    }
  }

  @Override
  public void sortBy(int key) {
    // Picking the current key again flips sortDirection between 1 and -1. A different key sets
    // that field with direction 1, and unknown keys fall back to field 0 with direction 1.
    switch (key) {
    case 0:
      if (sortField == 0) {
        sortDirection *= -1;
      } else {
        sortField = 0;
        sortDirection = 1;
      }
      break;
    case 1:
      if (sortField == 1) {
        sortDirection *= -1;
      } else {
        sortField = 1;
        sortDirection = 1;
      }
      break;
    default:
      //same as name
      sortField = 0;
      sortDirection = 1;
    }
    Collections.sort(folders, new LocalFileIgnoreCaseComparator(this));
    // The file order changes here, so mediaItems is rebuilt and the list is refilled from the
    // first page. Unlike refreshListView, this does not start a media scan.
    Collections.sort(files, new LocalFileIgnoreCaseComparator(this));
    // As in refreshListView, one item per file keeps mediaItems aligned index for index with files.
    this.mediaItems.clear();
    for (File file : files) {
      MediaItem item = GoodPlayerHelper.getInstance().getMedia(LibVLC.PathToURI(file.getAbsolutePath()));
      this.mediaItems.add(item != null ? item : new MediaItem(LibVLC.PathToURI(file.getAbsolutePath()), false));
    }
    refillList();
  }
}

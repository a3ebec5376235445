/*
 * Lets the user pick a directory by walking down from the device's storage roots, listing only
 * subdirectories that pass DirectoryFilter. A null currentDir means the root list built by
 * browsePaths; any other value is the directory browseDirectory is showing. Each step down in
 * onListItemClick pushes the current scroll position onto positionStack, and onKeyDown pops it
 * after moving back to the parent, so back returns to the same place in the list. A broadcast
 * receiver for storage mount, unmount, removal and eject events is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.jaltero.goodplayer.gui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Stack;

public class BrowserActivity extends SherlockListActivity {
    public final static String TAG = "VLC/BrowserActivity";

    private BrowserAdapter adapter;
    private File currentDir;
    /**
     * Snapshot of the storage roots taken by loadStoragePaths; onKeyDown compares currentDir
     * against it to decide when back should return to the root list.
     */
    private String[] storagePaths;
    /**
     * Gets one entry for each step down made in onListItemClick, and onKeyDown pops one for each
     * step back up.
     */
    private final Stack<ScrollPosition> positionStack = new Stack<ScrollPosition>();
    private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);

    private void loadStoragePaths() {
        ArrayList<String> paths = new ArrayList<String>();

        paths.addAll(Arrays.asList(DeviceUtils.getStoragePaths()));

        storagePaths = paths.toArray(new String[paths.size()]);
    }

    /**
     * Replaces the list with the accepted subdirectories of dir. A null or missing dir leaves the
     * list as it is, and a dir with no accepted subdirectories shows a toast and closes the
     * activity.
     */
    private void browseDirectory(File dir){
        if (dir == null || !dir.exists() || dir.getPath() == null || dir.getPath().equals("/add/a/path")) {
            return;
        }
        
        adapter.clear();
        currentDir = dir;

        File[] files = dir.listFiles(new DirectoryFilter());
        if(files != null && files.length > 0){
            for (int i = 0; i < files.length; i++) {
                adapter.addItem(files[i]);
            }
            adapter.update();
            // Resets to the top; when going back, onKeyDown overrides this with the popped
            // position right after the call.
            getListView().setSelection(0);
        }else{
            DeviceUtils.showToast(this, R.string.nosubdirectory);
            finish();
        }
    }

    /**
     * Builds the root list from the given paths and skips any that do not exist; clearing
     * currentDir marks this view for onKeyDown and refresh.
     */
    private void browsePaths(String[] paths) {
        currentDir = null;
        adapter.clear();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists())
                adapter.addItem(file);
        }
        adapter.update();
        getListView().setSelection(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The theme is chosen before super.onCreate so the views use it: "0" selects the white theme
	// and any other stored value selects the black one.
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	final String appTheme = prefs.getString("app_theme", "0");
	if (appTheme.equals("0"))
	    setTheme(R.style.Theme_GoodPlayerWhite);
	else
	    setTheme(R.style.Theme_GoodPlayerBlack);

        super.onCreate(savedInstanceState);

	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	ImageView img = (ImageView)findViewById( DeviceUtils.isTablet() ? android.R.id.home : R.id.abs__home);
	if (img != null)
	    img.setPadding(20, 0, 0, 0);

	setContentView(R.layout.browser);

	adapter = new BrowserAdapter(this);
        setListAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Storage broadcasts carry file URIs, and a filter without a data scheme would not match
        // them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);

        loadStoragePaths();
        browsePaths(storagePaths);
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        final File file = adapter.getItem(position);

        if (currentDir == null && !file.getPath().equals("/add/a/path") &&
            Arrays.asList(DeviceUtils.getStoragePaths()).contains(file.getPath())) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);

        adapter.clear();

        positionStack.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Example with root "/mnt/sdcard": from "/mnt/sdcard/Movies" back lists "/mnt/sdcard" and
        // restores the saved scroll; from "/mnt/sdcard" back shows the root list; from the root
        // list it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentDir == null)
                return super.onKeyDown(keyCode, event);
            else{
                boolean root = false;
                for (String path : storagePaths) {
                    if (currentDir.getPath().equals(path)) {
                        root = true;
                        break;
                    }
                }
                if (root) {
                    browsePaths(storagePaths);
                    return true;
                } else {
                    browseDirectory(currentDir.getParentFile());
                    // When no position was saved, the event still goes to the default handling
                    // below after the parent is listed.
                    if(positionStack.size()>0){
                        ScrollPosition pos = positionStack.pop();

                        getListView().setSelectionFromTop(pos.position, pos.top);
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id){
        File file = adapter.getItem(position);
        final String path = file.getPath();

        if (path.equals("/add/a/path")) {
        }
        // The subdirectories are checked here first, so a leaf shows only a toast and the activity
        // stays open; calling browseDirectory on a leaf would close it.
        File[] files = file.listFiles(new DirectoryFilter());

        if(files != null && files.length > 0){
            int currentPosition = l.getFirstVisiblePosition();
            // Child 0 is the first visible row, and its top is negative when that row is partly
            // scrolled off, so setSelectionFromTop can restore the exact pixel offset.
            int currentTop = l.getChildAt(0).getTop();

            positionStack.push(new ScrollPosition(currentPosition, currentTop));
            browseDirectory(file);
        }else {
            DeviceUtils.showToast(this, R.string.nosubdirectory);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		break;
        }

        // Reports every menu item as handled, including ones the switch ignores.
        return true;
    }

    /**
     * Reloads the view in place: at the root it rereads the storage paths, otherwise it relists
     * currentDir, which closes the activity if no subdirectories remain.
     */
    public void refresh() {
        if (currentDir == null) {
            loadStoragePaths();
            browsePaths(storagePaths);
        } else {
            browseDirectory(currentDir);
        }
        adapter.notifyDataSetChanged();
    }

    private final class DirectoryFilter implements FileFilter {
        @Override
        public final boolean accept(File file) {
            // Lower-casing with the English locale keeps the match against the exclusion list
            // independent of the device language.
            return file.isDirectory() && !MediaItem.excludedDirectories.contains(file.getPath().toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * position is the adapter index of the first visible row and top is that row's pixel offset
     * from the list's top edge.
     */
    private final class ScrollPosition{
        int position;
        int top;

        public ScrollPosition(int position, int top) {
            super();
            this.position = position;
            this.top = top;
        }
    }
}

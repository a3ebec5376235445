/*
 * Base list screen for browsing a shared media server: subclasses supply browseDirectory,
 * getPlaylistName and destroyObject, and this class runs them. A LoadTask runs browseDirectory on
 * a worker thread under a cancellable progress dialog; in browse mode its results become folders
 * and files, are sorted, and are paged into the adapter folders first, 100 rows at first and 30
 * more as scrolling nears the end. In playlist mode the task walks a folder tree into an m3u held
 * in playlistBuilder, saves it, then plays it or queues its entries for download. The
 * startPlayback, downloadAfterLoad and loadingPlaylist flags carry that choice from the context
 * menu to onPostExecute. An action mode lets the user check files and download them or export them
 * as a playlist.
 */
package com.jaltero.network;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import com.actionbarsherlock.view.Menu;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.util.MediaComparator;
import com.jaltero.util.NetworkUtils;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.gui.Dialogs;
import com.jaltero.goodplayer.interfaces.IActionModeListener;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayer.interfaces.ISortable;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;
import com.jaltero.network.download.DownloadTask;
import com.jaltero.upnp.UPnPFileListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class SharedServerFileListFragment extends
		SherlockListFragment implements AbsListView.OnScrollListener,
		IActionModeListener, IRefreshListView, ISortable {
	/**
	 * The dialog of the current load only; dismissProgress sets it back to null, so later calls do
	 * nothing.
	 */
	ProgressDialog progressDialog;

	/**
	 * Shared by all instances; its INVALIDATE_ID id is what loadIfNeeded looks for to decide that
	 * nothing has been loaded yet.
	 */
	protected static final MediaObject placeholder = new MediaObject(
			MediaObject.INVALIDATE_ID, MediaObject.DOWNLOADING, false);
	protected String containerId = null;
	protected String serverRootUrl = null;
	/**
	 * Argument keys read in onCreate.
	 */
	protected static String containerIdKey = "ContainerObjectID";
	protected static String serverRootUrlKey = "ServerRootUrl";
	protected SharedServerMediaListAdapter adapter = null;
	/**
	 * The full sorted results of the last browse; the adapter shows only a prefix of folders
	 * followed by files, so adapter position p maps to folders[p] while p < folders.size(), and to
	 * files[p - folders.size()] after.
	 */
	protected ArrayList<MediaObject> folders = null;
	protected ArrayList<MediaObject> files = null;
	protected boolean startPlayback = false;
	/**
	 * Shared by the whole recursive playlist build; every playlist load starts a new one, so a
	 * cancelled build still running appends only to its own.
	 */
	protected StringBuilder playlistBuilder = null;
	private LoadTask loadTask = null;
	/**
	 * 1 for ascending, -1 for descending; passed with sortKey to MediaComparator.
	 */
	private int sortDirection = 1;
	private int sortKey = 0;
	protected ActionMode actionMode;
	protected boolean downloadAfterLoad = false;
	protected boolean loadingPlaylist = false;
	ListView listView = null;
	/**
	 * One past the last visible row, set by onScroll and read by onScrollStateChanged to decide on
	 * paging.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * initialLimit is the row count refillAdapter puts in the adapter, pageSize the most rows each
	 * appendNextPage adds.
	 */
	private int initialLimit = 100;
	private int pageSize = 30;
	private int appending = 0;

	/**
	 * Load items in a AsyncTask.
	 * 
	 * @param target
	 *            The target item you want to load, a folder or a dlna device.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadItems(MediaObject target, boolean actionPlaylist) {
		// The flag is set before the task starts, since doInBackground and onPostExecute read it
		// to pick their branch; the fresh builder, opened with the m3u header, is captured by the
		// LoadTask built below.
		this.loadingPlaylist = actionPlaylist;
		if (loadingPlaylist) {
			playlistBuilder = new StringBuilder();
			playlistBuilder.append("#EXTM3U\n");
		}

		// Only one load and one tracked dialog exist at a time. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so it will not refill the adapter. The old dialog's
		// dismissal is delivered after this load has started, so it must not reset the state.
		cancelLoad();
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(null);
		}
		dismissProgress();

		// The dialog theme follows the app_theme preference: "0", also the default, picks the
		// light holo theme and any other value the dark one; before Honeycomb the plain
		// constructor is used.
		if (DeviceUtils.isHoneycombOrLater()) {
			if (PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("app_theme", "0").equals("0")) {
				progressDialog = new ProgressDialog(getActivity(),
						ProgressDialog.THEME_HOLO_LIGHT);
			} else {
				progressDialog = new ProgressDialog(getActivity(),
						ProgressDialog.THEME_HOLO_DARK);
			}
		} else {
			progressDialog = new ProgressDialog(getActivity());
		}

		// Back cancels the dialog but a tap outside does not; each new dialog gets its own cancel
		// and dismiss listeners.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new FragmentDismissListener(this));
		progressDialog.setOnCancelListener(new FragmentCancelListener(this));
		progressDialog.show();
		this.loadTask = new LoadTask(target);
		// From Honeycomb on, execute() runs tasks one by one on a single serial executor, so the
		// thread pool is named to let the load run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void) null);
		} else {
			this.loadTask.execute((Void) null);
		}
	}

	/**
	 * A forced load always browses containerId again; otherwise it loads only when the adapter
	 * holds a single row with the INVALIDATE_ID id, which is the placeholder from onCreate or the
	 * no-media row left by an empty browse, so an empty folder is browsed again at each onStart.
	 */
	private void loadIfNeeded(boolean isForceLoad) {
		if (isForceLoad) {
			// The wrapper only carries the id; its title is never read in browse mode.
			this.loadItems(new MediaObject(containerId, "temp", true), false);
			return;
		}
		if (getListAdapter().getCount() == 1) {
			MediaObject head = (MediaObject) getListAdapter().getItem(0);
			if (head.getId().equals(MediaObject.INVALIDATE_ID)) {
				this.loadItems(new MediaObject(containerId, "temp", true),
						false);
				return;
			}
		}
	}

	/**
	 * Dismiss the progress dialog if it's showing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * This class load the remote file system asynchronously so we won't lock
	 * ui.
	 */
	public final class LoadTask extends AsyncTask<Void, Void, Void> {
		// The folder or device to load
		private MediaObject target = null;
		// A browse fills its own lists, and only onPostExecute puts them in place on the UI thread,
		// so a cancelled worker still running changes nothing the list shows or reads.
		private final ArrayList<MediaObject> loadedFolders = new ArrayList<MediaObject>();
		private final ArrayList<MediaObject> loadedFiles = new ArrayList<MediaObject>();
		/**
		 * Taken when the task is built, right after loadItems made a new builder, so every
		 * recursive buildPlaylist call appends to this load's playlist.
		 */
		private final StringBuilder builder = playlistBuilder;

		public LoadTask(MediaObject target) {
			if (target != null) {
				this.target = target;
			}
		}

		// Running at thread pool
		@Override
		protected final Void doInBackground(Void... params) {
			// Runs on a worker thread. Browse mode fills this task's lists here, and sorting and
			// the adapter update happen later on the UI thread.
			if (loadingPlaylist) {
				buildPlaylist(target.getId());
			} else {
				browseDirectory(target.getId(), loadedFolders, loadedFiles);
			}

			return null;
		}

		// Execute at UI thread after doInBackgroudn returned
		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reached only when the task was not cancelled. In playlist mode the m3u is written
			// under the name from getPlaylistName, then startPlayback is checked before
			// downloadAfterLoad, so only one of them acts and its flag is cleared.
			if (loadingPlaylist) {
				CommonUtils.writePlaylist(
						getPlaylistName(target),
						playlistBuilder.toString());
				if (startPlayback) {
					startPlayback = false;
					PlaybackManager.getInstance().playPlaylist(
							CommonUtils.getPlaylistPath(getPlaylistName(target)),
							getPlaylistName(target));
				} else if (downloadAfterLoad) {
					downloadAfterLoad = false;
					if (playlistBuilder != null) {
						// The entries to download are read back from the playlist file just
						// written; each becomes a DownloadTask aimed at the download directory,
						// with no total size set.
						String playlist = CommonUtils.getPlaylistPath(getPlaylistName(target));
						ArrayList<StreamItem> streamItems = new ArrayList<StreamItem>();
						CommonUtils.parsePlaylist(playlist, streamItems);
						List<DownloadTask> taskList = new ArrayList<DownloadTask>();
						for (StreamItem item : streamItems) {
							DownloadTask task = new DownloadTask();
							task.setSourceUrl(item.getUrl());
							task.setFileName(item.getName());
							task.setDirectory(NetworkUtils.getDownloadDirectory()
									.getAbsolutePath());
							taskList.add(task);
						}
						addDownloadTasks(taskList);
					}
				}
				// Cleared so a later plain reload browses instead of building a playlist.
				loadingPlaylist = false;
			} else {
				// The task's own lists replace the shown ones only here, on the UI thread, and are
				// sorted by the current key and direction before the first page is filled.
				folders = loadedFolders;
				files = loadedFiles;
				Collections.sort(folders,
						new MediaComparator(sortKey, sortDirection));
				Collections.sort(files,
						new MediaComparator(sortKey, sortDirection));

				refillAdapter();
				// An empty result gets one non-container row with the no-media text and the
				// INVALIDATE_ID id, which the play menu item ignores and loadIfNeeded treats as
				// not loaded.
				if (adapter.getCount() == 0) {
					MediaObject nothing = new MediaObject(
							MediaObject.INVALIDATE_ID, getResources().getString(
									R.string.no_media_file), false);
					adapter.add(nothing);
				}
				adapter.notifyDataSetChanged();
			}
			dismissProgress();
		}

		/**
		 * Build a m3u playlist
		 */
		private String buildPlaylist(String containerId) {
			// Walks the tree depth first: each subfolder is walked, and its entries appended,
			// before this folder's own files. For folder A holding file x and subfolder B holding
			// file y, the builder gains "#EXTINF:0,y", y's URL, then "#EXTINF:0,x", x's URL, each
			// on its own line. The isCancelled check at each call stops the walk from entering
			// more folders once the load is cancelled.
			String playlist = null;
			if (!isCancelled()) {
				ArrayList<MediaObject> containers = new ArrayList<MediaObject>();
				ArrayList<MediaObject> items = new ArrayList<MediaObject>();
				browseDirectory(containerId, containers, items);
				for (MediaObject container : containers) {
					buildPlaylist(container.getId());
				}
				for (MediaObject item : items) {
					builder.append("#EXTINF:0,");
					builder.append(item.getTitle() + "\n");
					builder.append(item.getUrl() + "\n");
				}
				playlist = builder.toString();
			}
			return playlist;
		}
	}

	protected abstract int destroyObject(MediaObject item);

	/**
	 * Posts the removal through runOnUiThread, so it can be called from any thread.
	 */
	protected final void removeItem(MediaObject item) {
		getActivity().runOnUiThread(new RemoveItemRunnable(this, item));
	}

	/**
	 * Posts the message to the UI thread.
	 */
	public final void showMessage(String message) {
		getActivity().runOnUiThread(new ShowMessageRunnable(this, message));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.debug("SharedServerFileListFragment", "onActivityCreated");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handlered = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Menu items without adapter menu info go straight to the superclass.
		if (menuInfo != null) {
			int position = menuInfo.position;
			final MediaObject media = (MediaObject) getListAdapter().getItem(
					position);

			switch (item.getItemId()) {
			case R.id.network_container_palyback:
				// Playback the folder, load it and build a playlist, when at
				// complete start playback
				handlered = true;
				startPlayback = true;
				loadItems(media, true);
				break;
			case R.id.network_delete:
				handlered = true;
				// Nothing is deleted until the user confirms; DeleteConfirmListener gets the
				// chosen row.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.validation)
						.setMessage(
								getActivity().getResources().getString(
										R.string.confirm_delete_on_server,
										media.getTitle()))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes,
								new DeleteConfirmListener(this, media))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
				break;
			case R.id.network_folder_download:
				// Download the folder, load it and build a m3u, when at
				// complete start downloading
				handlered = true;
				downloadAfterLoad = true;
				loadItems(media, true);
				break;
			case R.id.network_palyback:
				handlered = true;
				// The placeholder and no-media rows carry INVALIDATE_ID, so the click is consumed
				// without playback.
				if (media.getId().equals(MediaObject.INVALIDATE_ID)) {
					return true;
				}
				List<MediaItem> mediaItems = new ArrayList<MediaItem>();
				MediaItem mediaItem = new MediaItem(
						media.getUrl(), false);
				mediaItem.setTitle(media.getTitle());
				mediaItems.add(mediaItem);
				// Plays a list of just this one item, starting at index 0.
				PlaybackManager.getInstance().playMediaList(mediaItems, 0, true);
				break;

			case R.id.network_download:
				handlered = true;
				List<DownloadTask> taskList = new ArrayList<DownloadTask>();
				DownloadTask task = new DownloadTask();
				task.setSourceUrl(media.getUrl());
				task.setFileName(media.getTitle());
				task.setDirectory(NetworkUtils.getDownloadDirectory().getAbsolutePath());
				// Unlike a folder download, a single file passes its known length as the total
				// size.
				task.setTotalSize(media.getLength());
				taskList.add(task);
				addDownloadTasks(taskList);
				break;
			}
			if (handlered) {
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("SharedServerFileListFragment", "onCreate");

		// Missing arguments leave both values null.
		containerId = getArguments() != null ? getArguments().getString(
				containerIdKey) : null;
		serverRootUrl = getArguments() != null ? getArguments().getString(
				serverRootUrlKey) : null;

		// The adapter starts with the shared placeholder row alone, which makes the loadIfNeeded
		// call in onStart run the first browse.
		ArrayList<MediaObject> initialList = new ArrayList<MediaObject>();
		initialList.add(placeholder);

		adapter = new SharedServerMediaListAdapter(getActivity(), initialList);

		setListAdapter(adapter);

		folders = new ArrayList<MediaObject>();
		files = new ArrayList<MediaObject>();
		playlistBuilder = new StringBuilder();
		startPlayback = false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		MediaObject item = (MediaObject) getListAdapter().getItem(position);
		// Containers get the container menu and other rows the item menu; onContextItemSelected
		// handles the ids of both.
		if (item.isContainer()) {
			getActivity().getMenuInflater().inflate(
					R.menu.network_container_utility, menu);
		} else {
			getActivity().getMenuInflater().inflate(
					R.menu.network_item_utility, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		listView = (ListView) rootView.findViewById(android.R.id.list);
		// Multiple choice mode makes the list keep the checked positions that
		// SelectionActionCallback reads; scroll events drive paging.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnScrollListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so no load touches the adapter or the dialog
		// after the fragment is gone.
		cancelLoad();
		dismissProgress();
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {

		// While an action mode runs, a tap toggles the row's checkbox instead of playing; a
		// container is always recorded unchecked, in the adapter and in the list, so only files
		// reach the selection actions.
		if (actionMode != null) {
			SharedServerMediaListAdapter.ViewHolder holder = (SharedServerMediaListAdapter.ViewHolder) v
					.getTag();
			holder.checkBox.toggle();

			MediaObject item = adapter.getItem(position);
			// Only save the selection of files, not of containers
			adapter.getCheckedPositions().put(position,
					(holder.checkBox.isChecked() && !item.isContainer()));

			// Same as above
			this.listView.setItemChecked(position,
					(holder.checkBox.isChecked() && !item.isContainer()));
			adapter.notifyDataSetChanged();
		} else {
			MediaObject item = (MediaObject) getListAdapter().getItem(position);
			if (!(this instanceof UPnPFileListFragment)
					&& !CommonUtils.isPlayableFile(item.getUrl())) {
				// Ignore non-playable items here
				return;
			}

			// The whole file list is queued, not just the tapped file; as folders come first, the
			// start index is position minus folders.size(), so with 3 folders a tap on position 5
			// starts at files[2].
			List<MediaItem> mediaItems = new ArrayList<MediaItem>();
			for (MediaObject file : this.files) {
				MediaItem mediaItem = new MediaItem(file.getUrl(), false);
				mediaItem.setTitle(file.getTitle());
				mediaItems.add(mediaItem);
			}

			PlaybackManager.getInstance().playMediaList(mediaItems, position - folders.size(), true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		AppLog.debug("SharedServerFileListFragment", "onScroll:" + firstVisibleItem
				+ ":" + visibleItemCount + ":" + totalItemCount);
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AppLog.debug("SharedServerFileListFragment", "onScrollStateChanged:"
				+ scrollState);
		// Pages in more rows when the last visible row is within pageSize / 3 (10) rows of the
		// adapter's end and rows remain unshown: with 100 rows shown, lastVisibleIndex of 90 or
		// more appends rows 100 to 129.
		if (lastVisibleIndex >= (adapter.getCount() - pageSize / 3)
				&& appending == 0
				&& adapter.getCount() < (folders.size() + files.size())) {
			appendNextPage();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.debug("SharedServerFileListFragment", "onStart");
		// Runs at each start, but loadIfNeeded browses only while nothing has been loaded.
		loadIfNeeded(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	/**
	 * This method will force reload the container
	 * */
	@Override
	public void refreshListView() {
		AppLog.debug("SharedServerFileListFragment", "refreshListView");
		loadIfNeeded(true);
	}

	final void cancelLoad() {
		// cancel(true) may also interrupt the worker thread; after it the task can no longer reach
		// onPostExecute.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * The progress dialog was cancelled or dismissed: the load stops, and a pending playlist action
	 * is dropped, so the next load is a plain one. It may run more than once.
	 */
	final void resetState() {
		cancelLoad();
		startPlayback = false;
		downloadAfterLoad = false;
		loadingPlaylist = false;
	}

	/** Called once the progress dialog is gone; subclasses may act on it. */
	protected void onFragmentDismissed() {
	}

	@Override
	public void sortBy(int sortBy) {
		// Choosing the current key flips the direction; choosing the other key switches to it
		// ascending, and any other value goes back to key 0 ascending. From key 0 ascending,
		// sortBy(0) gives key 0 descending, and sortBy(1) then gives key 1 ascending.
		switch (sortBy) {
		case 0:
			if (sortKey == 0) {
				sortDirection *= -1;
			} else {
				sortKey = 0;
				sortDirection = 1;
			}
			break;
		case 1:
			if (sortKey == 1) {
				sortDirection *= -1;
			} else {
				sortKey = 1;
				sortDirection = 1;
			}
			break;
		default:
			sortKey = 0;
			sortDirection = 1;
		}
		Collections.sort(folders, new MediaComparator(sortKey, sortDirection));
		Collections.sort(files, new MediaComparator(sortKey, sortDirection));

		// The refill restarts from the first 100 rows of the re-sorted lists, so rows paged in
		// earlier are dropped until scrolled to again.
		refillAdapter();
	}

	private void appendNextPage() {
		// Adds up to pageSize rows from where the adapter ends, folders before files: with 5
		// folders, 200 files and 100 rows shown, it adds files[95] to files[124].
		int currentCount = adapter.getCount();
		// The first visible row and its pixel offset are saved before adding and restored after
		// each add, so the rows on screen do not jump.
		int position = listView.getFirstVisiblePosition();
		int offset = listView.getChildAt(0).getTop();
		for (int i = 0; ((currentCount + i) < (folders.size() + files.size()))
				&& i < pageSize; ++i) {
			if ((currentCount + i) < folders.size()) {
				adapter.add(folders.get(currentCount + i));
			} else {
				adapter.add(files.get(currentCount + i - folders.size()));
			}
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(position, offset);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void refillAdapter() {
		// After clear the count is 0, so the loop fills rows 0 up to initialLimit (100), folders
		// first, then files.
		adapter.clear();
		int currentCount = adapter.getCount();
		for (int i = 0; ((currentCount + i) < (folders.size() + files.size()))
				&& i < initialLimit; ++i) {
			if ((currentCount + i) < folders.size()) {
				adapter.add(folders.get(currentCount + i));
			} else {
				adapter.add(files.get(currentCount + i - folders.size()));
			}
		}
	}

	/**
	 * Fills the two given lists with the container's subfolders and files; it runs on the LoadTask
	 * worker thread, so it must not touch views.
	 */
	public abstract void browseDirectory(String containerId,
			ArrayList<MediaObject> folders, ArrayList<MediaObject> files);

	/**
	 * The same name is used to write the playlist and to read it back for playback or download.
	 */
	public abstract String getPlaylistName(MediaObject target);

	/**
	 * The list's own checked positions decide whether any file is selected, and ending the mode
	 * clears every check.
	 */
	final class SelectionActionCallback implements ActionMode.Callback {
		final SharedServerFileListFragment fragment = SharedServerFileListFragment.this;
		String targetPath;
		StringBuilder playlistBuffer = new StringBuilder();

		@Override
		public final boolean onActionItemClicked(ActionMode mode,
				com.actionbarsherlock.view.MenuItem item) {
			boolean hasItem = false;
			// With no checked row, a tap on an action ends the mode instead of acting.
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			for (int i = 0; i < checked.size(); ++i) {
				if (checked.valueAt(i)) {
					hasItem = true;
					break;
				}
			}
			if (hasItem) {
				switch (item.getItemId()) {
				case R.id.cab_action_add_to_download:
					Dialogs.createDownloadDialog(
							getActivity(),
							new AddToDownloadTask(this, checked)).show();
					break;
				case R.id.cab_action_new_playlist:
					// The export runs only after the user confirms a name in the dialog, prefilled
					// with NewPlaylist.m3u; RenameConfirmListener gets the field and the task.
					final FragmentActivity context = getActivity();
					final ExportPlaylistTask exportTask = new ExportPlaylistTask(
							this, checked);
					final EditText input = new EditText(context);
					input.setLayoutParams(new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT));
					input.setText("NewPlaylist.m3u");
					input.setOnFocusChangeListener(new RenameFocusListener(
							this, context));
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle(R.string.new_playlist)
							.setView(input)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(android.R.string.yes,
									new RenameConfirmListener(this, input,
											exportTask))
							.setNegativeButton(android.R.string.cancel, null)
							.create();
					dialog.show();
					break;
				default:
					break;
				}
			} else {
				actionMode.finish();
			}
			return true;
		}

		@Override
		public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
			((MainActivity) getActivity()).getSupportMenuInflater().inflate(
					R.menu.shared_server_contextual_actions, menu);
			adapter.setSelectionMode(true);
			return true;
		}

		@Override
		public final void onDestroyActionMode(ActionMode mode) {
			// Every row is unchecked so the next mode starts empty; actionMode is cleared only
			// while it is still this mode.
			for (int i = 0; i < listView.getAdapter().getCount(); ++i) {
				listView.setItemChecked(i, false);
			}
			if (mode == actionMode) {
				actionMode = null;
			}
			// This also clears the adapter's recorded checks.
			adapter.setSelectionMode(false);
		}

		@Override
		public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode the menu was not changed.
			return false;
		}
	}

	@Override
	public void startActionMode() {
		// At most one action mode runs at a time. Taps before it checked rows too: they are no
		// selection.
		if (actionMode == null) {
			listView.clearChoices();
			actionMode = ((MainActivity) getActivity())
					.startActionMode(new SelectionActionCallback());
			this.adapter.setSelectionMode(true);
		}
	}

	/**
	 * Queues the tasks in list order with the DownloadManager singleton, leaving out any whose
	 * source URL CommonUtils.shouldSkipDownload flags; a null or empty list does nothing.
	 */
	static void addDownloadTasks(List<DownloadTask> taskList) {
		if (taskList == null || taskList.size() == 0) {
			return;
		}
		Iterator<DownloadTask> it = taskList.iterator();
		while (it.hasNext()) {
			DownloadTask task = it.next();
			if (CommonUtils.shouldSkipDownload(task.getSourceUrl())) {
				continue;
			}
			DownloadManager.getInstance().addTask(task);
		}
	}
}

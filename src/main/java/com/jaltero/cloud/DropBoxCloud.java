/*
 * Shows one Dropbox folder as a list fragment. onCreate builds the shared DropboxAPI in
 * GoodPlayerApplication.mApi from tokens saved in the "prefs" preferences, and onStart runs
 * FileListLoader, which fills the folders and files lists and puts the first page into the
 * adapter. Scrolling near the end calls loadMore to append further pages from those same lists.
 * Tapping a folder pushes a new instance of this fragment for that path onto the back stack, and a
 * file's context menu opens, downloads or deletes it through the inner tasks. LinkButtonListener
 * toggles the link state, and onResume picks up a finished authentication from
 * AuthActivity.result, saves the token and reloads.
 */
package com.jaltero.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.jaltero.util.CommonUtils;
import com.jaltero.util.NetworkUtils;
import com.jaltero.util.AppLog;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;
import com.jaltero.network.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DropBoxCloud extends SherlockListFragment implements AbsListView.OnScrollListener, IRefreshListView {

	private static String TAG = "DropBoxCloudFragment";
	/**
	 * Dropbox path listed by this fragment, read from the "ContainerDirString" argument; while it
	 * is null, refreshListView loads nothing and onStart leaves the title unchanged.
	 */
	private String containerDir;
	
	private Button linkButton = null;
	private TextView emptyView = null;
	ListView listView = null;
	
	/**
	 * Holds only the pages shown so far; adapter position i maps to folders first, then files, in
	 * the same order FileListLoader uses.
	 */
	private DropBoxFileAdapter adapter;
	/**
	 * One past the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisiblePosition = 0;
	/**
	 * Rows appended per loadMore call; pageSize / 3 (10) is also how close to the end the user
	 * must scroll before more rows are added.
	 */
	private int pageSize = 30;
	
	private int loading = 0;
	/**
	 * Mirrors the link button state; LinkButtonListener reads it to choose between unlinking and
	 * starting authentication.
	 */
	boolean linked;
	
	/**
	 * The whole listing of the current folder; these same list objects are handed to each
	 * FileListLoader, which clears and refills them.
	 */
	protected ArrayList<Entry> folders = null;
	protected ArrayList<Entry> files = null;

	public DropBoxCloud() {
	}

	/**
	 * The path travels in the arguments Bundle, which the framework keeps when it re-creates the
	 * fragment.
	 */
	public static Fragment newInstance(String containerDir) {
		DropBoxCloud fragment = new DropBoxCloud();
		Bundle args = new Bundle();
		args.putString("ContainerDirString", containerDir);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void loadMore()
	{
		// The adapter count is the number of entries already shown, so the loop continues from
		// there. Example: 5 folders, 40 files, 30 shown: i runs 0 to 14 and adds files 25 to 39,
		// stopping at 45 entries.
		int index = this.adapter.getCount();
		// Saves the first visible row and its pixel offset so setSelectionFromTop keeps the scroll
		// position after the data changes; getChildAt(0) needs at least one visible row.
		int currentPos = listView.getFirstVisiblePosition();
		int top = listView.getChildAt(0).getTop();
		for (int i = 0; index + i < folders.size() + files.size() && i < this.pageSize; i++) {
			if (index + i < folders.size())
				this.adapter.add(folders.get(index + i));
			else
				this.adapter.add(files.get(index + i - folders.size()));
			this.adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(currentPos, top);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.debug(TAG, "onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ok = false;
		// Null when the menu item did not come from a list row's context menu; then nothing is
		// handled here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (info != null) {
			int position = info.position;
			Entry entry = adapter.getItem(position);
			String filePath = entry.path;
			String fileName = entry.fileName();

			switch (item.getItemId()) {
			case R.id.cloud_open:
				ok = true;
				new OpenFileTask(filePath, fileName).execute();
				break;
			case R.id.cloud_download: {
				// The source is the entry's Dropbox path with a "cloud:" prefix rather than a web
				// address, and the total size is the entry's byte count.
				String sourceUrl = "cloud:" + entry.path;
				DownloadTask task = new DownloadTask();
				task.setSourceUrl(sourceUrl);
				task.setFileName(entry.fileName());
				task.setDirectory(NetworkUtils.getDownloadDirectory().getAbsolutePath());
				task.setTotalSize(entry.bytes);
				ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
				tasks.add(task);
				addToDownloads(tasks);
				ok = true;
				break;
			}
			case R.id.cloud_remove:
				ok= true;
				// Deletion starts only after the user confirms; the listener captures filePath
				// from this call.
				new AlertDialog.Builder(getActivity()).setTitle(R.string.validation)
						.setMessage(getString(R.string.confirm_delete_on_server, fileName))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new DeleteFileTask(getActivity(), filePath).execute();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				break;
			}
		}
		
		// Returning true marks the item as handled; items not matched above go to the superclass.
		return ok? true: super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate");

		// The session starts from the app key pair and is then given any access token saved
		// earlier.
		AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
		AndroidAuthSession session = new AndroidAuthSession(appKeys);

		SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String key = prefs.getString("ACCESS_KEY", null);
		String secret = prefs.getString("ACCESS_SECRET", null);

		// A stored key of "oauth2:" means the secret slot holds an OAuth2 token, as written by
		// onResume; any other non-empty key is an OAuth1 key and secret pair. Missing or empty
		// values leave the session unlinked.
		if (key != null && secret != null && key.length() != 0 && secret.length() != 0) {
			if (key.equals("oauth2:"))
				session.setOAuth2AccessToken(secret);
			else
				session.setAccessTokenPair(new AccessTokenPair(key, secret));
		}

		// Replaces the application-wide API each time a fragment is created; FileListLoader, the
		// inner tasks and LinkButtonListener all use this shared instance.
		GoodPlayerApplication.mApi = new DropboxAPI<AndroidAuthSession>(session);
		containerDir = getArguments() != null ? getArguments().getString("ContainerDirString") : null;
		folders = new ArrayList<Entry>();
		files = new ArrayList<Entry>();
		adapter = new DropBoxFileAdapter(getActivity());
		setListAdapter(adapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		Entry entry = adapter.getItem(position);
		// Folder entries (isDir) open as a subfolder when clicked and get no context menu.
		if (!entry.isDir) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.cloudoper_list_menu, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Generic title first; onStart replaces it with the folder name when containerDir is set.
		getSherlockActivity().getSupportActionBar().setTitle(R.string.dropbox);
		View root = inflater.inflate(R.layout.dropbox_cloud, container, false);
		listView = root.findViewById(android.R.id.list);
		listView.setOnScrollListener(this);
		emptyView = root.findViewById(android.R.id.empty);
		linkButton = root.findViewById(R.id.linkWithDropbox);
		linkButton.setOnClickListener(new LinkButtonListener(this));
		// linkButton must be found first, since setLinked sets its text and, when unlinked, also
		// reloads the list.
		setLinked(GoodPlayerApplication.mApi.getSession().isLinked());
		return root;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Entry entry = adapter.getItem(position);
		if (entry.isDir) {
			// A trailing "/" is added to the folder path; clicks on files do nothing here, as
			// files are handled by the context menu.
			Fragment fragment = DropBoxCloud.newInstance(entry.path + "/");
			FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_placeholder, fragment);
			// Adding to the back stack lets Back return to the parent folder's fragment.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		boolean loggedIn = false;
		AndroidAuthSession session = GoodPlayerApplication.mApi.getSession();
		// Holds the intent from the last authentication; it is checked on every resume and cleared
		// once used.
		Intent intent = AuthActivity.result;
		if (intent != null) {
			String token = intent.getStringExtra("ACCESS_TOKEN");
			String secret = intent.getStringExtra("ACCESS_SECRET");
			String uid = intent.getStringExtra("UID");
			// Counts as logged in only when token, secret and uid are all present and non-empty.
			loggedIn = token != null && !token.equals("") && secret != null && !secret.equals("") && uid != null
					&& !uid.equals("");
		}

		if (loggedIn) {
			try {
				// Set user's auth token.
				intent = AuthActivity.result;
				if (intent != null) {
					String key = intent.getStringExtra("ACCESS_TOKEN");
					if (key == null || key.length() == 0) {
						throw new IllegalArgumentException(
								"Invalid result intent passed in. Missing access token.");
					}
					String secret = intent.getStringExtra("ACCESS_SECRET");
					if (secret == null || secret.length() == 0) {
						throw new IllegalArgumentException(
								"Invalid result intent passed in. Missing access secret.");
					}
					String uid = intent.getStringExtra("UID");
					if (uid == null || uid.length() == 0) {
						throw new IllegalArgumentException(
								"Invalid result intent passed in. Missing uid.");
					}
					// Same "oauth2:" convention as onCreate: that key means the secret is an
					// OAuth2 token.
					if (key.equals("oauth2:"))
						session.setOAuth2AccessToken(secret);
					else
						session.setAccessTokenPair(new AccessTokenPair(key, secret));
				} else {
					throw new IllegalStateException();
				}

				// Reload the file list.
				refreshListView();

				// Store the access token
				String oauth2Token = session.getOAuth2AccessToken();
				// An OAuth2 token is saved under the marker key "oauth2:" so onCreate can tell the
				// two token formats apart; otherwise the OAuth1 pair is saved.
				if (oauth2Token != null) {
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
					editor.putString("ACCESS_KEY", "oauth2:");
					editor.putString("ACCESS_SECRET", oauth2Token);
					editor.commit();
				} else {
					AccessTokenPair tokens = session.getAccessTokenPair();
					if (tokens != null) {
						SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
						editor.putString("ACCESS_KEY", tokens.key);
						editor.putString("ACCESS_SECRET", tokens.secret);
						editor.commit();
					}
				}

				this.setLinked(true);
				// Used once, so that a later resume after an unlink does not link again.
				AuthActivity.result = null;
			} catch (IllegalStateException e) {
				AppLog.error(TAG, "Error authenticating");
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible row 20 with 12 rows visible gives 32.
		lastVisiblePosition = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AppLog.debug(TAG, "onScrollStateChanged:" + scrollState);
		// Adds a page when the last visible row is within pageSize / 3 rows of the adapter's end
		// and unshown entries remain. Example: 30 shown, lastVisiblePosition 20: 20 >= 30 - 10, so
		// loadMore runs. Checked only when the scroll state changes.
		if (lastVisiblePosition >= adapter.getCount() - pageSize / 3 && loading == 0
				&& adapter.getCount() < folders.size() + files.size())
			loadMore();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		// Reloads on every start, so coming back from the back stack or another activity fetches
		// the folder again.
		refreshListView();
		if (containerDir != null)
			getSherlockActivity().getSupportActionBar().setTitle(CommonUtils.getFileName(containerDir));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Called once the list view exists, so long presses on rows open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	public void refreshListView() {
		// Each call starts a new loader, which shows its own progress dialog.
		if (containerDir != null)
			new FileListLoader(getActivity(), containerDir, folders, files, adapter, emptyView).execute();
	}
	
	/**
	 * One toast is shown for each task queued.
	 */
	private void addToDownloads(List<DownloadTask> downloads) {
		if (downloads == null || downloads.size() == 0)
			return;

		for (DownloadTask task : downloads) {
			DownloadManager.getInstance().addTask(task);
			Toast toast = Toast.makeText(this.getActivity(), R.string.cloud_addto_download, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Only the unlinked branch reloads here; after linking, onResume reloads the list itself.
	 */
	void setLinked(boolean linked) {
		this.linked = linked;
		
		if (linked)
			linkButton.setText(R.string.unlinkBtnWithdropbox);
		else {
			linkButton.setText(R.string.linkBtnWithdropbox);
			this.refreshListView();
		}
	}

	/**
	 * Deletes one Dropbox path in the background. The progress dialog is shown from the
	 * constructor, so the task is created on the UI thread; on success the list is reloaded.
	 */
	final class DeleteFileTask extends AsyncTask {
		private final ProgressDialog progressDialog;
		private String path;
		AlertDialog.Builder dialogBuilder = null;

		public DeleteFileTask(Context context, String path) {
			this.path = path;
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		/**
		 * Returns false on a DropboxException, which is only printed.
		 */
		private Boolean deleteFile() {
			boolean success = false;
			try {
				GoodPlayerApplication.mApi.delete(path);
				success = true;
			} catch (DropboxException e) {
				e.printStackTrace();
			}

			return success;
		};

		@Override
		protected final Object doInBackground(Object... params) {
			return deleteFile();
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean success = (Boolean) result;
			progressDialog.dismiss();
			if (success) {
				refreshListView();
				Toast toast = Toast.makeText(DropBoxCloud.this.getActivity(), R.string.cloud_complete_delete,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(DropBoxCloud.this.getActivity(), R.string.cloud_donot_connect,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Resolves filePath through the API in the background and passes the resulting string to an
	 * ACTION_VIEW intent. A DropboxException gives the "cannot connect" toast.
	 */
	final class OpenFileTask extends AsyncTask {
		String filePath = null;
		String fileName = null;

		public OpenFileTask(String filePath, String fileName) {
			this.filePath = filePath;
			this.fileName = fileName;
		}

		/**
		 * Returns true once the view intent has been started, false on a DropboxException.
		 */
		private Boolean openFile() {
			try {
				String url = GoodPlayerApplication.mApi.media(this.filePath).url;
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				DropBoxCloud.this.startActivity(intent);
			} catch (DropboxException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return openFile();
		}

		@Override
		protected final void onPostExecute(Object result) {
			if (!(Boolean) result) {
				Toast toast = Toast.makeText(DropBoxCloud.this.getActivity(), R.string.cloud_donot_connect,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

}

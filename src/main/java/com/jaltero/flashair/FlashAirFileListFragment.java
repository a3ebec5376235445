/*
 * Shows one directory of a card served over HTTP as a paged list, and opens, plays or downloads
 * its entries. On start the fragment launches a DirectoryLoadTask, which fetches and parses the
 * listing off the UI thread. Back on the UI thread it installs the folder and file lists and fills
 * the adapter with the first 100 entries, folders first. Scrolling near the end appends further
 * pages of 30 from those same lists. Tapping a folder pushes a new fragment for its path onto the
 * back stack. Tapping a file or choosing a context menu item passes its encoded URL to playback or
 * to the download queue.
 */
package com.jaltero.flashair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.util.BitmapUtils;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.util.NetworkUtils;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ViewBitmaps;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;
import com.jaltero.network.download.DownloadTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class FlashAirFileListFragment extends SherlockListFragment implements AbsListView.OnScrollListener,IRefreshListView {

	private static String TAG = FlashAirFileListFragment.class.getSimpleName();

	private FileListAdapter adapter;
	private ListView listView;
	/**
	 * Card path this fragment lists, read from the arguments in onCreate; when null,
	 * refreshListView starts no load and the list stays empty.
	 */
	String containerDir = null;


	/**
	 * Passes the path through the arguments bundle under the key onCreate reads, so a recreated
	 * fragment lists the same path.
	 */
	public static FlashAirFileListFragment newInstance(String containerDirString) {
		FlashAirFileListFragment fragment = new FlashAirFileListFragment();
		Bundle args = new Bundle();
		args.putString("ContainerDirString", containerDirString);
		fragment.setArguments(args);
		return fragment; 
	} 


	/**
	 * The full parsed listing, replaced as a whole by each finished load; paging treats folders
	 * followed by files as one combined list and shows a prefix of it.
	 */
	protected ArrayList<FlashAirFile> folders = null;
	protected ArrayList<FlashAirFile> files = null;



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
		// A null menu info or an item id not handled below falls through to the superclass.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (info != null) {
			int position = info.position;
			FlashAirFile file = ((FileListAdapter) getListAdapter()).getItem(position);
			boolean actionProcessed = false;
			switch (item.getItemId()) {
			case R.id.cloud_open:
				// Open plays the single file as a one-item playlist starting at index 0.
				List<MediaItem> playList = new ArrayList<MediaItem>();
				String url = fileUrl(file);
				MediaItem mediaItem = new MediaItem(url, false);
				mediaItem.setTitle(file.getName());
				playList.add(mediaItem);
				PlaybackManager.getInstance().playMediaList(playList, 0, true);
				actionProcessed = true;
				break;
			case R.id.cloud_download:
				url = fileUrl(file);
				// Download queues a task that saves the file under its listed name in the shared
				// download directory.
				DownloadTask task = new DownloadTask();
				task.setSourceUrl(url);
				task.setFileName(file.getName());
				task.setDirectory(NetworkUtils.getDownloadDirectory().getAbsolutePath());
				// The exact byte count from the listing; a zero-size file leaves it unknown.
				task.setTotalSize(file.getSize());
				List<DownloadTask> downloadList = new ArrayList<DownloadTask>();
				downloadList.add(task);
				queueDownloads(downloadList);
				actionProcessed = true;
				break;
			}
			if (actionProcessed)
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		AppLog.debug(TAG, "onCreate");
		containerDir = getArguments() != null ? getArguments().getString("ContainerDirString"):null;
		folders = new ArrayList<FlashAirFile>();
		files = new ArrayList<FlashAirFile>();
		// The lists start empty, so the paging check in onScrollStateChanged sees a total of zero
		// until a load finishes.
		adapter = new FileListAdapter(getActivity());
		setListAdapter(adapter);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		FlashAirFile file = (FlashAirFile) getListAdapter().getItem(position);
		// Folders get no menu, so the items handled in onContextItemSelected apply to file
		// entries.
		if(file.isDirectory()==false){
			getActivity().getMenuInflater().inflate(R.menu.flashair_list_menu, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Generic title; onStart runs after this and replaces it with the name
		// CommonUtils.getFileName gives for the path when a directory is set.
		getSherlockActivity().getSupportActionBar().setTitle(R.string.flashair);
		View view = inflater.inflate(R.layout.flashair_view, container, false);
		listView = view.findViewById(android.R.id.list);
		listView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	
		FlashAirFile file = adapter.getItem(position);

		// A folder opens in a new fragment that replaces this one in the placeholder; the back
		// stack entry lets Back return here, and onStart then reloads this listing.
		if (file.isDirectory()) {
			String pathString = file.getPath();
			FlashAirFileListFragment fragment = FlashAirFileListFragment
					.newInstance(pathString);

			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.replace(R.id.fragment_placeholder,
					fragment);

			fragmentTransaction.addToBackStack(null);

			fragmentTransaction.commit();
		} else {
			List<MediaItem> playList = new ArrayList<MediaItem>();
			String url = fileUrl(file);
			MediaItem mediaItem = new MediaItem(url, false);
			mediaItem.setTitle(file.getName());
			playList.add(mediaItem);
			PlaybackManager.getInstance().playMediaList(playList, 0,true);
		}
	}

	/**
	 * lastVisibleIndex is one past the last visible row, kept by onScroll; pageSize is how many
	 * entries loadNextPage appends at a time.
	 */
	private int lastVisibleIndex =0;
	private int pageSize = 30;
	private int loading = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
					
		// Example: first visible row 80 with 12 rows on screen gives 92.
		lastVisibleIndex = firstVisibleItem + visibleItemCount ;
		
	}

		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AppLog.debug(TAG, "onScrollStateChanged:"+scrollState);
		// Loads more when the visible end is within pageSize/3 (10) rows of the adapter's end and
		// entries remain; with 100 shown, reaching 90 adds a page if the listing holds more than
		// 100.
		if(lastVisibleIndex>=adapter.getCount()-pageSize/3 ){
				if (loading==0&&adapter.getCount() < folders.size()+files.size()) {
					loadNextPage();
				}
			}
	}

	// Appends up to one page of entries (folders first) while keeping the scroll position.
	private void loadNextPage() {
		 // count is where the new page starts in the combined order; the first visible row and its
		 // pixel offset are saved so that adding rows does not move the view.
		 int count = adapter.getCount();
		 int visibleItem = listView.getFirstVisiblePosition();
         int  top = listView.getChildAt(0).getTop();

		for (int i = 0; count + i < folders.size()+files.size() && i < pageSize; i++) {
			// Combined index k = count+i maps to folders[k] while below folders.size(), else to
			// files[k - folders.size()]; with 3 folders and count 100, i=0 adds files[97].
			if(count+i<folders.size())adapter.add(folders.get(count+i));
			else adapter.add(files.get(count+i-folders.size()));
			adapter.notifyDataSetChanged();
		
			// Restores the saved row and offset after every add, so the view stays where the user
			// left it.
			listView.setSelectionFromTop(visibleItem,top);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG,"onStart");
		// Reloads on every start, including when Back returns to this fragment, so the listing is
		// fetched again each time.
		refreshListView();
		if (containerDir != null) {
			getSherlockActivity().getSupportActionBar().setTitle(CommonUtils.getFileName(containerDir));
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers the list so a long press builds a menu through onCreateContextMenu.
		registerForContextMenu(getListView());
	}


	/**
	 * Rows show the entry name and, for files, size text and date, plus a drawn icon thumbnail
	 * when that setting is on.
	 */
	public final class FileListAdapter extends ArrayAdapter<FlashAirFile> {

		Context context = null;

		private int thumbnailHeight = 100;
		private int thumbnailWidth = 100;
		private boolean showThumbnails = true;
		private int cornerRadius;
		private int borderWidth;
		
		public FileListAdapter(Context context) {
			super(context,
					0);
			this.context = context;
			final float scale = context.getResources().getDisplayMetrics().density;
			// Converts 5 dp to pixels, rounded: at density 2.0, 5*2+0.5 = 10.5 truncates to 10.
			cornerRadius = (int) (5.0f * scale + 0.5f);
			borderWidth = (int) (3.0f * scale + 0.5f);
			borderWidth = 0;
			thumbnailWidth = context
					.getResources()
					.getDimensionPixelOffset(
							R.dimen.video_list_view_thumbnail_width);
			thumbnailHeight = context
					.getResources()
					.getDimensionPixelOffset(
							R.dimen.video_list_view_thumbnail_height);
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Read once per adapter, so a changed preference takes effect only in an adapter
			// created later.
			showThumbnails = settings.getBoolean("show_thumbnail", true);
		}

		public final class FileViewHolder {
			View itemLayout;
			View thumbnailView;
			TextView sizeView;
			TextView dateView;
			TextView titleView;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			FileViewHolder holder;
			// New rows store their view holder in the tag; recycled rows reuse it and skip the
			// findViewById lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.flashairfilelist,
						parent, false);
				holder = new FileViewHolder();
				holder.itemLayout = convertView
						.findViewById(R.id.list_file_item_layout);
				holder.thumbnailView = convertView
						.findViewById(R.id.list_file_thumbnail);
				holder.titleView = convertView
						.findViewById(R.id.list_file_title);
				holder.sizeView = convertView
						.findViewById(R.id.list_file_size);
				 holder.dateView = convertView
				 .findViewById(R.id.file_date);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}
			//设置项目 title
			holder.titleView.setText((getItem(position).getName()));
			//设置项目 size date
			if(getItem(position).isDirectory()==false){
				holder.sizeView.setText(getItem(position).getSizeText());
				holder.dateView.setText(getItem(position).getDate());
			}else{
				// Folders clear size and date, so a recycled file row does not keep stale text.
				holder.sizeView.setText("");
				holder.dateView.setText("");
			}
			
			// The setting is fixed for the adapter's life, so rows hidden below never need to be
			// made visible again.
			if(showThumbnails){
			//设置项目缩择图
			Bitmap orignalImage = null;
			// Each row decodes its icon from resources: the folder icon for directories, the file
			// icon otherwise.
			if(getItem(position).isDirectory())
				orignalImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.local_folder);
			else
				orignalImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cloud_file);
			
			// Falls back to the default thumbnail when decoding fails or yields a 1x1 bitmap.
			if (orignalImage==null || ( orignalImage.getWidth() == 1 && orignalImage.getHeight() == 1)) {
					orignalImage = ViewBitmaps.getDefaultThumbnail(convertView);
				}
				// Scaled to the dimensions read in the constructor and wrapped in a drawable with
				// rounded corners.
				orignalImage = BitmapUtils.scaleBitmap(orignalImage,
						thumbnailWidth, thumbnailHeight);
				ThumbnailDrawable thumbnailDrawable = new ThumbnailDrawable(
						orignalImage, cornerRadius, borderWidth);
				holder.thumbnailView.setBackgroundDrawable(thumbnailDrawable);
			}else{
				holder.thumbnailView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	

	/** Card paths start at the root, so appending them, encoded, to the host gives the file URL. */
	private static String fileUrl(FlashAirFile file) {
		return "http://flashair" + Uri.encode(file.getPath(), "/");
	}

	/**
	 * Does nothing for a null or empty list; otherwise it hands each task in turn to the shared
	 * DownloadManager.
	 */
	private static void queueDownloads(List<DownloadTask> tasks) {
		if (tasks == null || tasks.size() == 0)
			return;
		for (DownloadTask task : tasks) {
			// Tasks whose save directory is empty are dropped without notice.
			if (CommonUtils.shouldSkipDownload(task.getDirectory()) == false) {
				DownloadManager.getInstance().addTask(task);
			}
		}
	}
	
	public final class DirectoryLoadTask extends
			AsyncTask {
		private final ProgressDialog progressDialog;

		private String directory;
		/**
		 * Size of the first page filled after a load, larger than the scroll pageSize.
		 */
		private int maxItems = 100;
		// The listing is read into the task's own lists, which onPostExecute puts in place on the
		// UI thread, so paging never reads lists that the worker is changing.
		private final ArrayList<FlashAirFile> loadedFolders = new ArrayList<FlashAirFile>();
		private final ArrayList<FlashAirFile> loadedFiles = new ArrayList<FlashAirFile>();

		/**
		 * The dialog is shown here on construction, so the task is built on the UI thread;
		 * onPostExecute dismisses it whether the load succeeds or fails.
		 */
		public DirectoryLoadTask(Context context, String dir) {
			this.directory = dir;
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.show();
		}
		
		private Boolean loadDirectory() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("DIR", directory));
			// Overwrites directory with the query text DIR= followed by the form-encoded path, so
			// this runs once per task.
			directory = URLEncodedUtils.format(params, "UTF-8");
			try {
				// A failed parse leaves the task's lists empty or partly filled.
				// fetchText returns null on errors, and the result is then false.
				String response = fetchText("http://flashair/command.cgi?op=100&"+directory);
				if (response == null) return false;
				// Commas and newlines both split, so the fields of all rows form one flat token
				// array.
				String[] tokens = response.split("([,\n])");
				// Entries follow the header token, six fields each.
				for(int i=1;i<tokens.length;i=i+6){
					FlashAirFile file = new FlashAirFile();
					file.setPath(tokens[i], tokens[i+1]);
					file.setName(tokens[i+1]);
					// The size token is parsed twice: once into formatted text for display, once
					// into the byte count used for downloads.
					file.setSizeText(tokens[i+2]);
					file.setAttributes(tokens[i+3]);
					file.setDate(tokens[i+4]);
					file.setSize(tokens[i+2]);
					if(file.isDirectory())loadedFolders.add(file);
					else loadedFiles.add(file);
				}

			} catch (final Exception e) {   
				// Any exception, such as a number parse error or an index past the end, makes the
				// load count as failed.
				return false;
			}
			return true;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on the worker thread; the Boolean result reaches onPostExecute.
			return loadDirectory();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A failed load shows whatever the lists hold, and says so.
			progressDialog.dismiss();
			if (!(Boolean) result) DeviceUtils.showToast(getActivity(), R.string.network_error);
			// Swaps in the task's lists only here on the UI thread, replacing the previous listing
			// even after a failure.
			folders = loadedFolders;
			files = loadedFiles;
			adapter.clear();
			 // count is 0 after clear, so this fills from the start: with 3 folders and 200 files
			 // it shows the 3 folders, then files 0 to 96.
			 int count = adapter.getCount();
			for (int i = 0; count + i < folders.size()+files.size() && i < maxItems; i++) {
				if(count+i<folders.size())adapter.add(folders.get(count+i));
				else adapter.add(files.get(count+i-folders.size()));
			}
			adapter.notifyDataSetChanged();
		}
		
	};
		

	  /**
	   * Blocking fetch that returns the whole body, or null on a malformed URL or an I/O error; on
	   * Android it has to run off the UI thread.
	   */
	  public static String fetchText(String urlString){
		  String text=null;
		  try {
		    URL url = new URL(urlString);
		    URLConnection conn = url.openConnection();
		    conn.connect();
		    InputStream is = conn.getInputStream();
		    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    StringBuffer sb = new StringBuffer();
		    String line;
		    try {
		      while ((line = br.readLine()) != null ) {
		        // The separator goes before each later line, so lines are joined by single
		        // newlines with no trailing newline; an empty body yields an empty string, which
		        // parses as no entries.
		        if(sb.length() != 0 )sb.append("\n");
		      	sb.append(line);
		      }
		    } finally {
		      br.close();
		    }
		    text=sb.toString();
		  } catch (MalformedURLException e) {
		    Log.e("ERROR", "ERROR: " + e.toString());
		    e.printStackTrace();
		  } catch (IOException e) {
		    Log.e("ERROR", "ERROR: " + e.toString());
		    e.printStackTrace();
		  }
		  return text;
		}

	@Override
	public void refreshListView() {
		// Each call starts a fresh load task, whose result replaces the lists and refills the
		// adapter from the first entry.
		if(containerDir!=null)new DirectoryLoadTask(getActivity(),containerDir).execute();
	}
	
}

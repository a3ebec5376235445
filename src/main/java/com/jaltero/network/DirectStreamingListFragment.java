/*
 * Shows the direct-stream links saved in ServerStore and lets the user play, add, edit or delete
 * them. refreshListView rebuilds both the items list, which feeds playback, and the adapter, which
 * feeds the screen, so both hold the same links in the same order. onCreate creates both
 * containers, onViewCreated binds the adapter and registers the context menu, and onStart
 * refreshes them. In each ServerFileLink, the title holds the stream URL and the url field holds a
 * file name: playDirectUrl writes them that way and onListItemClick reads them that way.
 */
package com.jaltero.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;

import java.util.ArrayList;

public class DirectStreamingListFragment extends SherlockListFragment implements IRefreshListView {

	private static String TAG = "DirectStreamingListFragment";
	/**
	 * Positions passed to onListItemClick index this list, so it must stay in step with the
	 * adapter.
	 */
	private ArrayList<ServerFileLink> items = null;
	private ArrayAdapter<ServerFileLink> adapter = null;
	View addView = null;
	EditText urlInput = null;
	/**
	 * Holds the most recent dialog built by showServerDialog.
	 */
	Dialog dialog = null;
	private View goButton = null;

	public static DirectStreamingListFragment newInstance() {
		return new DirectStreamingListFragment();
	}

	/**
	 * Builds a new dialog on each call. A null link opens it blank; otherwise it opens prefilled
	 * for editing. The two fields, isEdit and link are passed to AddStreamDialogListener for the
	 * OK button.
	 */
	protected final void showServerDialog(ServerFileLink link, boolean isEdit) {
		LayoutInflater layoutinflater = LayoutInflater.from(getActivity());
		View view = layoutinflater.inflate(R.layout.add_direct_streaming_info, null);
		EditText urlEdit = (EditText) view.findViewById(R.id.direct_streaming_url);
		EditText titleEdit = (EditText) view.findViewById(R.id.direct_streaming_name);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

		builder.setView(view).setPositiveButton(android.R.string.ok,
					new AddStreamDialogListener(this, urlEdit, titleEdit, isEdit, link))
				.setNegativeButton(android.R.string.cancel,
					new CancelDialogListener(this));
			dialog = builder.create();
		// Following the title-holds-URL layout, the URL field gets the link's title and the name
		// field gets its url.
		if (link != null) {
			urlEdit.setText(link.getTitle());
			titleEdit.setText(link.getUrl());
		} else {
			urlEdit.setText("");
			titleEdit.setText("");
		}

		dialog.show();
		dialog.setOnDismissListener(new FocusRestoreDismissListener(this));
	}

	/**
	 * Plays fullUrl alone, as a one-item list starting at index 0, and then saves it as a link.
	 * The stored title is the full URL, and url is the file name that CommonUtils.getFileName
	 * derives from it.
	 */
	protected final void playDirectUrl(String fullUrl) {
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
		mediaItems.add(new MediaItem(fullUrl, false));
		PlaybackManager.getInstance().playMediaList(mediaItems, 0, true);

		ServerFileLink server = new ServerFileLink();
		server.setTitle(fullUrl);
		server.setUrl(CommonUtils.getFileName(fullUrl));
		ServerStore.getInstance(getActivity()).addServerFileLink(server);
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
		boolean handled;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // With no adapter menu info, the selection is passed to the superclass.
        if (menuInfo != null) {
            int position = menuInfo.position;
			// The link comes from the list adapter at the pressed row. Edit reopens the dialog
			// with it; delete removes it from the store and rebuilds the list.
			ServerFileLink server = (ServerFileLink)getListAdapter().getItem(position);
			switch (item.getItemId()) {
	          case R.id.edit_server_info:
	          {
					showServerDialog(server, true);
	          break;
	          }
	          case R.id.delete_server_info:
	          {
					ServerStore.getInstance(getActivity()).deleteServerFileLink(server);
					refreshListView();
	          break;
	          }
			}
			// Any item reaching this branch is reported as handled, even one whose id matches
			// neither case.
			handled = true;
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate");

		items = new ArrayList<ServerFileLink>();
		// The adapter starts empty; refreshListView fills it at each start.
		adapter = new ArrayAdapter<ServerFileLink>(getActivity(), android.R.layout.simple_list_item_1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuinflater = getActivity().getMenuInflater();
		// server_info_edit provides the edit_server_info and delete_server_info items handled in
		// onContextItemSelected.
		menuinflater.inflate(R.menu.server_info_edit, menu);
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		this.getSherlockActivity().getSupportActionBar().setTitle(R.string.direct_streaming_title);

		View view = layoutinflater.inflate(R.layout.direct_streaming_list, viewgroup, false);
		addView = view.findViewById(R.id.add_direct_streaming_info);
		urlInput = (EditText)view.findViewById(R.id.direct_streaming_input);
		goButton = view.findViewById(R.id.direct_streaming_go);

		// The go button and urlInput's editor action both get a listener built on this fragment;
		// addView gets RefreshClickListener.
		goButton.setOnClickListener(new SearchClickListener(this));

		addView.setOnClickListener(new RefreshClickListener(this));

		urlInput.setOnEditorActionListener(new SearchEditorActionListener(this));

		return view;
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		// Queues every saved link, using each title as the media location, and starts at the
		// tapped row; tapping the third row starts index 2 with the whole list queued.
		ArrayList<MediaItem> songlist = new ArrayList<MediaItem>();
		for (ServerFileLink item : items) {
			songlist.add(new MediaItem(item.getTitle(), false));
		}

	    PlaybackManager.getInstance().playMediaList(songlist, position, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.debug(TAG, "onStart");
		// Refreshing at every start picks up links added to or deleted from the store while the
		// fragment was stopped.
		refreshListView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(adapter);
		registerForContextMenu(getListView());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void refreshListView() {
		items.clear();
		adapter.clear();
		
		// ArrayAdapter.addAll exists only from Honeycomb, so older versions add links one at a
		// time. Both branches leave items and the adapter holding the same links in the same
		// order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			items.addAll(ServerStore.getInstance(getActivity()).getServerFileLinks());
			adapter.addAll(items);
		} else {
			for (ServerFileLink link : ServerStore.getInstance(getActivity()).getServerFileLinks()) {
				items.add(link);
				adapter.add(link);
			}
		}
	}
}

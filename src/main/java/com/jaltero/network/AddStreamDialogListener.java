/*
 * Handles the confirm button of the add-stream dialog in DirectStreamingListFragment. It reads the
 * URL and title fields and shows a toast, saving nothing, when java.net.URI cannot parse the URL.
 * Otherwise it builds a new ServerFileLink and saves it through the ServerStore singleton. When
 * replaceExisting is set, the edited link is deleted first, so an edit swaps the old entry for a
 * new one. The fragment's list is then refreshed.
 */
package com.jaltero.network;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.util.CommonUtils;

import java.net.URI;

final class AddStreamDialogListener implements DialogInterface.OnClickListener {

	private final EditText urlInput;
	private final EditText titleInput;
	final DirectStreamingListFragment fragment;
	private final boolean replaceExisting;
	/**
	 * The link being edited; it is only read when replaceExisting is true.
	 */
	private final ServerFileLink item;

	AddStreamDialogListener(DirectStreamingListFragment _fragment, EditText urlInput,
			EditText titleInput, boolean replaceExisting, ServerFileLink serverInfo) {
		fragment = _fragment;
		this.urlInput = urlInput;
		this.titleInput = titleInput;
		this.replaceExisting = replaceExisting;
		item = serverInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (urlInput.getText() != null) {
			String url = urlInput.getText().toString().trim();
			String title = titleInput.getText().toString().trim();
			// An all-blank URL saves nothing and shows no message.
			if (url.length() != 0) {
				try {
					URI.create(url);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(fragment.getActivity(), "URL input error, please input again",
							Toast.LENGTH_SHORT).show();
					return;
				}
				ServerFileLink serverInfo = new ServerFileLink();
				serverInfo.setTitle(url);
				serverInfo.setUrl((title == null || title.length() <= 0) ? CommonUtils
						.getFileName(url) : title);
				if (replaceExisting) {
					ServerStore.getInstance(fragment.getActivity()).deleteServerFileLink(item);
				}
				ServerStore.getInstance(fragment.getActivity()).addServerFileLink(serverInfo);
				fragment.refreshListView();
			}
		}
	}
}

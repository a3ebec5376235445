/*
 * Feeds a two-group expandable list in which group 0 shows pending tasks and group 1 shows
 * completed ones. Both lists come from the DownloadManager singleton when the adapter is built and
 * on each loadTasks call. The two groups use different child layouts. An integer tag stored under
 * R.id.download_listview marks which layout a recycled view holds (0 for in-progress, 1 for
 * completed), so a view is reused only for its own group. In-progress rows are drawn by
 * DownloadViewHolder.updateViews. Completed rows get their name and size set here, and group
 * headers show a label with the task count.
 */
package com.jaltero.network.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltero.util.CommonUtils;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 下载列表适配器
 *
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
    DownloadManager taskManager;

	private List<DownloadTask> downloadingTasks;
	private List<DownloadTask> downloadedTasks;

	public DownloadListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// These empty lists are replaced at once by loadTasks, which assigns the lists returned by
		// the manager's getters.
		downloadingTasks = new LinkedList<DownloadTask>();
		downloadedTasks = new LinkedList<DownloadTask>();
		taskManager = DownloadManager.getInstance();
		loadTasks();
	}

	/**
	 * Only swaps the list references. Callers must follow it with notifyDataSetChanged, as
	 * refreshListView in the fragment does, or the list keeps drawing stale rows.
	 */
	public final void loadTasks() {
		downloadingTasks = taskManager.getPendingTasks();
		downloadedTasks = taskManager.getCompletedTasks();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any group other than 0 reads from the completed list.
		return groupPosition == 0 ? downloadingTasks.get(childPosition) : downloadedTasks.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the row's position inside its group, which is why hasStableIds reports
		// false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		if (groupPosition == 0) {
			DownloadViewHolder viewHolder;
			// Inflate a fresh row when nothing is recycled or the recycled view carries tag 1, the
			// completed layout. The unboxing cast relies on every child view from this adapter
			// having that tag, which both inflation branches set.
			if (convertView == null || (Integer)(convertView.getTag(R.id.download_listview)) == 1) {
				convertView = inflater.inflate(R.layout.browser_downloading_item, parent, false);
				viewHolder = new DownloadViewHolder();
				viewHolder.statusIcon = (ImageView) convertView
						.findViewById(R.id.status_icon);
				viewHolder.fileNameText = (TextView) convertView
						.findViewById(R.id.file_name);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				viewHolder.sizeText = (TextView) convertView
						.findViewById(R.id.file_size);
				viewHolder.speedText = (TextView) convertView
						.findViewById(R.id.extra_info);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.extra_time_info);
				viewHolder.statusText = (TextView) convertView
						.findViewById(R.id.extra_status_info);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				
				//调整布局
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(viewHolder.speedText.getLayoutParams());
				// Places speed, time and status in one row under the progress bar: speed on the
				// left, time centered, status on the right.
				p.addRule(RelativeLayout.BELOW, viewHolder.progressBar.getId());
				p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				viewHolder.speedText.setLayoutParams(p);
				
				p = new RelativeLayout.LayoutParams(viewHolder.timeText.getLayoutParams());
				p.addRule(RelativeLayout.BELOW, viewHolder.progressBar.getId());
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				viewHolder.timeText.setLayoutParams(p);
				
				p = new RelativeLayout.LayoutParams(viewHolder.statusText.getLayoutParams());
				p.addRule(RelativeLayout.BELOW, viewHolder.progressBar.getId());
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				viewHolder.statusText.setLayoutParams(p);
				
				// The holder goes in the default tag slot, which the fragment's click and refresh
				// code reads. The keyed tag records the layout type used by the reuse test above.
				convertView.setTag(viewHolder);
				convertView.setTag(R.id.download_listview, 0);
			} else {
				viewHolder = (DownloadViewHolder) convertView.getTag();
			}

			DownloadTask task = downloadingTasks.get(childPosition); 
			viewHolder.task = task;
			// viewType 1 is what onDataChanged in the fragment looks for when it picks in-progress
			// rows out of the visible children.
			viewHolder.viewType = 1;
			viewHolder.sourceUrl = task.getSourceUrl();
			viewHolder.updateViews();

		} else {
			DownloadViewHolder viewHolder;
			// Mirror of the check above: a recycled view tagged 0 holds the in-progress layout and
			// cannot show a completed task.
			if (convertView == null || (Integer)(convertView.getTag(R.id.download_listview)) == 0) {
				convertView = inflater.inflate(R.layout.browser_downloaded_item, parent, false);
				viewHolder = new DownloadViewHolder();
				viewHolder.completedNameText = (TextView) convertView
						.findViewById(R.id.downloadedcompletefile_name);
				viewHolder.completedSizeText = (TextView) convertView
						.findViewById(R.id.downloadedcompletefile_size);
				convertView.setTag(viewHolder);
				convertView.setTag(R.id.download_listview, 1);
			} else {
				viewHolder = (DownloadViewHolder) convertView.getTag();
			}
			DownloadTask task = downloadedTasks.get(childPosition);
			viewHolder.task = task;
			viewHolder.sourceUrl = task.getSourceUrl();
			viewHolder.completedNameText.setText(task.getFileName());
			viewHolder.completedSizeText.setText(CommonUtils.formatFileSize(task.getTotalSize()));
			// Completed rows get viewType 3, so the fragment's per-task refresh skips them.
			viewHolder.viewType = 3;
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? downloadingTasks.size() : downloadedTasks.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The label resource is followed by the list size in parentheses; for example, three
		// pending tasks yield the downloading label plus "(3)".
		return groupPosition == 0 ? GoodPlayerApplication.getAppResources().getString(R.string.downloading) + "(" + downloadingTasks.size() + ")" :
			GoodPlayerApplication.getAppResources().getString(R.string.downloaded) + "(" + downloadedTasks.size() + ")";
	}

	@Override
	public int getGroupCount() {
		// The group count is always two, even when one list is empty; an empty group then just has
		// no children.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only one group layout exists, so any recycled header view can be reused as it is.
			convertView = inflater.inflate(R.layout.browser_download_group, null);
		}
		TextView name = (TextView) convertView
				.findViewById(R.id.expandName);
		// The arrow icon follows the expanded state each time the header is bound.
		if (isExpanded)
			name.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.browser_history_expand_down, 0, 0, 0);
		else
			name.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.browser_history_expand_up, 0, 0, 0);
        name.setText((String)getGroup(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and positions shift when the lists are sorted or reloaded.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

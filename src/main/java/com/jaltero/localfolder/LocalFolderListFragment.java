/*
 * Lists the media folders kept by ServerStore; tapping one opens a LocalFileListFragment for it on
 * the back stack. Each onStart builds a new LocalFileListAdaper from the stored folder list.
 * sortBy records the sort field and direction, then sorts the current adapter in place with a
 * LocalFolderComparator built with this fragment. A centred text view added beside the list shows
 * when there are no folders.
 */
package com.jaltero.localfolder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayer.interfaces.ISortable;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.util.List;

public class LocalFolderListFragment extends SherlockListFragment implements IRefreshListView, ISortable {

  private ArrayAdapter<File> adapter = null;

  public static Fragment newInstance() {
    Fragment fragment = new LocalFolderListFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("VLC/FolderListFragment", "onCreate");

    
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The action bar title is set each time the view is built.
    getSherlockActivity().getSupportActionBar().setTitle(R.string.media_folders);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts hidden; once it is set as the list's empty view, the ListView shows it only while the
    // adapter has no rows.
    TextView emptyView = new TextView(getActivity());
    emptyView.setText(R.string.nomedia);
    emptyView.setTextAppearance(getActivity(), android.R.attr.textAppearanceLarge);
    emptyView.setGravity(Gravity.CENTER);
    emptyView.setVisibility(View.GONE);

    ((ViewGroup)getListView().getParent()).addView(emptyView);
    getListView().setEmptyView(emptyView);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    File file = ((File) getListAdapter().getItem(position));
    Fragment newContentFragment = LocalFileListFragment.newInstance(file.getAbsolutePath());

    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
        .beginTransaction();
    
    transaction.replace(R.id.fragment_placeholder, newContentFragment);
    // The back stack entry lets Back return to this folder list.
    transaction.addToBackStack(null);

    transaction.commit();
  }

  @Override
  public void onStart() {
    super.onStart();
    refreshListView();
  }

  @Override
  public void refreshListView() {
    // Each call replaces the adapter, so the rows follow the order in which ServerStore returns
    // the folders.
    List<File> folders = ServerStore.getInstance(getActivity()).getMediaFolders();
    adapter = new LocalFileListAdaper(getActivity(), folders);
    setListAdapter(adapter);
  }

  int sortDirection = 1;
  int sortField = 0;
  /**
   * Uses the same toggle rules as LocalFileListFragment.sortBy: the same key flips the direction,
   * a new key sets direction 1, and unknown keys mean field 0.
   */
  @Override
  public void sortBy(int key) {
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
    // Needs onStart to have created the adapter first; ArrayAdapter.sort also notifies the list.
    adapter.sort(new LocalFolderComparator(this));
  }
}

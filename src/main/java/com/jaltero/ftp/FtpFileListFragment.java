/*
 * Lists one FTP directory as folders and files, deletes entries, and names playlists for a
 * shared-server file browser. browseDirectory and destroyObject each connect the FTPClient
 * obtained from MainActivity, log in, set the charset, do their work and disconnect in a finally
 * block. Both refresh serverInfo from the activity, and onListItemClick reads it, so a click
 * relies on an earlier browse or delete. Opening a folder pushes a new instance of this fragment
 * whose start path is the folder's absolute path on the server.
 */
package com.jaltero.ftp;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.MediaObject;
import com.jaltero.network.SharedServerFileListFragment;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FtpFileListFragment extends SharedServerFileListFragment {
	
	/**
	 * Null until browseDirectory or destroyObject has run. Its root directory is recorded by the
	 * first listing that starts without a path.
	 */
	private FtpServerInfo serverInfo;
	
	/**
	 * Create a new instance of FtpFileListFragment, providing {@code serverHost} as an argument.
	 */
	public static FtpFileListFragment newInstance(String serverHost, String startPath) {
		FtpFileListFragment fragment = new FtpFileListFragment();
		
		Bundle args = new Bundle();
		// "/" is stored as null so browseDirectory starts in the server's initial directory and records
		// that directory as the root.
		if("/".equals(startPath)) startPath = null;
		// The start path and host go under keys inherited from the base class.
		args.putString(containerIdKey, startPath);
		args.putString(serverRootUrlKey, serverHost);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(FtpFileListFragment.class.getSimpleName(), "onCreate");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		MediaObject mo = (MediaObject) getListAdapter().getItem(position);
		if(mo.getId().equals("-1")) return;//id为-1的项不起作用
		// Outside the action mode, opening a folder pushes a new fragment onto the back stack, so
		// Back returns to the parent listing.
		if(mo.isContainer() && actionMode == null) {
			// The item id is the absolute server path built in browseDirectory as currentDir + "/"
			// + name.
			FtpFileListFragment newFragment = newInstance(serverInfo.getHost(), mo.getId());
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_placeholder, newFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
		else {
			// Files, and folders clicked while action mode is active, get the base class handling.
			super.onListItemClick(l, v, position, id);
		}
	}
	
	@Override
	public final void browseDirectory(String path, ArrayList<MediaObject> folders, ArrayList<MediaObject> files)
	{
		FTPClient ftpClient = ((MainActivity) getActivity()).getFtpClient();
		serverInfo = ((MainActivity) getActivity()).getCurrentFtpServerInfo();
		// With no client or no server info, the lists stay empty and the hidden-entry filtering
		// below is skipped too.
		if(ftpClient == null || serverInfo == null) return;
		String server = serverInfo.getHost();
		String user = serverInfo.getUser();
		String password = serverInfo.getPassword();
		String port = serverInfo.getPort();
		String encoding = serverInfo.getEncoding();
		
		try {
			ftpClient.connect(server, Integer.valueOf(port).intValue());
			ftpClient.login(user, password);
			ftpClient.setCharset(encoding);
			if(path != null) {
				ftpClient.changeDirectory(path);
			}
			else {
				// Set only when no path is given. Later listings reuse this root to build URL
				// paths relative to it.
				serverInfo.setRootDir(ftpClient.currentDirectory());//当前所在的目录是根目录
			}
			AppLog.debug("FtpFileListFragment", "currentFtpDir:" + ftpClient.currentDirectory());
			//获取当前目录目录，作为列表中每个子item的父目录，调整此处目录格式
			String currentDir = ftpClient.currentDirectory();
			String rootDir = serverInfo.getRootDir();//根目录
			// The root directory must be set and must be a prefix of currentDir. With root
			// "/home/u" and current "/home/u/music", this yields ["", "music"], so base becomes
			// "/music/". At the root it yields [""], so base becomes "/". With root "/", the empty
			// first part is missing, and base starts with "/" all the same.
			String[] rootDirs = currentDir.substring(rootDir.length()).split("/");
			// Encoding keeps characters such as ':' or '@' in the credentials from breaking the
			// authority part of the ftp URL.
			user = Uri.encode(user);
			password = Uri.encode(password);
			for(int i = 0; i < rootDirs.length; i++) {
				rootDirs[i] = Uri.encode(rootDirs[i]);
			}
			
			StringBuilder base = new StringBuilder("/");
			for(String s : rootDirs) {
				if(s.length() > 0) base.append(s).append("/");
			}
			//FTP文件链接格式：“ftp://<user>:<password>@<host>:<port>/<path>/”
			String ftpUrl = "ftp://" + user + ":" + password + "@" + server + ":" + port + base.toString();
			
			FTPFile[] ftpFiles = ftpClient.list();
			MediaObject media;
			for(FTPFile ftpFile : ftpFiles) {
				media = new MediaObject();
				media.setTitle(ftpFile.getName());
				media.setLength(ftpFile.getSize());
				media.setId(currentDir + "/" + ftpFile.getName());
				// 1 is ftp4j's directory type. Plain files and links both land in files.
				if(ftpFile.getType() == 1) {
					media.setContainer(true);
					folders.add(media);
				}
				else {
					media.setContainer(false);
					files.add(media);
				}
				media.setUrl(ftpUrl + Uri.encode(ftpFile.getName()));
			}
		}
		catch (IllegalStateException e) {
			// Each listing failure is shown to the user. Entries added before the failure stay in
			// the lists.
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		}
		catch (IOException e) {
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		}
		catch (FTPIllegalReplyException e) {
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		}
		catch (FTPException e) {
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		}
		catch (FTPDataTransferException e) {
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		}
		catch (FTPAbortedException e) {
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		}
		catch (FTPListParseException e) {
			e.printStackTrace();
			showMessage(e.getLocalizedMessage());
		} finally {
			try {
				// Runs after success and after every caught failure. Its own exceptions are only
				// printed, so execution always reaches the filtering below.
				ftpClient.disconnect();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
		}
		
		// The preference defaults to true. When it is on, files starting with "." and files that
		// CommonUtils does not report as playable are removed.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("playable_files_only", true)) {
			Iterator<MediaObject> iterator = files.iterator();
			while(iterator.hasNext()) {
				MediaObject mo = iterator.next();
				if(mo.getTitle().startsWith(".") || !CommonUtils.isPlayableFile(mo.getTitle())) {
					iterator.remove();
				}
			}
		}
		
		//主动排除隐藏文件夹
		Iterator<MediaObject> iterator = folders.iterator();
		// Hidden folders are removed whatever the preference says.
		while(iterator.hasNext()) {
			MediaObject mo = iterator.next();
			if(mo.getTitle().startsWith(".")) {
				iterator.remove();
			}
		}
	}

	/**
	 * Deletes the item by its absolute path id, using the same connect, login and charset steps as
	 * browseDirectory. Returns 0 on success, or -1 when the client or server info is missing or an
	 * FTP or IO failure is caught.
	 */
	@Override
	protected final int destroyObject(MediaObject item) {
		FTPClient ftpClient = ((MainActivity) getActivity()).getFtpClient();
		serverInfo = ((MainActivity) getActivity()).getCurrentFtpServerInfo();
		if(ftpClient == null || serverInfo == null) return -1;
		String server = serverInfo.getHost();
		String user = serverInfo.getUser();
		String password = serverInfo.getPassword();
		String port = serverInfo.getPort();
		String encoding = serverInfo.getEncoding();
		
		try {
			ftpClient.connect(server, Integer.valueOf(port).intValue());
			ftpClient.login(user, password);
			ftpClient.setCharset(encoding);
			if(item.isContainer()) {
				ftpClient.deleteDirectory(item.getId());
			}
			else {
				ftpClient.deleteFile(item.getId());
			}
			// The finally block still disconnects before this value reaches the caller.
			return 0;
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			return -1;
		}
		catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		catch (FTPIllegalReplyException e) {
			e.printStackTrace();
			return -1;
		}
		catch (FTPException e) {
			e.printStackTrace();
			return -1;
		}
		finally {
			try {
				ftpClient.disconnect();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The root entry titled "/" maps to "FTPPlaylist.m3u". Any other title is converted by
	 * CommonUtils.toFileName and wrapped as "FTP…Playlist.m3u".
	 */
	@Override
	public final String getPlaylistName(MediaObject current) {
		if(current.getTitle().equals("/")) {
			return "FTPPlaylist.m3u";
		}
		else {
			return "FTP" + CommonUtils.toFileName(current.getTitle()) + "Playlist.m3u";
		}
	}
}

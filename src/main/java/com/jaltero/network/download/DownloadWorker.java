package com.jaltero.network.download;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.network.EasySSLProtocolSocketFactory;
import com.jaltero.samba.LibSamba;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.util.NetworkUtils;
import com.jaltero.util.UrlUtils;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class DownloadWorker extends AsyncTask<Object, Object, Object> {
	// user-friendly state
	public int state;

	/**
	 * Null until the first addListener call creates it.
	 */
	protected List<TaskListener> listeners;
	
	DownloadTask taskInfo = null;
	/**
	 * Counts received chunks; state 2 is published on every second chunk and the count resets,
	 * which halves the UI updates.
	 */
	int progressTicks = 0;		
	
	/**
	 * Each task reads into its own 500 KB buffer, as two tasks run at once.
	 */
	private final byte[] buffer= new byte[500 * 1024];
	/**
	 * Byte position the current run resumes from; HTTP resets it to 0 when the server ignores the
	 * range, and getSpeed subtracts it so only this run's bytes count.
	 */
	private long startOffset = 0;
    /**
     * Absolute position in the local file, including bytes kept from an earlier run.
     */
    long downloadedBytes = 0;
    long startTime = 0;
    /**
     * Stays -1 until setStatusCode records a failure or pause reason.
     */
    private int statusCode = -1;
    private boolean isSamba = false;
    boolean cancelled = false;
    private boolean paused = false;
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
	private RandomAccessFile randomFile = null;
    private FileOutputStream outputStream = null;
    StringBuilder timeBuilder = new StringBuilder();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startDownload() {
    	AppLog.debug("GoodPlayerDownloadTask", "task started");
    	if(taskInfo == null) {
    		AppLog.debug("GoodPlayerDownloadTask", "start task, but mData is null");
    		return;
    	}

    	if (DeviceUtils.isHoneycombOrLater()) {
    		// The String[] is passed as the whole varargs array, so doInBackground's cast back to
    		// String[] succeeds; the thread pool lets several tasks run in parallel on newer
    		// platforms.
    		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{taskInfo.getSourceUrl(), taskInfo.getFileName()});
    	} else {
    		this.execute(new String[]{taskInfo.getSourceUrl(), taskInfo.getFileName()});
    	}
    }

	public void cancelDownload() {
		AppLog.debug("GoodPlayerDownloadTask", "cancelTask");
		// Only raises the flag: the HTTP/Samba loop sees it before its next read, the FTP listener
		// on its next chunk, and the cloud path only before getFile starts.
		cancelled=true;
	}

	public DownloadTask getTaskInfo() {
		return taskInfo;
	}

	public DownloadWorker(DownloadTask task) {
    	super();
    	if(task.getSourceUrl().startsWith("smb://"))
    		isSamba = true;
    	else
    		isSamba = false;
		taskInfo = task;
		// The starting state is the stored status, so a reloaded task begins with whatever its
		// record held.
		state = task.status;
    }

	@Override
	final protected Object doInBackground(Object... params) {
		return runDownload((String[]) params);
	}

    @Override
    final protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Listeners get one last update after the run ends.
     */
    @Override
    final protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread after runDownload returns, whatever the outcome.
        notifyListeners();
    }

    @Override
    final protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    final protected void onProgressUpdate(Object ... values) {
		// Reached for each publishProgress from updateState, so listeners always run on the UI
		// thread.
		notifyListeners();
    }

    private Void runDownload(String... params) {
		// The FTP URL must carry "user:password". Without user info this throws before any state
		// change.
		if (params[0].startsWith("ftp://")) {
			URI uri = URI.create(params[0]);
			// An empty password ("user:") is kept as one.
			String[] authentications = uri.getUserInfo().split(":", 2);
			final String userName = authentications[0];
			final String password = authentications[1];
			final String serverName = uri.getHost();
			final String relativePath = uri.getPath().substring(1);
			// A URL without a port gives -1: FTP's own port is meant.
			final int port = uri.getPort() < 0 ? 21 : uri.getPort();
			final FTPClient ftpClient = new FTPClient();
			// Runs before the local path is built so an empty file name or directory is filled in
			// first.
			prepareTaskInfo(params[0], params[1]);
			try {
				ftpClient.connect(serverName, port);
				ftpClient.login(userName, password);
				
				File dir = new File(taskInfo.getDirectory());
				if (!dir.exists())
					dir.mkdirs();
				final File tmpdst = new File(taskInfo.getDirectory() + File.separator
						+ taskInfo.getFileName());
				long startPos = 0;
				if (tmpdst.exists()) {
					// The local file length becomes the restart point; with 4096 bytes already on
					// disk the transfer resumes at 4096.
					startPos = tmpdst.length();
					taskInfo.setDownloadedSize(startPos);
				}
				if (taskInfo.getTotalSize() <= 0)
					taskInfo.setTotalSize(ftpClient.fileSize(relativePath));
				// Starting from the resume point lets the listener add chunk sizes to an absolute
				// position.
				downloadedBytes = startPos;
				// Blocks until the transfer ends; FtpDownloadListener sets the states while it
				// runs.
				ftpClient.download(relativePath, tmpdst, startPos,
						new FtpDownloadListener(this, ftpClient));
			// A failure before the transfer (the listener reports the others) fails the task.
			} catch (IllegalStateException e) {
				e.printStackTrace();
				setStatusCode(3);
			} catch (IOException e) {
				e.printStackTrace();
				setStatusCode(3);
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				setStatusCode(3);
			} catch (FTPException e) {
				e.printStackTrace();
				setStatusCode(3);
			} catch (FTPDataTransferException e) {
				e.printStackTrace();
			} catch (FTPAbortedException e) {

			} finally {
				try {
					// Runs whether the transfer succeeded or not, so the control connection is
					// always closed.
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
		} else if (params[0].startsWith("cloud:")) {
			AppLog.debug("GoodPlayerDownloadTask", "doNetConnect:" + params[1] + params[0]);
			if (CommonUtils.isEmpty(params[0]) || taskInfo == null) // 失败
				return null;
			if (!NetworkUtils.isNetworkAvailable(GoodPlayerApplication.getAppContext())) {
				// Without a network the task fails at once with code 3 (state 5).
				setStatusCode(3);
				return null;
			}
			updateState(1);
			startOffset = taskInfo.getDownloadedSize();
			long totalSize = taskInfo.getTotalSize();
			//初始化时取到的总大小不一定正确,对比大小设置完成
			if(startOffset == totalSize && totalSize > 0) {
				updateState(3);
				return null;
			}
			//touch a empty file
			try {
				taskInfo.setPreviousDownloaded(System.currentTimeMillis());
				startTime = System.currentTimeMillis();
				File dir = new File(taskInfo.getDirectory());
				if (!dir.exists())
					dir.mkdirs();
				final File tmpdst = new File(taskInfo.getDirectory() + File.separator
						+ taskInfo.getFileName());
				// FileOutputStream truncates the file, so a cloud download always restarts from
				// byte 0 whatever startOffset holds.
				outputStream = new FileOutputStream(tmpdst);
				if (cancelled == false && paused == false) {
					/* start running */
					if(state == 0 || state == 1 || state == 2) {
						try {
							// Takes everything after the first colon, so "cloud:/Movies/a.mp4"
							// yields "/Movies/a.mp4".
							String relativePath = taskInfo.getSourceUrl().substring(
									taskInfo.getSourceUrl().indexOf(":") + 1);
							// Blocks until the file is written, with ProgressListener reporting
							// along the way; a normal return is treated as completion.
							GoodPlayerApplication.mApi.getFile(relativePath, outputStream, new ProgressListener(this));
							AppLog.info("GoodPlayerDownloadTask",
									"TASK_STATUS_COMPLETED progress");
							updateState(3);
						} catch (com.dropbox.client2.exception.DropboxException e) {
							e.printStackTrace();
							setStatusCode(3);
						}
					}
				}
				if (paused) {
					setStatusCode(4);
				} 
				
			} catch (IOException e) {
				e.printStackTrace();
				// If the stored sizes already match, the file is taken as complete despite the
				// error; otherwise the task fails with code 30000.
				if(taskInfo.getTotalSize() > 0 && taskInfo.getTotalSize() == taskInfo.getDownloadedSize()) {
					updateState(3);
				}else {
					setStatusCode(30000);
				}
			} finally {
				closeStreams();
			}
		}		
		else {
			downloadFile(params[0], params[1]);
		}
		return null;
	}

    /* construct a new http-connection */
    private HttpURLConnection openConnection(String sourceUrl, long startOffset, long downloadedSize) {
        HttpURLConnection conn = null;
        try {
			URL downloadUrl = new URL(sourceUrl);
			conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setAllowUserInteraction(true);
            String userInfo = URI.create(sourceUrl).getUserInfo();
            if(userInfo != null) {
                // The URL's user info becomes a Basic header, so "u:p" is sent as "Basic dTpw".
                String userPass = "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
                conn.setRequestProperty("Authorization", userPass);
            }


            AppLog.debug("GoodPlayerDownloadTask", "startPosition: " + startOffset);
            String range = "bytes=" + startOffset + "-";
            // The third argument is the total size from downloadFile: offset 1000 with total 5000
            // gives "bytes=1000-5000", and a total of 0 gives the open range "bytes=1000-".
            if (downloadedSize > 0 && downloadedSize > startOffset) {
                range += downloadedSize;
            }
            conn.setRequestProperty("Range", range);
			// Connect and read each give up after 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
		} catch (Exception e) {
            AppLog.error("GoodPlayerDownloadTask", "openConnection error");
			e.printStackTrace();
			conn = null;
		}
		return conn;
    }

	void setStatusCode(int code) {
		// Every failure, and a pause, ends in state 5; only the stored code tells them apart.
		statusCode = code;
		updateState(5);
	}

	private void downloadFile(String sourceUrl, String dstFileName) {
		/* use samba or http? */
    	if (sourceUrl.startsWith("smb://")){
    		isSamba = true;
    	}else {
    		isSamba = false;
    	}
        long totalSize = 0;
        int fileHandle  = -1;
        AppLog.debug("GoodPlayerDownloadTask", "doNetConnect:" + dstFileName + sourceUrl);
        if(CommonUtils.isEmpty(sourceUrl) || taskInfo==null) //失败
			return;
        if (!NetworkUtils.isNetworkAvailable(GoodPlayerApplication.getAppContext())) {
            setStatusCode(3);
			return;
		}
		updateState(1);
		// Resumes from the size saved in the record, not from the local file length.
		startOffset = taskInfo.getDownloadedSize();
		totalSize = taskInfo.getTotalSize();
		//初始化时取到的总大小不一定正确,对比大小设置完成
		if(startOffset == totalSize && totalSize > 0) {
			updateState(3);
			return;
		}
        //http: use http protocol to read file resource
		if(!isSamba) {
			//open new http connection
			connection = openConnection(sourceUrl, startOffset, totalSize);
			if (connection == null) {
				AppLog.info("GoodPlayerDownloadTask", "HttpURLConnection init error");
				setStatusCode(3);
				return;
			}
		}
		try {
			long fileSize;
        	if(!isSamba) {
				connection.connect();
				// getContentLength gives -1 when the server sends no length; only 0 is rejected
				// here.
				long len = connection.getContentLength();
				int resCode = connection.getResponseCode();
				if (resCode == -1 || len == 0) {
					AppLog.info("GoodPlayerDownloadTask",
							"getResponseCode = -1 or getContentLength = 0 -- resCode = "
									+ resCode);
					setStatusCode(3);
					return;
				}
        		// A server that ignores the range answers 200 with the whole file, which is then
        		// written from its start.
        		if (resCode != HttpURLConnection.HTTP_PARTIAL)
        			startOffset = 0;
        		// A 206 reply at offset 1000 with length 4000 gives 5000; length -1 gives 999,
        		// below the offset, the unknown-size case the loop handles.
        		fileSize = startOffset + len;
        	}else {
				int nameIndex = sourceUrl.indexOf(CommonUtils.getFileName(sourceUrl));
				int ret = LibSamba.getInstance().openDir(sourceUrl.substring(0, nameIndex));
				fileSize = LibSamba.getInstance().getFileSize(sourceUrl);
        		if(ret < 0 || fileSize <= 0) {
					setStatusCode(3);
        			return;
        		}
        	}
			//更新totalsize
			if (totalSize <= 0) {
				taskInfo.setTotalSize(fileSize);
				totalSize = fileSize;
			}
			// init taskinfo
			prepareTaskInfo(sourceUrl, dstFileName);
			// get inputStream from http connection
			if (!isSamba) {
				//处理gzip类型的http返回
				if (connection.getContentEncoding() != null
						&& connection.getContentEncoding().equalsIgnoreCase("gzip")) {
					// A gzip-encoded body is decompressed, so the bytes written are the decoded
					// content.
					inputStream = new GZIPInputStream(connection.getInputStream());
				} else {
					inputStream = connection.getInputStream();
				}
			} else {
				fileHandle = LibSamba.getInstance().openFile(sourceUrl);
				if(fileHandle < 0) {
					setStatusCode(3);
					return;
				}
				// Samba reads must start at the resume offset to line up with the file position
				// set below.
				if(LibSamba.getInstance().seek(fileHandle, startOffset) < 0) {
					setStatusCode(3);
					return;
				}
			}
			startTime = System.currentTimeMillis();
			File dir = new File(taskInfo.getDirectory());
			if (!dir.exists())
				dir.mkdirs();
			final File tmpdst = new File(taskInfo.getDirectory() + File.separator
					+ taskInfo.getFileName());
			// Mode "rw" creates the file or opens it without truncation, and the seek makes
			// writing continue at the resume offset.
			randomFile = new RandomAccessFile(tmpdst, "rw");
			randomFile.seek(startOffset);
			downloadedBytes = startOffset;
			/* start running */
			while (cancelled == false && paused == false && (state == 0 || state == 1 || state == 2)) {
				int len= -1;
				if (!isSamba)
					len = inputStream.read(buffer);
				else
					len = LibSamba.getInstance().read(fileHandle, buffer, buffer.length);
				if (len > 0) {
					randomFile.write(buffer, 0, len);
					downloadedBytes += len;
					taskInfo.setDownloadedSize(downloadedBytes);
					progressTicks += 1;
					// With no length given (fileSize below the offset) only the end of the stream
					// completes the download.
					if (downloadedBytes < fileSize || fileSize < startOffset) {
						taskInfo.setSpeed(getSpeed());
						taskInfo.setTimeInfo(formatRemainingTime(totalSize, taskInfo.getDownloadedSize()));
						if (progressTicks >= 2) {
							updateState(2);
							progressTicks = 0;
						}
					}else {
						AppLog.info("GoodPlayerDownloadTask", "TASK_STATUS_COMPLETED progress");
						updateState(3);
						break;
					}
				} else if(len < 0 && downloadedBytes < fileSize) {
					//fail
					AppLog.info("GoodPlayerDownloadTask", "read error");
					setStatusCode(3);
					break;
				}
				else {
					//complete
					AppLog.info("GoodPlayerDownloadTask", "TASK_STATUS_COMPLETED else");
					updateState(3);
					break;
				}
			}
			// Cancellation is recorded last, so state 6 replaces any state set in the loop.
			if(cancelled) {
				updateState(6);
			}
			if (paused) {
				setStatusCode(4);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			setStatusCode(3);
		} catch (SocketException e) {
			e.printStackTrace();
			setStatusCode(3);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			setStatusCode(3);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setStatusCode(3);
		} catch (IOException e) {
			e.printStackTrace();
			// If the stored sizes already match, the task counts as complete; otherwise it fails
			// with code 5.
			if(taskInfo.getTotalSize() > 0 && taskInfo.getTotalSize() == taskInfo.getDownloadedSize()) {
				updateState(3);
			}else {
				setStatusCode(5);
			}
		} finally {
			closeStreams();
		}
    }

	/* update user-friendly state */
    final void updateState(int futureState) {
        state = futureState;
        taskInfo.status = futureState;

        if(taskInfo.getTaskId() != -1) {
			DownloadTaskDb.updateTask(taskInfo);
		}
        publishProgress();
    }

    /**
     * Fills a missing file name from the URL's last segment and a missing directory with the
     * default download folder, then stamps the current time.
     */
    private void prepareTaskInfo(String sourceUrl, String dstFileName) {
        if (CommonUtils.isEmpty(dstFileName)) {
			//取url最后一级目录
            String filename = UrlUtils.getFileNameFromUrl(sourceUrl);
            taskInfo.setFileName(filename);
        }
        if(CommonUtils.isEmpty(taskInfo.getDirectory())) {
			//默认目录
            String path =  NetworkUtils.getDownloadDirectory().getAbsolutePath();
            taskInfo.setDirectory(path);
        }
        taskInfo.setPreviousDownloaded(System.currentTimeMillis());
    }

	/**
	 * Each handle is set to null after closing, so a second call skips what is already closed.
	 */
	private void closeStreams() {
		try {
			AppLog.debug("GoodPlayerDownloadTask",
					"connect finish-- inputStream.close");
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if(randomFile != null) {
				randomFile.close();
				randomFile = null;
			}
			if(outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if(connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

    private void notifyListeners() {
        if(listeners != null) {
            // Null entries are skipped; each listener receives this worker, not just its
            // DownloadTask.
            for(TaskListener each : listeners) {
                if(each != null) {
                    each.onTaskUpdated(this);
                }
            }
        }
    }

	/* Returns download speed. */
	final float getSpeed () {
		long curTime = System.currentTimeMillis();
		long delta = curTime - startTime;
		if(delta == 0)
			return 0;
		else
			return ((float)(downloadedBytes - startOffset)*1000/ delta);
	}

	/* Returns the status code of the last failure. */
	public final int getDownloadStatus() {
		return statusCode;
	}

	/* Returns the remaining time as h:m:s, "" when done, "unknown" when out of range. */
	public final String formatRemainingTime(long totalSize, long downloaded) {
		String timeStr = "";
		float speed = this.getSpeed();
		timeBuilder.delete(0, timeBuilder.length());
		// The division is in float: zero speed gives Infinity, which casts to Integer.MAX_VALUE
		// and reads "unknown", and an unknown total (0) makes the result negative, also "unknown".
		int remainSecond = (int) ((totalSize - downloaded) / speed);
		if ((remainSecond >= 24 * 3600) || (remainSecond < 0)) {
			timeStr = "unknown";
		} else {
			if (remainSecond == 0) {
                timeStr = "";
            } else {
				// 3725 seconds gives "1:2:5"; the parts are not zero-padded.
				int hour = remainSecond / 3600;
				int minite = (remainSecond % 3600) / 60;
				int second = (remainSecond % 3600) % 60;
				if (hour >= 0)
					timeBuilder.append(hour).append(":");
				if (minite >= 0)
					timeBuilder.append(minite).append(":");
				if (second >= 0)
					timeBuilder.append(second);
				timeStr = timeBuilder.toString();
			}
		}
		return timeStr;
	}
	
    /**
     * Adds the listener only if this same instance (==) is not already in the list.
     */
    public final void addListener(TaskListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<TaskListener>(3);
        }
        Iterator<TaskListener> iter = listeners.iterator();
        // Each continue moves on to iter.next(); meeting the same listener ends the loop with no
        // add, and running out of entries adds it and returns.
        do {
            if(iter.hasNext()) {
                continue;
            }
            listeners.add(listener);
            return;
        } while(iter.next() != listener);
    }
	
	public final boolean isSambaTask() {
		// Reflects the last URL checked, by the constructor or by downloadFile.
		return isSamba;
	}
}

package com.jaltero.goodplayer;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;
import com.jaltero.ftp.FtpServerInfo;
import com.jaltero.network.ServerFileLink;
import com.jaltero.network.WebDavConfig;
import com.jaltero.samba.SambaServerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the media library with each media's play position and chosen tracks, the
 * media folders, the saved playlists, the servers and the direct-streaming links.
 */
public class ServerStore {
	private static final String DB_NAME = "goodplayer.db";
	private static final int DB_VERSION = 1;

	static final String MEDIA_TABLE = "media_table";
	static final String MEDIA_ID = "_id";
	static final String MEDIA_LOCATION = "location";
	static final String MEDIA_TITLE = "title";
	static final String MEDIA_TIME = "time";
	static final String MEDIA_LENGTH = "length";
	static final String MEDIA_AUDIOTRACK = "audio_track";
	static final String MEDIA_SPUTRACK = "spu_track";

	/** The media columns that updateMedia can change. */
	public enum MediaField {
		MEDIA_TIME(ServerStore.MEDIA_TIME),
		MEDIA_LENGTH(ServerStore.MEDIA_LENGTH),
		MEDIA_AUDIOTRACK(ServerStore.MEDIA_AUDIOTRACK),
		MEDIA_SPUTRACK(ServerStore.MEDIA_SPUTRACK);

		final String column;

		MediaField(String column) {
			this.column = column;
		}
	}

	private static ServerStore instance;

	private final DatabaseHelper helper;

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + MEDIA_TABLE + " ("
					+ MEDIA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ MEDIA_LOCATION + " TEXT UNIQUE NOT NULL, "
					+ MEDIA_TITLE + " TEXT, "
					+ MEDIA_TIME + " INTEGER DEFAULT 0, "
					+ MEDIA_LENGTH + " INTEGER DEFAULT 0, "
					+ MEDIA_AUDIOTRACK + " INTEGER DEFAULT -1, "
					+ MEDIA_SPUTRACK + " INTEGER DEFAULT -2)");
			db.execSQL("CREATE TABLE " + FOLDER_TABLE + " (" + PATH + " TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + PLAYLIST_TABLE + " (" + PATH + " TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + SERVER_TABLE + " (" + SERVER_TYPE + " TEXT NOT NULL, "
					+ SERVER_FOUND + " INTEGER NOT NULL, " + SERVER_HOST + " TEXT NOT NULL, " + SERVER_NAME + " TEXT, "
					+ SERVER_USER + " TEXT, " + SERVER_PASSWORD + " TEXT, " + SERVER_PORT + " TEXT, "
					+ SERVER_MODE + " INTEGER, " + SERVER_WORKGROUP + " TEXT)");
			db.execSQL("CREATE TABLE " + SERVER_FILE_LINK_TABLE + " (" + LINK_TITLE + " TEXT PRIMARY KEY, "
					+ LINK_URL + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + MEDIA_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FOLDER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SERVER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SERVER_FILE_LINK_TABLE);
			onCreate(db);
		}
	}

	private ServerStore(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized ServerStore getInstance(Context context) {
		if (instance == null)
			instance = new ServerStore(context);
		return instance;
	}

	/** Adds the media to the library, or replaces the stored one of the same location. */
	public synchronized void addMedia(MediaItem item) {
		ContentValues values = new ContentValues();
		values.put(MEDIA_LOCATION, item.getLocation());
		values.put(MEDIA_TITLE, item.getTitle());
		values.put(MEDIA_TIME, item.getTime());
		values.put(MEDIA_LENGTH, item.getLength());
		values.put(MEDIA_AUDIOTRACK, item.getAudioTrack());
		values.put(MEDIA_SPUTRACK, item.getSpuTrack());
		helper.getWritableDatabase().replace(MEDIA_TABLE, null, values);
	}

	public synchronized boolean mediaItemExists(String location) {
		Cursor cursor = helper.getReadableDatabase().query(MEDIA_TABLE, new String[] { MEDIA_ID },
				MEDIA_LOCATION + "=?", new String[] { location }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** null when the location is not stored. */
	public synchronized MediaItem getMedia(String location) {
		Cursor cursor = helper.getReadableDatabase().query(MEDIA_TABLE,
				new String[] { MEDIA_TITLE, MEDIA_TIME, MEDIA_LENGTH, MEDIA_AUDIOTRACK, MEDIA_SPUTRACK },
				MEDIA_LOCATION + "=?", new String[] { location }, null, null, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			return new MediaItem(location, cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
					cursor.getInt(3), cursor.getInt(4));
		} finally {
			cursor.close();
		}
	}

	/** Changes one field of a stored media; a location not stored is left out. */
	public synchronized void updateMedia(String location, MediaField field, long value) {
		ContentValues values = new ContentValues();
		values.put(field.column, value);
		helper.getWritableDatabase().update(MEDIA_TABLE, values, MEDIA_LOCATION + "=?", new String[] { location });
	}

	/**
	 * The library's media whose title holds the key (lower case). The projection names columns of
	 * the media table, or the search UI's columns: the suggestion's text is the title, its intent
	 * data the location.
	 */
	public synchronized Cursor searchMedia(String key, String[] projection) {
		String[] columns = new String[projection.length];
		for (int i = 0; i < projection.length; i++) {
			if (SearchManager.SUGGEST_COLUMN_TEXT_1.equals(projection[i]))
				columns[i] = MEDIA_TITLE + " AS " + projection[i];
			else if (SearchManager.SUGGEST_COLUMN_INTENT_DATA.equals(projection[i]))
				columns[i] = MEDIA_LOCATION + " AS " + projection[i];
			else
				columns[i] = projection[i];
		}
		return helper.getReadableDatabase().query(MEDIA_TABLE, columns, "lower(" + MEDIA_TITLE + ") LIKE ?",
				new String[] { "%" + key + "%" }, null, null, MEDIA_TITLE);
	}

	// The media folders and saved playlists: one path a row, each in its own table.
	static final String FOLDER_TABLE = "media_folder_table";
	static final String PLAYLIST_TABLE = "playlist_table";
	static final String PATH = "path";

	private ArrayList<String> getPaths(String table) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = helper.getWritableDatabase().query(table, new String[] { PATH }, null, null, null, null, PATH);
		try {
			while (cursor.moveToNext())
				paths.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		return paths;
	}

	private void addPath(String table, String path) {
		ContentValues values = new ContentValues();
		values.put(PATH, path);
		helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The folders chosen in the folder picker. */
	public synchronized List<File> getMediaFolders() {
		List<File> folders = new ArrayList<File>();
		for (String path : getPaths(FOLDER_TABLE))
			folders.add(new File(path));
		return folders;
	}

	public synchronized void addMediaFolder(String path) {
		addPath(FOLDER_TABLE, path);
	}

	public synchronized void removeMediaFolder(String path) {
		helper.getWritableDatabase().delete(FOLDER_TABLE, PATH + "=?", new String[] { path });
	}

	/** The absolute paths of the saved playlists. */
	public synchronized ArrayList<String> getPlaylists() {
		return getPaths(PLAYLIST_TABLE);
	}

	public synchronized void addPlaylist(String path) {
		addPath(PLAYLIST_TABLE, path);
	}

	public synchronized void removePlaylist(String path) {
		helper.getWritableDatabase().delete(PLAYLIST_TABLE, PATH + "=?", new String[] { path });
	}

	/** Forgets every media of the library. */
	public synchronized void clearMedia() {
		helper.getWritableDatabase().delete(MEDIA_TABLE, null, null);
	}

	/** Forgets where each media was left (the play history). */
	public synchronized void clearHistory() {
		ContentValues values = new ContentValues();
		values.put(MEDIA_TIME, 0);
		helper.getWritableDatabase().update(MEDIA_TABLE, values, null, null);
	}

	// The tables of the servers and of the direct-streaming links. A server row is one the user
	// added, or the login given to one found on the network (found 1); its type is the ServerType's
	// name. Its name is an added server's alias, or a found one's name; a found one keeps its port
	// in its path. An added Samba server keeps its workgroup.
	static final String SERVER_TABLE = "server_table";
	static final String SERVER_TYPE = "type";
	static final String SERVER_FOUND = "found";
	static final String SERVER_HOST = "host";
	static final String SERVER_NAME = "name";
	static final String SERVER_USER = "user";
	static final String SERVER_PASSWORD = "password";
	static final String SERVER_PORT = "port";
	static final String SERVER_MODE = "mode";
	static final String SERVER_WORKGROUP = "workgroup";
	static final String SERVER_FILE_LINK_TABLE = "server_file_link_table";
	static final String LINK_TITLE = "title";
	static final String LINK_URL = "url";

	private void clearTable(String table) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table });
		try {
			if (!cursor.moveToFirst())
				return;
		} finally {
			cursor.close();
		}
		db.delete(table, null, null);
	}

	public synchronized void clearServers() {
		clearTable(SERVER_TABLE);
	}

	/** The rows of servers of that type, found or added, that the selection's further terms keep. */
	private static final String SERVER_KIND = SERVER_TYPE + "=? AND " + SERVER_FOUND + "=?";

	/** The type and the found flag, then the selection's own arguments. */
	private static String[] serverArgs(ServerType type, boolean found, String... args) {
		String[] all = new String[args.length + 2];
		all[0] = type.name();
		all[1] = found ? "1" : "0";
		System.arraycopy(args, 0, all, 2, args.length);
		return all;
	}

	private Cursor queryServers(ServerType type, boolean found, String selection, String... args) {
		return helper.getReadableDatabase().query(SERVER_TABLE, new String[] { SERVER_HOST, SERVER_NAME, SERVER_USER,
				SERVER_PASSWORD, SERVER_PORT, SERVER_MODE, SERVER_WORKGROUP }, SERVER_KIND + selection,
				serverArgs(type, found, args), null, null, "rowid");
	}

	/** A server row's values: its type, whether it was found, and the fields every server has. */
	private static ContentValues serverValues(ServerType type, boolean found, String host, String name, String user,
			String password) {
		ContentValues values = new ContentValues();
		values.put(SERVER_TYPE, type.name());
		values.put(SERVER_FOUND, found ? 1 : 0);
		values.put(SERVER_HOST, host);
		values.put(SERVER_NAME, name);
		values.put(SERVER_USER, user);
		values.put(SERVER_PASSWORD, password);
		return values;
	}

	private void deleteServers(ServerType type, boolean found, String selection, String... args) {
		helper.getWritableDatabase().delete(SERVER_TABLE, SERVER_KIND + selection, serverArgs(type, found, args));
	}

	private static FtpServerInfo toFtpServer(Cursor cursor) {
		FtpServerInfo server = new FtpServerInfo();
		server.setHost(cursor.getString(0));
		server.setAlias(cursor.getString(1));
		server.setUser(cursor.getString(2));
		server.setPassword(cursor.getString(3));
		server.setPort(cursor.getString(4));
		server.setMode(cursor.getInt(5));
		return server;
	}

	/** The FTP servers the user added, oldest first. */
	public synchronized ArrayList<FtpServerInfo> getFtpServers() {
		ArrayList<FtpServerInfo> servers = new ArrayList<FtpServerInfo>();
		Cursor cursor = queryServers(ServerType.FTP_SERVER, false, "");
		try {
			while (cursor.moveToNext())
				servers.add(toFtpServer(cursor));
		} finally {
			cursor.close();
		}
		return servers;
	}

	private static final String FTP_SERVER_KEY = " AND " + SERVER_HOST + "=? AND " + SERVER_PORT + "=? AND "
			+ SERVER_USER + "=?";

	/** The added FTP server of the same host, port and user, or null. */
	public synchronized FtpServerInfo queryFtpServer(FtpServerInfo server) {
		Cursor cursor = queryServers(ServerType.FTP_SERVER, false, FTP_SERVER_KEY, server.getHost(), server.getPort(),
				server.getUser());
		try {
			return cursor.moveToFirst() ? toFtpServer(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void addFtpServer(FtpServerInfo server) {
		ContentValues values = serverValues(ServerType.FTP_SERVER, false, server.getHost(), server.getAlias(),
				server.getUser(), server.getPassword());
		values.put(SERVER_PORT, server.getPort());
		values.put(SERVER_MODE, server.getMode());
		helper.getWritableDatabase().insert(SERVER_TABLE, null, values);
	}

	/** Forgets the added FTP server of the same host, port and user. */
	public synchronized void deleteFtpServer(FtpServerInfo server) {
		deleteServers(ServerType.FTP_SERVER, false, FTP_SERVER_KEY, server.getHost(), server.getPort(), server.getUser());
	}

	/** The Samba servers the user added, oldest first. */
	public synchronized ArrayList<SambaServerInfo> getSambaServers() {
		ArrayList<SambaServerInfo> servers = new ArrayList<SambaServerInfo>();
		Cursor cursor = queryServers(ServerType.SAMBA_SERVER, false, "");
		try {
			while (cursor.moveToNext()) {
				SambaServerInfo server = new SambaServerInfo();
				server.setAddress(cursor.getString(0));
				server.setAlias(cursor.getString(1));
				server.setUserName(cursor.getString(2));
				server.setPassword(cursor.getString(3));
				server.setWorkgroup(cursor.getString(6));
				servers.add(server);
			}
		} finally {
			cursor.close();
		}
		return servers;
	}

	public synchronized void addSambaServer(SambaServerInfo server) {
		ContentValues values = serverValues(ServerType.SAMBA_SERVER, false, server.getAddress(), server.getAlias(),
				server.getUserName(), server.getPassword());
		values.put(SERVER_WORKGROUP, server.getWorkgroup());
		helper.getWritableDatabase().insert(SERVER_TABLE, null, values);
	}

	/** Added Samba and WebDAV servers are known by their address and user. */
	private static final String HOST_AND_USER = " AND " + SERVER_HOST + "=? AND " + SERVER_USER + "=?";

	/** Forgets the added Samba server of the same address and user; a null server is none. */
	public synchronized void removeSambaServer(SambaServerInfo server) {
		if (server == null)
			return;
		deleteServers(ServerType.SAMBA_SERVER, false, HOST_AND_USER, server.getAddress(), server.getUserName());
	}

	/** The WebDAV servers the user added, oldest first (the URL kept as the host, the display name as the name). */
	public synchronized ArrayList<WebDavConfig> getWebDavConfigs() {
		ArrayList<WebDavConfig> servers = new ArrayList<WebDavConfig>();
		Cursor cursor = queryServers(ServerType.WEBDAV_SERVER, false, "");
		try {
			while (cursor.moveToNext()) {
				WebDavConfig server = new WebDavConfig();
				server.setUrl(cursor.getString(0));
				server.setDisplayName(cursor.getString(1));
				server.setUser(cursor.getString(2));
				server.setPassword(cursor.getString(3));
				servers.add(server);
			}
		} finally {
			cursor.close();
		}
		return servers;
	}

	public synchronized void addWebDavServer(WebDavConfig server) {
		helper.getWritableDatabase().insert(SERVER_TABLE, null, serverValues(ServerType.WEBDAV_SERVER, false,
				server.getUrl(), server.getDisplayName(), server.getUser(), server.getPassword()));
	}

	/** Forgets the added WebDAV server of the same URL and user. */
	public synchronized void removeWebDavServer(WebDavConfig server) {
		deleteServers(ServerType.WEBDAV_SERVER, false, HOST_AND_USER, server.getUrl(), server.getUser());
	}

	/** The login kept for a found server of the same type and host, or null. */
	public synchronized ServerInfo queryServer(ServerInfo server) {
		Cursor cursor = queryServers(server.getType(), true, " AND " + SERVER_HOST + "=?", server.getHost());
		try {
			if (!cursor.moveToFirst())
				return null;
			ServerInfo stored = new ServerInfo();
			stored.setType(server.getType());
			stored.setHost(cursor.getString(0));
			stored.setName(cursor.getString(1));
			stored.setUser(cursor.getString(2));
			stored.setPassword(cursor.getString(3));
			stored.setPath(cursor.getString(4));
			return stored;
		} finally {
			cursor.close();
		}
	}

	/** Keeps the login of a found server, in place of the one kept for it before; returns the kept one. */
	public synchronized ServerInfo saveServer(ServerInfo server) {
		deleteServer(server);
		ContentValues values = serverValues(server.getType(), true, server.getHost(), server.getName(), server.getUser(),
				server.getPassword());
		values.put(SERVER_PORT, server.getPath());
		helper.getWritableDatabase().insert(SERVER_TABLE, null, values);
		return queryServer(server);
	}

	/** Forgets the login kept for a found server. */
	public synchronized void deleteServer(ServerInfo server) {
		deleteServers(server.getType(), true, " AND " + SERVER_HOST + "=?", server.getHost());
	}

	public synchronized void clearServerFileLinks() {
		clearTable(SERVER_FILE_LINK_TABLE);
	}

	/** The direct-streaming links, oldest first. */
	public synchronized List<ServerFileLink> getServerFileLinks() {
		List<ServerFileLink> links = new ArrayList<ServerFileLink>();
		Cursor cursor = helper.getReadableDatabase().query(SERVER_FILE_LINK_TABLE, new String[] { LINK_TITLE, LINK_URL },
				null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				ServerFileLink link = new ServerFileLink();
				link.setTitle(cursor.getString(0));
				link.setUrl(cursor.getString(1));
				links.add(link);
			}
		} finally {
			cursor.close();
		}
		return links;
	}

	/** Keeps the link; one already kept under the same title stays as it is. */
	public synchronized void addServerFileLink(ServerFileLink link) {
		ContentValues values = new ContentValues();
		values.put(LINK_TITLE, link.getTitle());
		values.put(LINK_URL, link.getUrl());
		helper.getWritableDatabase().insertWithOnConflict(SERVER_FILE_LINK_TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized void deleteServerFileLink(ServerFileLink link) {
		helper.getWritableDatabase().delete(SERVER_FILE_LINK_TABLE, LINK_TITLE + "=?", new String[] { link.getTitle() });
	}
}

/*
 * Builds one list of media servers from four sources and routes taps and long-press menus on its
 * rows by row type. UPnP devices are copied from the hosting MainActivity, saved Samba, WebDAV and
 * FTP entries are reloaded from ServerStore by refreshListView, mDNS listeners are registered on a
 * JmDNS instance, and a TCP connect sweep of the Wi-Fi subnet reports hosts with an open port.
 * Results from background threads reach the list only through postServerUpdate, which queues an
 * UpdateServerListRunnable on the UI thread. ServerListAdapter lays eight backing lists end to
 * end, so any change to them must be followed by notifyDataSetChanged. refreshListView starts a
 * StartScanRunnable thread when none is running, and onPause sets the volatile stopping flag that
 * ends the sweep's loop.
 */
package com.jaltero.autonetwork;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.ftp.FtpServerInfo;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.HostNameResolver;
import com.jaltero.network.WebDavConfig;
import com.jaltero.samba.SambaFileListFragment;
import com.jaltero.samba.SambaServerInfo;
import com.jaltero.util.AppLog;
import com.jaltero.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceListener;

/**
 * Must be hosted by MainActivity: several methods cast getActivity() to it, and between onStart
 * and onStop the fragment is registered as that activity's UPnP device listener.
 */
public class AllSharedServerListFragment extends SherlockListFragment implements
		IRefreshListView, MainActivity.UPnPDeviceListener {
	/**
	 * Snapshot of the activity's device list adapter, rebuilt by onDeviceListChanged.
	 * onListItemClick relies on its order to map a row back to a device index.
	 */
	private ArrayList<MainActivity.UPnPDeviceItem> upnpDevices;
	/**
	 * Set as the list adapter in onCreate; the other methods reach it through getListAdapter().
	 */
	private BaseAdapter adapter;
	private Button addServerButton;
	/**
	 * This list and the next two hold saved entries; refreshListView clears all three and reloads
	 * them from ServerStore.
	 */
	private ArrayList<SambaServerInfo> sambaServerInfos;
	private ArrayList<WebDavConfig> webDavConfigs;
	private ArrayList<FtpServerInfo> ftpServerInfos;
	/**
	 * The dialog most recently built by showSambaLoginDialog, showFtpDialog, showWebDavDialog or
	 * showSambaDialog; each new dialog replaces the reference.
	 */
	AlertDialog dialog;

	/**
	 * Discovered-server rows, one list per type. onCreate creates them empty, and the adapter
	 * counts and indexes them alongside the saved lists.
	 */
	ArrayList<ServerInfo> upnpServers;
	ArrayList<ServerInfo> sambaServers;
	ArrayList<ServerInfo> webDavServers;
	ArrayList<ServerInfo> ftpServers;
	/**
	 * Acquired in onCreate and released in onDestroy. With reference counting on, each acquire
	 * needs its own release. Android's Wi-Fi stack filters out the multicast packets that mDNS
	 * uses unless such a lock is held.
	 */
	WifiManager.MulticastLock multicastLock;

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return A new instance of fragment AllSharedServerListFragment.
	 */
	public static AllSharedServerListFragment newInstance() {
		return new AllSharedServerListFragment();
	}

	/**
	 * Written on the UI thread by onPause and refreshListView and read by the scan loop on another
	 * thread, hence volatile. A value of true makes the loop exit at its next check.
	 */
	volatile boolean stopping = false;
	/**
	 * Created by startServiceDiscovery; stopServiceDiscovery closes it and resets it to null, so
	 * null means discovery is off.
	 */
	JmDNS mdnsService = null;
	/**
	 * stopServiceDiscovery removes the UPnP, Samba and WebDAV listeners from mdnsService when they
	 * are non-null, then clears each field.
	 */
	ServiceListener upnpListener = null;
	ServiceListener sambaListener = null;
	ServiceListener webDavListener = null;
	ServiceListener ftpListener = null;
	/**
	 * DNS-SD service types under the .local. domain, one per server kind. registerServiceListener
	 * picks among them, and stopServiceDiscovery removes listeners under the same strings.
	 */
	String upnpServiceType = "_upnp._tcp.local.";
	String sambaServiceType = "_smb._tcp.local.";
	String webDavServiceType = "_webdav._tcp.local.";
	private String ftpServiceType = "_ftp._tcp.local.";

	/**
	 * The thread started by refreshListView. A null or TERMINATED thread lets a new one start, and
	 * onPause nulls it after asking the scan to stop.
	 */
	private Thread scanThread;

	/**
	 * Lets other classes in the package post a found server through the private postServerUpdate,
	 * with updateExisting set to true.
	 */
	static void showDiscoveredServer(AllSharedServerListFragment fragment,
			ServerInfo serverInfo, boolean add) {
		fragment.postServerUpdate(serverInfo, add, true);
	}

	/**
	 * Package-level route into the private openSambaFolder, so the same URL encoding and fragment
	 * replacement apply.
	 */
	static void browseSambaFolder(AllSharedServerListFragment fragment,
			String server, String user, String password) {
		fragment.openSambaFolder(server, user, password);
	}

	/**
	 * Probes every host of the local Wi-Fi subnet on the given ports and
	 * reports each host that accepts a connection.
	 */
	static void scanLocalNetwork(AllSharedServerListFragment fragment,
			int[] ports) {
		// A detached fragment has no activity for the network check or for posting results, so the
		// scan ends before opening anything.
		if (fragment.getActivity() == null) {
			return;
		}
		WifiManager wifiManager = (WifiManager) GoodPlayerApplication
				.getAppContext().getSystemService(Context.WIFI_SERVICE);
		// Without Wi-Fi on and a network up there is no subnet to sweep.
		if (!wifiManager.isWifiEnabled()
				|| !NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			return;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Only the scan that opened the selector closes it and its channels.
		boolean opened = false;
		try {
			// The sweep below builds dotted IPv4 addresses, so a non-IPv4 local address ends the
			// scan. If getLocalHost fails, it throws UnknownHostException, an IOException, so the
			// outer catch logs it and finally runs with opened still false.
			if (!(InetAddress.getLocalHost() instanceof Inet4Address)) {
				return;
			}
			String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
			String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
			// The selector doubles as a busy flag. If one is still open, another scan owns it and
			// this call returns at once. The owner's finally block closes it and resets it to null so
			// the next call can open a fresh one. Both take the fragment's lock, so two scans never
			// both open one, nor does one see another's closed selector before it is reset.
			synchronized (fragment) {
				if (fragment.selector == null) {
					fragment.selector = Selector.open();
					opened = true;
				} else if (fragment.selector.isOpen()) {
					return;
				}
			}
			// Probing starts only if no stop was requested and the channels list is empty; the
			// owning scan's finally block empties it.
			if (!fragment.stopping && fragment.selector != null
					&& fragment.channels.size() <= 0) {
				// Hosts 1 to 254 skip the .0 and .255 addresses of a /24. This opens 254 times
				// ports.length channels before any is waited on; with two ports that is 508.
				for (int host = 1; host < 255; host++) {
					for (int port : ports) {
						// The channel goes into channels before connecting, so the finally block
						// can still close it if a later step throws.
						SocketChannel channel = SocketChannel.open();
						fragment.channels.add(channel);
						InetSocketAddress address = new InetSocketAddress(
								prefix + host, port);
						// register requires non-blocking mode. connect then returns at once, and
						// its outcome arrives later as OP_CONNECT readiness. The address is
						// attached to the key so the handler can recover the host and port.
						channel.configureBlocking(false);
						channel.connect(address);
						channel.register(fragment.selector,
								SelectionKey.OP_CONNECT, address);
					}
				}
				// Runs until a stop is requested or no keys remain. A key leaves keys() only after
				// its channel is closed and a later select has run.
				while (!fragment.stopping
						&& fragment.selector.keys().size() > 0) {
					// select waits up to timeout ms (3000) and returns how many keys became ready.
					// A result of zero falls through to the close-all step below.
					if (fragment.selector.select(fragment.timeout) > 0) {
						Iterator<SelectionKey> iterator = fragment.selector
								.selectedKeys().iterator();
						while (iterator.hasNext()) {
							SelectionKey key = iterator.next();
							try {
								// The selector never clears its selected set, so the key must be
								// removed here or it would be handled again on the next pass.
								iterator.remove();
								if (key.isConnectable()) {
									// Cancelling first stops the key from being selected again.
									// For a refused or unreachable host, finishConnect throws, and
									// the catch below drops that exception.
									key.cancel();
									if (((SocketChannel) key.channel())
											.finishConnect()) {
										AppLog.debug(
												"AllSharedServerListFragment",
												"isConnectable"
														+ key.attachment()
																.toString());
										// attachment reads "/<ip>:<port>"
										String[] parts = key.attachment()
												.toString().substring(1)
												.split(":");
										ServerInfo serverInfo = new ServerInfo();
										// The port picks the type: 21 is FTP, and 139 and 445 are
										// Samba. Any other port leaves the type as a new
										// ServerInfo holds it.
										switch (Integer.valueOf(parts[1])) {
										case 21:
											serverInfo
													.setType(ServerType.FTP_SERVER);
											break;
										case 139:
										case 445:
											serverInfo
													.setType(ServerType.SAMBA_SERVER);
											break;
										default:
											break;
										}
										serverInfo.setHost(parts[0]);
										HostNameResolver lookup = new HostNameResolver(
												parts[0]);
										// This prefers HostNameResolver's name. Otherwise it falls
										// back to a reverse lookup, which yields the IP string
										// itself when no name resolves.
										serverInfo
												.setName(lookup.getHostName() != null ? lookup
														.getHostName()
														: InetAddress
																.getByName(
																		parts[0])
																.getHostName());
										// The port is kept in the path.
										serverInfo.setPath(parts[1]);
										// This passes updateExisting=false, whereas mDNS results
										// come through showDiscoveredServer with true.
										fragment.postServerUpdate(serverInfo,
												true, false);
									}
								}
							} catch (IOException ignored) {
							} finally {
								// Every probed channel is closed here, including ones that
								// connected. The connection only shows the port is open; the
								// posted row is all that is kept.
								closeChannel(key.channel());
							}
						}
						// Ready keys were handled, so the loop goes back to select instead of
						// closing the remaining channels.
						continue;
					}
					// nothing became ready within the timeout: drop the remaining channels
					if (fragment.selector != null
							&& fragment.selector.isOpen()) {
						// Closing a channel cancels its key, and the next select removes cancelled
						// keys from keys(). The loop condition then sees zero and the scan ends.
						for (SelectionKey key : fragment.selector.keys()) {
							closeChannel(key.channel());
						}
					}
				}
			}
		} catch (IOException e) {
			// Any IOException during setup, such as a connect to one address failing at once,
			// abandons the rest of the sweep; finally still cleans up.
			e.printStackTrace();
		} finally {
			try {
				AppLog.debug("AllSharedServerListFragment",
						"select channel done ! isStopping:"
								+ fragment.stopping);
				// This runs on every exit path of the scan that opened the selector, including
				// IOExceptions, so no socket or selector outlives it.
				if (opened) {
					for (SocketChannel channel : fragment.channels) {
						closeChannel(channel);
					}
					// Emptying the list lets the next scan pass its channels.size() check.
					fragment.channels.clear();
					synchronized (fragment) {
						fragment.selector.close();
						fragment.selector = null;
					}
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Maps a server type to its DNS-SD type, using _http._tcp.local. for any type not listed, and
	 * attaches a new DeviceEventListener for that type. It does nothing while mdnsService is null,
	 * so it must run after JmDNS.create.
	 */
	private void registerServiceListener(ServerType serverType) {
		String type = "_http._tcp.local.";
		switch (serverType) {
		case UPNP_SERVER:
			type = upnpServiceType;
			break;
		case SAMBA_SERVER:
			type = sambaServiceType;
			break;
		case WEBDAV_SERVER:
			type = webDavServiceType;
			break;
		case FTP_SERVER:
			type = ftpServiceType;
			break;
		default:
			break;
		}
		if (mdnsService != null) {
			mdnsService.addServiceListener(type, new DeviceEventListener(
					AllSharedServerListFragment.this, serverType));
		}
	}

	/**
	 * Asks for credentials for a discovered row; onListItemClick and the edit menu use it for both
	 * Samba and FTP rows. The positive button hands the inputs to ServerConnectDialogListener, and
	 * the negative one goes to OpenServerBrowserListener. With isShowSavedInfo, the fields are
	 * filled from the ServerStore entry matching serverInfo, if one exists; otherwise they start
	 * empty.
	 */
	private void showSambaLoginDialog(final ServerInfo serverInfo,
			boolean isShowSavedInfo) {
		View addSambaServerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_auto_smb_server_info, null);
		final EditText userNameInput = (EditText) addSambaServerView
				.findViewById(R.id.auto_smb_user_name_input);
		final EditText passwordInput = (EditText) addSambaServerView
				.findViewById(R.id.auto_smb_password_input);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(addSambaServerView)
				.setPositiveButton(
						R.string.smb_bonjour_connect,
						new ServerConnectDialogListener(
								AllSharedServerListFragment.this,
								userNameInput,
								serverInfo,
								passwordInput)
				)
				.setNegativeButton(
						R.string.smb_bonjour_as_guest,
						new OpenServerBrowserListener(
								AllSharedServerListFragment.this,
								serverInfo)
				);
		dialog = builder.create();
		if (isShowSavedInfo) {
			ServerInfo smb = ServerStore.getInstance(getActivity())
					.queryServer(serverInfo);
			if (smb != null) {
				userNameInput.setText(smb.getUser());
				passwordInput.setText(smb.getPassword());
			}
		} else {
			userNameInput.setText("");
			passwordInput.setText("");
		}
		dialog.show();
	}

	/**
	 * Called from scan and discovery threads. The list change itself runs later on the UI thread,
	 * the only thread where the adapter's lists may change. A detached fragment drops the update
	 * because there is no activity to post to.
	 */
	private void postServerUpdate(final ServerInfo serverInfo, final boolean add,
			final boolean updateExisting) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new UpdateServerListRunnable(
				AllSharedServerListFragment.this, serverInfo, add, updateExisting));
	}

	/**
	 * Builds the FTP add/edit dialog. A non-null entry fills the fields, and the checkbox is
	 * checked when getMode() is 1; with null the text fields start empty.
	 * AddFtpServerDialogListener receives the inputs, isShowSavedInfo and the original entry, and
	 * cancel goes to CancelDialogListener.
	 */
	private void showFtpDialog(final FtpServerInfo serverInfo,
			boolean isShowSavedInfo) {
		View addFtpServerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_ftp_server_info, null);
		final EditText serverAddressInput = (EditText) addFtpServerView
				.findViewById(R.id.ftp_server_address_input);
		final EditText serverAliasInput = (EditText) addFtpServerView
				.findViewById(R.id.ftp_server_alias_input);
		final EditText userNameInput = (EditText) addFtpServerView
				.findViewById(R.id.ftp_user_name_input);
		final EditText passwordInput = (EditText) addFtpServerView
				.findViewById(R.id.ftp_password_input);
		final EditText portInput = (EditText) addFtpServerView
				.findViewById(R.id.ftp_port_input);
		final CheckBox modeButton = (CheckBox) addFtpServerView
				.findViewById(R.id.ftp_passive_mode);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(addFtpServerView)
				.setPositiveButton(
						android.R.string.ok,
						new AddFtpServerDialogListener(
								AllSharedServerListFragment.this,
								serverAddressInput,
								userNameInput,
								passwordInput,
								serverAliasInput,
								portInput,
								modeButton,
								isShowSavedInfo,
								serverInfo))
				.setNegativeButton(android.R.string.cancel,
						new CancelDialogListener(
								AllSharedServerListFragment.this)

				);

		dialog = builder.create();
		if (serverInfo != null) {
			serverAddressInput.setText(serverInfo.getHost());
			serverAliasInput.setText(serverInfo.getAlias());
			userNameInput.setText(serverInfo.getUser());
			passwordInput.setText(serverInfo.getPassword());
			portInput.setText(serverInfo.getPort());
			modeButton.setChecked(serverInfo.getMode() == 1);
		} else {
			serverAddressInput.setText("");
			serverAliasInput.setText("");
			userNameInput.setText("");
			passwordInput.setText("");
			portInput.setText("");
		}
		dialog.show();
	}

	/**
	 * WebDAV version of the same dialog: a non-null config fills the URL, user, password and
	 * display name, and AddUrlServerDialogListener receives the inputs together with the original
	 * config.
	 */
	private void showWebDavDialog(final WebDavConfig webDav,
			boolean isShowSavedInfo) {
		View addUrlAddressView = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_server_information, null);

		final EditText serverAddressInput = (EditText) addUrlAddressView
				.findViewById(R.id.server_address_input);
		final EditText userNameInput = (EditText) addUrlAddressView
				.findViewById(R.id.user_name_input);
		final EditText passwordInput = (EditText) addUrlAddressView
				.findViewById(R.id.password_input);
		final EditText serverAliasInput = (EditText) addUrlAddressView
				.findViewById(R.id.server_alias_input);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(addUrlAddressView).setPositiveButton(
				android.R.string.ok,
				new AddUrlServerDialogListener(
						AllSharedServerListFragment.this,
						serverAddressInput,
						userNameInput,
						passwordInput,
						serverAliasInput,
						isShowSavedInfo,
						webDav)
		).setNegativeButton(android.R.string.cancel,
				new CancelDialogListener(
						AllSharedServerListFragment.this)

		);

		dialog = builder.create();
		if (webDav != null) {
			serverAddressInput.setText(webDav.getUrl());
			userNameInput.setText(webDav.getUser());
			passwordInput.setText(webDav.getPassword());
			serverAliasInput.setText(webDav.getDisplayName());
		} else {
			serverAddressInput.setText("");
			userNameInput.setText("");
			passwordInput.setText("");
		}
		dialog.show();
	}

	/**
	 * Samba version of the dialog, with a workgroup field. A saved entry fills every input, and
	 * null clears them all for a new server.
	 */
	private void showSambaDialog(final SambaServerInfo si,
			boolean isShowSavedInfo) {
		View addSambaServerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_samba_server_info, null);
		final EditText userNameInput;

		final EditText serverAddressInput = (EditText) addSambaServerView
				.findViewById(R.id.samba_server_address_input);
		final EditText serverAliasInput = (EditText) addSambaServerView
				.findViewById(R.id.samba_server_alias_input);
		userNameInput = (EditText) addSambaServerView
				.findViewById(R.id.samba_user_name_input);
		final EditText passwordInput = (EditText) addSambaServerView
				.findViewById(R.id.samba_password_input);
		final EditText workgroupInput = (EditText) addSambaServerView
				.findViewById(R.id.samba_workgroup_input);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(addSambaServerView)
				.setPositiveButton(
						android.R.string.ok,
						new AddSambaServerDialogListener(
								AllSharedServerListFragment.this,
								serverAddressInput,
								userNameInput,
								passwordInput,
								serverAliasInput,
								workgroupInput,
								isShowSavedInfo,
								si)
				)
				.setNegativeButton(android.R.string.cancel,
						new CancelDialogListener(
								AllSharedServerListFragment.this)
				);
		dialog = builder.create();
		if (si != null) {
			serverAddressInput.setText(si.getAddress());
			serverAliasInput.setText(si.getAlias());
			userNameInput.setText(si.getUserName());
			passwordInput.setText(si.getPassword());
			workgroupInput.setText(si.getWorkgroup());
		} else {
			serverAddressInput.setText("");
			serverAliasInput.setText("");
			userNameInput.setText("");
			passwordInput.setText("");
			workgroupInput.setText("");
		}
		dialog.show();
	}

	/**
	 * Each path segment is URL-encoded on its own so the slashes survive, and a trailing slash is
	 * always appended. For example, "host/my share" becomes "host/my%20share/". URLEncoder.encode
	 * rejects null, which is why the list click path substitutes "" for a missing user.
	 */
	private void openSambaFolder(String server, String user, String password) {
		StringBuilder builder = new StringBuilder();
		// Splitting on / keeps the separators out of the encoding; a server string without slashes
		// gives one segment.
		String[] segments = server.split("/");
		try {
			// URLEncoder does form encoding, which turns a space into +. Replacing + with %20
			// gives a path-style escape, and any literal + was already encoded as %2B. For
			// example, user "a b" becomes "a%20b".
			user = URLEncoder.encode(user, "UTF-8").replace("+", "%20");
			password = URLEncoder.encode(password, "UTF-8").replace("+", "%20");
			for (int i = 0; i < segments.length; i++) {
				segments[i] = URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20");
			}
			for (int i = 0; i < segments.length; i++) {
				builder.append(segments[i]);
				builder.append("/");
			}
			server = builder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		SambaFileListFragment fragment = SambaFileListFragment
				.newInstance("smb://" + user + ":" + password + "@"
						+ server);
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Replacing the placeholder and adding the transaction to the back stack lets Back return
		// to this list.
		fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Every channel the current scan opened. A scan probes only when this list is empty, and the
	 * owning scan closes and clears it in its finally block.
	 */
	ArrayList<SocketChannel> channels = new ArrayList<>();
	/**
	 * Non-null while a scan owns a selector; it is read and written under the fragment's monitor.
	 */
	Selector selector = null;

	/**
	 * Milliseconds that select waits for any connect to finish. One quiet interval of this length
	 * ends the sweep.
	 */
	int timeout = 3000;

	/**
	 * Shuts down input and output, closes the socket, then closes the channel, each in its own try
	 * so one failure does not skip the later steps. The shutdown checks matter because shutting
	 * down an already shut side throws.
	 */
	private static void closeChannel(SelectableChannel channel) {
		if (channel instanceof SocketChannel) {
			Socket s = ((SocketChannel) channel).socket();
			try {
				if (!s.isInputShutdown()) {
					s.shutdownInput();
				}
			} catch (IOException ignored) {
			}
			try {
				if (!s.isOutputShutdown()) {
					s.shutdownOutput();
				}
			} catch (IOException ignored) {
			}
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		try {
			channel.close();
		} catch (IOException ignored) {
		}
	}

	/** A found server keeps its port in its path; without one the port is FTP's own. */
	final void openFtpServer(String host, String port, String user,
			String password) {
		// Builds a new FtpServerInfo from the arguments and hands it to MainActivity. When called
		// from onListItemClick, the user and password come from ServerStore.
		FtpServerInfo ftpServerInfo = new FtpServerInfo();
		ftpServerInfo.setUser(user);
		ftpServerInfo.setPassword(password);
		ftpServerInfo.setHost(host);
		if (port != null) {
			ftpServerInfo.setPort(port);
		}
		((MainActivity) getActivity()).onFtpServerListItemClicked(ftpServerInfo);
	}

	/**
	 * These three open an empty dialog for a new entry, with no saved info and isShowSavedInfo
	 * false.
	 */
	static void showAddSambaDialog(AllSharedServerListFragment fragment) {
		fragment.showSambaDialog(null, false);
	}

	static void showAddWebDavDialog(AllSharedServerListFragment fragment) {
		fragment.showWebDavDialog(null, false);
	}

	static void showAddFtpDialog(AllSharedServerListFragment fragment) {
		fragment.showFtpDialog(null, false);
	}

	/**
	 * Removes the listeners that are set, closes JmDNS and resets mdnsService to null, so a later
	 * startServiceDiscovery creates a new instance. With mdnsService null it does nothing.
	 */
	static void stopServiceDiscovery(AllSharedServerListFragment fragment) {
		if (fragment.mdnsService != null) {
			if (fragment.upnpListener != null) {
				fragment.mdnsService.removeServiceListener(fragment.upnpServiceType,
						fragment.upnpListener);
				fragment.upnpListener = null;
			}
			if (fragment.sambaListener != null) {
				fragment.mdnsService.removeServiceListener(fragment.sambaServiceType,
						fragment.sambaListener);
				fragment.sambaListener = null;
			}
			if (fragment.webDavListener != null) {
				fragment.mdnsService.removeServiceListener(fragment.webDavServiceType,
						fragment.webDavListener);
				fragment.webDavListener = null;
			}
			try {
				fragment.mdnsService.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fragment.mdnsService = null;
		}
	}

	/**
	 * All four service types are registered on one instance, on the Wi-Fi network as the scan is.
	 * If opening it throws, nothing is registered and mdnsService may stay null, which
	 * registerServiceListener tolerates.
	 */
	static void startServiceDiscovery(AllSharedServerListFragment fragment) {
		try {
			fragment.mdnsService = JmDNS.create(InetAddress.getByName(NetworkUtils.getWifiAddress()));
			fragment.registerServiceListener(ServerType.UPNP_SERVER);
			fragment.registerServiceListener(ServerType.SAMBA_SERVER);
			fragment.registerServiceListener(ServerType.WEBDAV_SERVER);
			fragment.registerServiceListener(ServerType.FTP_SERVER);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers Samba, WebDAV and FTP in that order. ServerOptionsDialogListener receives the tapped
	 * index: 0 for Samba, 1 for WebDAV, 2 for FTP. The local adapter here shadows the adapter
	 * field.
	 */
	protected final void showAddServerDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_list_item_1
		);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.choose_server_type);
		adapter.clear();
		adapter.add(getActivity().getResources().getString(R.string.smb_server));
		adapter.add(getActivity().getResources().getString(R.string.webdav_server));
		adapter.add(getActivity().getResources().getString(R.string.ftp_server));

		builder.setAdapter(
				adapter,
				new ServerOptionsDialogListener(
						AllSharedServerListFragment.this
				)
		);

		builder.create().show();
	}

	@Override
	public final void onDeviceListChanged() {
		ListAdapter items = ((MainActivity) getActivity()).getDeviceListAdapter();
		upnpDevices.clear();
		for (int i = 0; i < items.getCount(); ++i) {
			upnpDevices.add((MainActivity.UPnPDeviceItem) items.getItem(i));
		}
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// A null menuInfo means the item did not come from a list row, so the superclass handles
		// it.
		if (menuInfo != null) {
			int position = menuInfo.position;
			Object itemAtPosition = getListAdapter().getItem(position);
			if (itemAtPosition instanceof ServerInfo) {
				ServerInfo serverInfo = (ServerInfo) itemAtPosition;
				// On discovered Samba and FTP rows, edit reopens the login dialog with the saved
				// credentials, and delete removes the stored entry and reloads the list. UPnP and
				// WebDAV rows have no actions here.
				switch (serverInfo.getType()) {
				case UPNP_SERVER:
					break;
				case WEBDAV_SERVER:
					break;
				case SAMBA_SERVER:
				case FTP_SERVER:
					switch (item.getItemId()) {
					case R.id.edit_server_info:
						showSambaLoginDialog(serverInfo, true);
						break;
					case R.id.delete_server_info:
						ServerStore.getInstance(getActivity()).deleteServer(
								serverInfo);
						refreshListView();
						break;
					}
					break;
				default:
					break;
				}
			}
			// On saved entries, edit opens the matching dialog filled from the entry, and delete
			// removes the entry from ServerStore and reloads the list.
			if (itemAtPosition instanceof SambaServerInfo) {
				SambaServerInfo si = (SambaServerInfo) itemAtPosition;
				switch (item.getItemId()) {
				case R.id.edit_server_info:

					showSambaDialog(si, true);
					break;
				case R.id.delete_server_info:
					ServerStore.getInstance(getActivity()).removeSambaServer(si);
					refreshListView();
					break;
				}
			}
			if (itemAtPosition instanceof WebDavConfig) {
				WebDavConfig wc = (WebDavConfig) itemAtPosition;
				switch (item.getItemId()) {
				case R.id.edit_server_info:
					showWebDavDialog(wc, true);
					break;
				case R.id.delete_server_info:
					ServerStore.getInstance(getActivity()).removeWebDavServer(wc);
					refreshListView();
					break;
				}
			}
			if (itemAtPosition instanceof FtpServerInfo) {
				FtpServerInfo ftpServer = (FtpServerInfo) itemAtPosition;
				switch (item.getItemId()) {
				case R.id.edit_server_info:
					showFtpDialog(ftpServer, true);
					break;
				case R.id.delete_server_info:
					ServerStore.getInstance(getActivity()).deleteFtpServer(ftpServer);
					refreshListView();
					break;
				}
			}
			// Any row-based item counts as handled, even when no case matched.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every list must exist before the adapter is set, because getCount and getItem read all
		// of them.
		upnpDevices = new ArrayList<MainActivity.UPnPDeviceItem>();
		upnpServers = new ArrayList<ServerInfo>();
		sambaServerInfos = new ArrayList<SambaServerInfo>();
		sambaServers = new ArrayList<ServerInfo>();
		webDavConfigs = new ArrayList<WebDavConfig>();
		webDavServers = new ArrayList<ServerInfo>();
		ftpServers = new ArrayList<ServerInfo>();
		ftpServerInfos = new ArrayList<FtpServerInfo>();
		adapter = new ServerListAdapter();
		setListAdapter(adapter);
		WifiManager wm = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		multicastLock = wm.createMulticastLock("mylockthereturn");
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();
		// Fills the saved rows and starts the first StartScanRunnable thread.
		refreshListView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		Object listItem = getListAdapter().getItem(position);
		// UPnP device rows get no edit/delete menu. Every other row gets one, though
		// onContextItemSelected takes no action for discovered UPnP and WebDAV rows.
		if (!(listItem instanceof MainActivity.UPnPDeviceItem)) {
			inflater.inflate(R.menu.server_info_edit, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.shared_servers);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.network_server_list, container,
				false);
		addServerButton = (Button) view.findViewById(R.id.add_shared_server);
		addServerButton
				.setOnClickListener(new ServerActionClickListener(
						AllSharedServerListFragment.this));
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Discovery is stopped from a new thread rather than the UI thread. The lock release
		// balances the acquire in onCreate.
		new Thread(new StopDiscoveryRunnable(AllSharedServerListFragment.this)
		).start();
		multicastLock.release();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object item = getListAdapter().getItem(position);
		if (item instanceof ServerInfo) {
			ServerInfo serverInfo = (ServerInfo) item;
			switch (serverInfo.getType()) {
			case SAMBA_SERVER:
				ServerInfo smb = ServerStore.getInstance(getActivity())
						.queryServer(serverInfo);
				// Without saved credentials, the login dialog asks for them. Otherwise the
				// password is used only when a user is saved, and a missing user becomes "" for
				// openSambaFolder.
				if (smb == null) {
					showSambaLoginDialog(serverInfo, false);
				} else {
					String user = smb.getUser() != null ? smb.getUser() : "";
					String password = smb.getUser() != null ? smb.getPassword()
							: "";
					openSambaFolder(serverInfo.getHost(), user, password);
				}
				break;
			case UPNP_SERVER:
				break;
			case WEBDAV_SERVER:
				break;
			case FTP_SERVER:
				ServerInfo ftp = ServerStore.getInstance(getActivity())
						.queryServer(serverInfo);
				// The subnet scan stored the open port in the path, so the path is passed as the
				// FTP port. Without saved credentials, the shared login dialog asks for them.
				if (ftp == null) {
					showSambaLoginDialog(serverInfo, false);
				} else {
					openFtpServer(serverInfo.getHost(),
							serverInfo.getPath(),
							ftp.getUser(),
							ftp.getPassword());
				}
				break;
			default:
				break;
			}
		}
		if (item instanceof MainActivity.UPnPDeviceItem) {
			MainActivity.UPnPDeviceItem upnpItem = (MainActivity.UPnPDeviceItem) item;
			// indexOf uses the item taken from upnpDevices, so the index matches the activity's
			// list as of the last onDeviceListChanged.
			int indexInDeviceList = upnpDevices.indexOf(upnpItem);
			((MainActivity) getActivity())
					.onDeviceListItemClicked(indexInDeviceList);
		}
		// Saved Samba entries connect at once with their stored credentials, again taking the
		// password only when a user name is set.
		if (item instanceof SambaServerInfo) {
			SambaServerInfo si = (SambaServerInfo) getListAdapter().getItem(
					position);
			String user = si.getUserName() != null ? si.getUserName() : "";
			String password = si.getUserName() != null ? si.getPassword() : "";
			openSambaFolder(si.getAddress(), user, password);
		}
		// Saved WebDAV and FTP entries are opened by MainActivity.
		if (item instanceof WebDavConfig) {
			WebDavConfig wc = (WebDavConfig) item;
			((MainActivity) getActivity()).onWebDavServerListItemClicked(wc);
		}
		if (item instanceof FtpServerInfo) {
			FtpServerInfo ftpServer = (FtpServerInfo) item;
			((MainActivity) getActivity()).onFtpServerListItemClicked(ftpServer);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets stopping so the sweep loop exits at its next check, once the current select
		// returns. Dropping the thread reference lets the next refreshListView start another
		// thread.
		if (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
			stopping = true;
			scanThread = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).bindUPnPService();
		// Listening from onStart, as onStop stops it, keeps the rows current after a return
		// from the back stack.
		((MainActivity) getActivity())
				.addUPnPDeviceListListener(AllSharedServerListFragment.this);
		// Pulls the current device list at once, since the listener was removed in onStop and
		// missed any changes made meanwhile.
		onDeviceListChanged();
	}

	@Override
	public void onStop() {
		// Pairs with the listener added in onStart.
		super.onStop();
		((MainActivity) getActivity())
				.removeUPnPDeviceListListener(AllSharedServerListFragment.this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After this, a long-press on a row goes to onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	public void refreshListView() {
		// Refreshes the UPnP rows first, then reloads the three saved lists.
		onDeviceListChanged();

		sambaServerInfos.clear();
		// Both branches copy the same entries; the newer platform path uses addAll.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sambaServerInfos.addAll(ServerStore.getInstance(getActivity())
					.getSambaServers());
		} else {
			for (SambaServerInfo sambaServerInfo : ServerStore.getInstance(
					getActivity()).getSambaServers()) {
				sambaServerInfos.add(sambaServerInfo);
			}
		}

		webDavConfigs.clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webDavConfigs.addAll(ServerStore.getInstance(getActivity())
					.getWebDavConfigs());
		} else {
			for (WebDavConfig wd : ServerStore.getInstance(getActivity())
					.getWebDavConfigs()) {
				webDavConfigs.add(wd);
			}
		}
		ftpServerInfos.clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ftpServerInfos.addAll(ServerStore.getInstance(getActivity())
					.getFtpServers());
		} else {
			for (FtpServerInfo ftpServerInfo : ServerStore.getInstance(getActivity())
					.getFtpServers()) {
				ftpServerInfos.add(ftpServerInfo);
			}
		}

		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		// A scan starts only when none is running. stopping is reset before start so the new
		// thread's loop runs.
		if (scanThread == null || scanThread.getState() == Thread.State.TERMINATED) {
			scanThread = new Thread(new StartScanRunnable(
					AllSharedServerListFragment.this));
			stopping = false;
			scanThread.start();
		}
	}

	/**
	 * Presents the eight lists as one sequence. It reads them directly, so they may change only on
	 * the UI thread and each change must be followed by notifyDataSetChanged.
	 */
	public final class ServerListAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// The row count is the sum of all eight lists, and getItem must cover exactly this
			// range.
			return upnpDevices.size() + upnpServers.size()
					+ sambaServerInfos.size() + sambaServers.size()
					+ webDavConfigs.size() + webDavServers.size()
					+ ftpServerInfos.size() + ftpServers.size();
		}

		/**
		 * The rows are eight lists laid end to end in this order: upnpServers, sambaServerInfos,
		 * upnpDevices, sambaServers, webDavConfigs, webDavServers, ftpServerInfos, ftpServers. The
		 * found FTP servers follow fourthEnd; each *End value is the inclusive last position of a
		 * pair of lists, and -1 means nothing precedes it. For example, with sizes 1,2,3,0,1,0,2 the ends are 2, 5, 6 and 8, so position 7 maps to
		 * ftpServerInfos.get(7-6-0-1) = ftpServerInfos.get(0).
		 */
		@Override
		public final Object getItem(int position) {

			int firstEnd = upnpServers.size() + sambaServerInfos.size() - 1;
			if (firstEnd < 0) {
				firstEnd = -1;
			}

			int secondEnd = firstEnd + upnpDevices.size();
			if (secondEnd < 0) {
				secondEnd = -1;
			}

			int thirdEnd = secondEnd + sambaServers.size()
					+ webDavConfigs.size();
			if (thirdEnd < 0) {
				thirdEnd = -1;
			}

			int fourthEnd = thirdEnd + webDavServers.size()
					+ ftpServerInfos.size();
			if (fourthEnd < 0) {
				fourthEnd = -1;
			}

			if (position <= firstEnd) {
				// With one UPnP server, position 0 gives upnpServers.get(0) and position 1 gives
				// sambaServerInfos.get(0).
				boolean inSecondList = position >= upnpServers.size();
				return inSecondList ? sambaServerInfos
						.get(position - upnpServers.size()) : upnpServers
						.get(position);
			}
			if (position > firstEnd && position <= secondEnd) {
				// With the sizes from the example above, firstEnd is 2 and secondEnd is 5, so
				// positions 3 to 5 give upnpDevices.get(0) to get(2).
				return upnpDevices.get(position - firstEnd - 1);
			}
			if (position > secondEnd && position <= thirdEnd) {
				// Found Samba servers come before saved WebDAV configs. With secondEnd 5 and no
				// found Samba servers, position 6 satisfies 6 > 5 + 0, so it gives
				// webDavConfigs.get(0).
				boolean inSecondList = position > secondEnd + sambaServers.size();
				return inSecondList ? webDavConfigs.get(position - secondEnd
						- sambaServers.size() - 1) : sambaServers.get(position
						- secondEnd - 1);
			}
			if (position > thirdEnd && position <= fourthEnd) {
				boolean inSecondList = position > thirdEnd + webDavServers.size();
				return inSecondList ? ftpServerInfos.get(position - thirdEnd
						- webDavServers.size() - 1) : webDavServers
						.get(position - thirdEnd - 1);
			}
			if (position > fourthEnd
					&& position <= fourthEnd + ftpServers.size()) {
				// With fourthEnd 8 and two found FTP servers, positions 9 and 10 give
				// ftpServers.get(0) and get(1).
				return ftpServers.get(position - fourthEnd - 1);
			}
			// Only reached for a position past the last list. This keeps getView from getting null,
			// but it yields a blank row rather than an error.
			return new ServerInfo();
		}

		@Override
		public final long getItemId(int position) {
			// The position doubles as the id, so an id follows the row's position, not its item.
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			View v = convertView;
			// convertView is reused when given. The root of simple_list_item_1 is a TextView,
			// which the casts below rely on.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(android.R.layout.simple_list_item_1,
						parent, false);
			}
			// UPnP device rows get a [UPnP] prefix; every other row shows its own toString().
			if (getItem(position) != null
					&& getItem(position) instanceof MainActivity.UPnPDeviceItem) {

				((TextView) v).setText("[UPnP]" + getItem(position).toString());
			} else {

				((TextView) v).setText(getItem(position).toString());
			}
			return v;
		}
	}
}

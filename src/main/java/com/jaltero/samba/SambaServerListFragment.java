/*
 * Shows a list of SMB servers, with servers found on the network first and servers saved in
 * ServerStore after them, and opens a file browser for the one tapped. Discovery fills the list
 * from background threads: scanServers makes non-blocking connects to hosts 1 to 254 of the Wi-Fi
 * subnet, and JmDNS reports SMB services through DiscoveryServiceListener. Both hand results to
 * updateAutoServer, which applies them on the UI thread through ServerListUpdater. refreshListView
 * reloads the saved servers and starts a SambaScanTask thread unless one is running. onPause
 * cancels that thread through the cancelled flag, and onDestroy stops JmDNS and releases the
 * multicast lock taken in onCreate.
 */
package com.jaltero.samba;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.HostNameResolver;
import com.jaltero.util.AppLog;
import com.jaltero.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceListener;

public class SambaServerListFragment extends SherlockListFragment implements
		IRefreshListView {
	static String TAG = SambaServerListFragment.class.getSimpleName();
	private Button addButton = null;
	Dialog dialog = null;
	/**
	 * Filled from ServerStore by refreshListView; the adapter lists these after autoServers.
	 */
	private ArrayList<SambaServerInfo> sambaServers = new ArrayList<SambaServerInfo>();
	/**
	 * Runs the SambaScanTask; when it is null or TERMINATED, refreshListView may start a new one.
	 */
	private Thread discoveryThread;
	private SambaServerListAdapter adapter;
	/**
	 * Servers found on the network, shown first in the list. In this code only ServerListUpdater
	 * changes it, and it does so on the UI thread.
	 */
	ArrayList<ServerInfo> autoServers = new ArrayList<ServerInfo>();
	/**
	 * Written by onPause on the UI thread and read by the scan loops on another thread, hence
	 * volatile. refreshListView clears it before starting a new scan.
	 */
	volatile boolean cancelled = false;
	/**
	 * Set by startServiceDiscovery and closed and reset to null by StopDiscoveryRunnable.
	 * DiscoveryServiceListener checks it for null before using it.
	 */
	JmDNS jmDns = null;
	/**
	 * Held from onCreate to onDestroy so that the Wi-Fi interface passes the multicast packets
	 * that mDNS discovery depends on.
	 */
	WifiManager.MulticastLock multicastLock;
	ServiceListener serviceListener = null;
	/**
	 * The mDNS type the listener is added under; StopDiscoveryRunnable must remove the listener
	 * under this same string.
	 */
	String serviceType = "_smb._tcp.local.";
	/**
	 * Every channel opened by the running scan, so that the scan owning the selector can close
	 * them all in its finally block.
	 */
	ArrayList<SocketChannel> channels = new ArrayList<SocketChannel>();
	/**
	 * Non-null while a scan owns it; it is checked and reset under this fragment's lock.
	 */
	Selector selector = null;
	/**
	 * Milliseconds each select waits before the pending connects are dropped.
	 */
	int selectTimeout = 3000;

	public static SambaServerListFragment newInstance() {
		return new SambaServerListFragment();
	}

	/**
	 * Asks for credentials for a discovered server. With allowEdit, the fields are filled from the
	 * record ServerStore holds for that server, if there is one; otherwise they start empty. The
	 * created dialog is kept in the dialog field.
	 */
	private void showAutoServerDialog(ServerInfo server, boolean allowEdit) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_auto_smb_server_info, null);
		final EditText userNameInput = (EditText) view
				.findViewById(R.id.auto_smb_user_name_input);
		final EditText passwordInput = (EditText) view
				.findViewById(R.id.auto_smb_password_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view)
				.setPositiveButton(R.string.smb_bonjour_connect,
						new SambaServerEditListener(this, userNameInput,
								server, passwordInput))
				.setNegativeButton(R.string.smb_bonjour_as_guest,
						new SambaBrowseListener(this, server));

		dialog = builder.create();

		if (allowEdit) {
			ServerInfo item = ServerStore.getInstance(getActivity())
					.queryServer(server);
			if (item != null) {
				userNameInput.setText(item.getUser());
				passwordInput.setText(item.getPassword());
			}
		} else {
			userNameInput.setText("");
			passwordInput.setText("");
		}
		dialog.show();
	}

	/**
	 * Called from the scan thread and from JmDNS callbacks. The change is posted to the UI thread
	 * because autoServers and the adapter are only touched there. If the fragment has no activity,
	 * the result is dropped.
	 */
	void updateAutoServer(final ServerInfo server, final boolean add,
			final boolean updateExisting) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(
					new ServerListUpdater(this, server, add, updateExisting));
		}
	}

	/**
	 * Reports each host whose port accepts a connection as an auto server, working on the calling
	 * thread. It returns at once if the fragment is detached, Wi-Fi or the network is down, or
	 * another scan holds the selector. For example, with two ports it opens 254 × 2 = 508 channels
	 * before the first select.
	 */
	void scanServers(int[] ports) {
		if (getActivity() == null)
			return;
		WifiManager wifi = (WifiManager) GoodPlayerApplication.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()
				|| !NetworkUtils.isNetworkAvailable(getActivity()))
			return;
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		// Only the scan that opened the selector closes it and its channels.
		boolean opened = false;
		try {
			// Only IPv4 is handled, because the Wi-Fi address comes as an int that is formatted as
			// a dotted quad.
			if (InetAddress.getLocalHost() instanceof Inet4Address) {
				String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
				String subnetPrefix = ip.substring(0, ip.lastIndexOf('.') + 1);
				// An open selector means another scan is still running. The check and the owner's
				// release take this fragment's lock, so two scans never both open one.
				synchronized (this) {
					if (selector == null) {
						selector = Selector.open();
						opened = true;
					} else if (selector.isOpen()) {
						return;
					}
				}
				// A cancelled scan stops here before any connect starts, and so does a scan that
				// finds channels still listed; the finally block still tears down what this scan
				// opened.
				if (cancelled || selector == null || channels.size() > 0)
					return;
				// start non-blocking connects to the hosts of the local subnet
				// on each of the given ports
				for (int host = 1; host < 255; host++) {
					for (int i = 0; i < ports.length; i++) {
						SocketChannel channel = SocketChannel.open();
						// Listed before connecting so that the finally block closes the channel
						// even if connect or register throws.
						channels.add(channel);
						InetSocketAddress address = new InetSocketAddress(
								subnetPrefix + host, ports[i]);
						channel.configureBlocking(false);
						channel.connect(address);
						// The address is attached to the key so the handler can tell which host
						// and port answered.
						channel.register(selector, SelectionKey.OP_CONNECT,
								address);
					}
				}
				// Runs until cancelled or until no keys are left; every handled key is cancelled
				// and its channel closed, which shrinks the key set.
				while (!cancelled && selector.keys().size() > 0) {
					// A positive count means some connects have finished, whether they succeeded
					// or failed; zero means the timeout passed with nothing ready.
					if (selector.select(selectTimeout) > 0) {
						Iterator<SelectionKey> iterator = selector
								.selectedKeys().iterator();
						while (iterator.hasNext()) {
							SelectionKey key = iterator.next();
							try {
								// Removed by hand, because the selector never takes keys out of
								// the selected set itself.
								iterator.remove();
								if (key.isConnectable()) {
									// Cancelled first because each channel is probed only once;
									// the finally block closes it whether it connected or not.
									key.cancel();
									// For a refused or unreachable host, finishConnect throws
									// IOException, which the catch below ignores.
									if (((SocketChannel) key.channel())
											.finishConnect()) {
										AppLog.debug(TAG, "isConnectable"
												+ key.attachment().toString());
										// the attachment reads "/host:port"
										String[] hostAndPort = key.attachment()
												.toString().substring(1)
												.split(":");
										ServerInfo server = new ServerInfo();
										// The port decides the type: 21 gives FTP, 139 or 445 give
										// SMB, and any other port leaves the type unset.
										// ServerListUpdater only lists SAMBA_SERVER entries, so
										// FTP hits don't show up here.
										switch (Integer.valueOf(hostAndPort[1])) {
										case 21:
											server.setType(ServerType.FTP_SERVER);
											break;
										case 139:
										case 445:
											server.setType(ServerType.SAMBA_SERVER);
											break;
										default:
											break;
										}
										server.setHost(hostAndPort[0]);
										HostNameResolver resolver = new HostNameResolver(
												hostAndPort[0]);
										// Falls back to a reverse lookup, which returns the
										// address text itself when no name is found.
										server.setName(resolver.getHostName() != null ? resolver
												.getHostName() : InetAddress
												.getByName(hostAndPort[0])
												.getHostName());
										// The port is stored as the path, the same way
										// DiscoveryServiceListener does.
										server.setPath(hostAndPort[1]);
										// updateExisting is false, so a name and path already
										// known for this host take precedence over the ones found
										// here.
										updateAutoServer(server, true, false);
									}
								}
							} catch (IOException e) {
							} finally {
								// Each selected channel is closed, connected or not, because the
								// scan only checks that the port answers.
								closeChannel(key.channel());
							}
						}
						continue;
					}
					// nothing connected within the timeout: drop the pending
					// connections
					if (selector != null && selector.isOpen()) {
						// Nothing was ready within the timeout, so every pending channel is
						// closed, which cancels its key. The next select flushes those keys, the
						// key set becomes empty and the loop ends.
						for (SelectionKey key : selector.keys()) {
							closeChannel(key.channel());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClosedSelectorException e) {
		} finally {
			try {
				AppLog.debug(TAG, "select channel done !");
				if (opened) {
					for (SocketChannel channel : channels) {
						closeChannel(channel);
					}
					// Cleared so that the next scan's channels.size() check lets it run.
					channels.clear();
					synchronized (this) {
						selector.close();
						// Null lets the next scan open a new selector.
						selector = null;
					}
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Creates JmDNS on the Wi-Fi address and adds a DiscoveryServiceListener. serverType is fixed
	 * to SAMBA_SERVER, so the switch picks serviceType. Listener callbacks arrive off the UI
	 * thread and go through updateAutoServer. If create throws an IOException, jmDns keeps its
	 * earlier value and no listener is added.
	 */
	void startServiceDiscovery() {
		try {
			// mDNS runs on the Wi-Fi network, as the scan does.
			jmDns = JmDNS.create(InetAddress.getByName(NetworkUtils.getWifiAddress()));
			ServerType serverType = ServerType.SAMBA_SERVER;
			String type = "_home-sharing._tcp.local.";
			switch (serverType) {
			case SAMBA_SERVER:
				type = serviceType;
				break;
			default:
				break;
			}
			if (jmDns != null) {
				serviceListener = new DiscoveryServiceListener(this, serverType);
				jmDns.addServiceListener(type, serviceListener);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When server is given, all five fields are filled from it for editing; with null they start
	 * empty. OK passes the inputs, allowEdit and the original server to SambaServerSaveListener,
	 * and Cancel goes to SambaCancelListener.
	 */
	void showSambaServerDialog(SambaServerInfo server, boolean allowEdit) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_samba_server_info, null);
		final EditText addressInput = (EditText) view
				.findViewById(R.id.samba_server_address_input);
		final EditText aliasInput = (EditText) view
				.findViewById(R.id.samba_server_alias_input);
		final EditText userNameInput = (EditText) view
				.findViewById(R.id.samba_user_name_input);
		final EditText passwordInput = (EditText) view
				.findViewById(R.id.samba_password_input);
		final EditText workgroupInput = (EditText) view
				.findViewById(R.id.samba_workgroup_input);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(view)
				.setPositiveButton(
						android.R.string.ok,
						new SambaServerSaveListener(this, addressInput,
								userNameInput, passwordInput, aliasInput,
								workgroupInput, allowEdit, server))
				.setNegativeButton(android.R.string.cancel,
						new SambaCancelListener(this));
		dialog = builder.create();

		if (server != null) {
			addressInput.setText(server.getAddress());
			aliasInput.setText(server.getAlias());
			userNameInput.setText(server.getUserName());
			passwordInput.setText(server.getPassword());
			workgroupInput.setText(server.getWorkgroup());
		} else {
			addressInput.setText("");
			aliasInput.setText("");
			userNameInput.setText("");
			passwordInput.setText("");
			workgroupInput.setText("");
		}

		dialog.show();

	}

	/**
	 * Each path segment is encoded separately so that '/' stays a separator. Every segment gets a
	 * trailing '/', so "nas/share" becomes "nas/share/". The user name and password are encoded so
	 * that ':' or '@' in them cannot break the authority: "a@b" becomes "a%40b". A space becomes
	 * "%20" (a '+' would stay a '+' in an smb URL). If UTF-8 encoding fails, the raw values are used.
	 */
	void openSambaBrowser(String address, String userName,
			String password) {
		SambaFileListFragment smbFragment;
		StringBuilder builder = new StringBuilder();
		String smbAddress = address;
		String smbPwd = password;
		String smbUser = userName;
		try {
			// The address is split before encoding, because encoding the whole string would turn
			// every '/' into %2F.
			String[] directoryParts = smbAddress.split("/");
			// URLEncoder throws on null, so callers pass "" for a missing user name or password.
			smbUser = URLEncoder.encode(userName, "UTF-8").replace("+", "%20");
			smbPwd = URLEncoder.encode(password, "UTF-8").replace("+", "%20");
			for (int i = 0; i < directoryParts.length; i++) {
				directoryParts[i] = URLEncoder.encode(directoryParts[i],
						"UTF-8").replace("+", "%20");
			}
			for (int i = 0; i < directoryParts.length; i++) {
				builder.append(directoryParts[i]);
				builder.append("/");
			}
			smbAddress = builder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "smb://" + smbUser + ":" + smbPwd + "@" + smbAddress;
		smbFragment = SambaFileListFragment.newInstance(url);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.fragment_placeholder, smbFragment);
		// Put on the back stack so that Back returns to this list.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (info != null) {
			int position = info.position;
			Object editedServer = getListAdapter().getItem(position);
			// Positions below autoServers.size() are discovered servers and the rest are saved
			// ones, in the same order SambaServerListAdapter.getItem uses.
			boolean isAutoServer = position < autoServers.size();

			switch (item.getItemId()) {
			case R.id.edit_server_info:
				// edit the server
				if (isAutoServer)
					showAutoServerDialog((ServerInfo) editedServer, true);
				else
					showSambaServerDialog((SambaServerInfo) editedServer, true);
				break;
			case R.id.delete_server_info:
				// Discovered and saved servers are kept in different ServerStore records, so each
				// kind has its own delete call.
				if (isAutoServer)
					ServerStore.getInstance(getActivity()).deleteServer(
							(ServerInfo) editedServer);
				else
					ServerStore.getInstance(getActivity()).removeSambaServer(
							(SambaServerInfo) editedServer);
				// Reloads only the saved servers; autoServers stays as it is.
				refreshListView();
				break;
			default:
				break;
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate");
		adapter = new SambaServerListAdapter();
		setListAdapter(adapter);

		WifiManager wifi = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		multicastLock = wifi.createMulticastLock("mylockthereturn");
		// Reference counted, so each acquire needs exactly one release, which onDestroy provides.
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();

		// Loads the saved servers and starts the first scan thread.
		refreshListView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.server_info_edit, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.samba_client);
		View view = inflater.inflate(R.layout.network_server_list, container,
				false);

		addButton = (Button) view.findViewById(R.id.add_shared_server);
		addButton.setOnClickListener(new AddButtonClickListener(this));

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// JmDNS is stopped on a thread of its own so that onDestroy does not block on it.
		new Thread(new StopDiscoveryRunnable(this)).start();
		multicastLock.release();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		boolean isAutoServer = position < autoServers.size();
		if (!isAutoServer) {
			// For example, with 2 discovered entries, position 3 maps to sambaServers[1].
			position = position - autoServers.size();
			SambaServerInfo editedServer = sambaServers.get(position);
			String userName = "";
			String password = "";
			if (editedServer.getUserName() != null)
				userName = editedServer.getUserName();
			if (editedServer.getUserName() != null)
				password = editedServer.getPassword();
			openSambaBrowser(editedServer.getAddress(), userName, password);
		} else {
			ServerInfo editedServer = (ServerInfo) getListAdapter().getItem(
					position);

			String userName = "";
			String password = "";
			// A discovered server with a stored record opens straight away using its credentials.
			// Without a record, the credentials dialog is shown with empty fields.
			ServerInfo item = ServerStore.getInstance(getActivity())
					.queryServer(editedServer);
			if (item != null) {
				userName = (item.getUser() != null) ? item.getUser() : "";
				password = (item.getUser() != null) ? item.getPassword() : "";
				openSambaBrowser(editedServer.getHost(), userName, password);
			} else
				showAutoServerDialog(editedServer, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only a scan thread that is still running is cancelled. The reference is dropped, so the
		// next refreshListView starts a new thread instead of waiting for this one.
		if (discoveryThread != null
				&& discoveryThread.getState() != Thread.State.TERMINATED) {
			cancelled = true;
			discoveryThread = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerForContextMenu(getListView());
	}

	/*
	 * refresh the server list
	 * 
	 * @see com.jaltero.goodplayer.interfaces.IRefreshListView#refreshListView
	 * ()
	 */
	@Override
	public void refreshListView() {
		sambaServers.clear();
		// Both branches fill sambaServers with the servers ServerStore has saved.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sambaServers.addAll(ServerStore.getInstance(getActivity())
					.getSambaServers());
		} else {
			ArrayList<SambaServerInfo> savedServers = ServerStore
					.getInstance(getActivity()).getSambaServers();
			for (SambaServerInfo savedServer : savedServers) {
				sambaServers.add(savedServer);
			}
		}

		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		// A new scan starts only when none is running, and cancelled is cleared so that its loops
		// keep going.
		if (discoveryThread == null
				|| discoveryThread.getState() == Thread.State.TERMINATED) {
			discoveryThread = new Thread(new SambaScanTask(this));
			cancelled = false;
			discoveryThread.start();
		}
	}

	/**
	 * Lists autoServers first and then sambaServers. Each row shows the item's toString in a
	 * one-line layout, reusing convertView when one is given.
	 */
	public final class SambaServerListAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return autoServers.size() + sambaServers.size();
		}

		@Override
		public final Object getItem(int position) {
			if (position < autoServers.size())
				return autoServers.get(position);
			else
				return sambaServers.get(position - autoServers.size());
		}

		@Override
		public final long getItemId(int position) {

			// Ids are positions, so they shift whenever discovered servers come or go.
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// inflate a new view
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(android.R.layout.simple_list_item_1, parent,
						false);
			}
			((TextView) view).setText(getItem(position).toString());
			return view;
		}
	}

	/**
	 * Shuts down input and output and closes the socket, then closes the channel. Each step has
	 * its own try so that one failure does not skip the rest, and every IOException is swallowed.
	 * Channels of any other kind are only closed.
	 */
	static void closeChannel(SelectableChannel channel) {
		if (channel instanceof SocketChannel) {
			Socket socket = ((SocketChannel) channel).socket();
			try {
				if (!socket.isInputShutdown()) {
					socket.shutdownInput();
				}
			} catch (IOException ex) {
			}
			try {
				if (!socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}
			} catch (IOException ex) {
			}
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
		try {
			channel.close();
		} catch (IOException ex) {
		}
	}
}

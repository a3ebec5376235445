/*
 * Lists network servers the user can browse and opens the chosen one as an SMB folder. On creation
 * it picks one of two adapters: if the connected Wi-Fi SSID, with its quotes stripped, starts with
 * "flashair", it shows that SSID as a single entry; otherwise it shows servers found on the
 * network followed by saved SMB servers. refreshListView fills these lists from three sources: the
 * ServerStore, MainActivity's UPnP device list, and a background ToshibaScanTask thread.
 * Discovered servers reach serverInfos only through updateServer, which posts a
 * ToshibaServerUpdateTask to the UI thread. The static helpers take the fragment as an argument
 * and share its package-visible fields (selector, channels, scanCancelled, mdnsService,
 * discoveryListener).
 */
package com.jaltero.toshiba;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.autonetwork.ServerType;
import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.flashair.FlashAirFileListFragment;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.HostNameResolver;
import com.jaltero.samba.SambaFileListFragment;
import com.jaltero.samba.SambaServerInfo;
import com.jaltero.upnp.UPnPDeviceListFragment;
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

import org.jupnp.model.meta.RemoteDeviceIdentity;

public class ToshibaServerListFragment extends SherlockListFragment implements IRefreshListView, MainActivity.UPnPDeviceListener{
	
	static String TAG = "ToshibaServerListFragment";
	/**
	 * Acquired in onCreate and released in onDestroy; being reference counted, each acquire needs
	 * exactly one matching release.
	 */
	WifiManager.MulticastLock multicastLock;
	
	public static ToshibaServerListFragment newInstance(){
		return new ToshibaServerListFragment();
	}
	
	/**
	 * Holds the last dialog built by showLoginDialog or the edit branch of onContextItemSelected;
	 * each new dialog replaces the reference.
	 */
	Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");

        // Both adapters exist regardless of which one is shown, because refreshListView notifies
        // flashAirAdapter directly.
        flashAirAdapter = new FlashAirAdapter();
        serverListAdapter = new ServerListAdapter();

        try {
            WifiManager mainWifiObj = (WifiManager) GoodPlayerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo mainWifiInfo = mainWifiObj.getConnectionInfo();
            if(mainWifiInfo != null){
                // getSSID may return the name wrapped in double quotes, so they are stripped
                // before the prefix test; any exception here falls back to the server list in the
                // catch.
                if (mainWifiInfo.getSSID().replace("\"", "").startsWith("flashair")) {
                    setListAdapter(flashAirAdapter);
                } else {
                    setListAdapter(serverListAdapter);
                }
            } else {
                setListAdapter(serverListAdapter);
            }
        } catch (Exception e) {
            setListAdapter(serverListAdapter);
            e.printStackTrace();
        }

        // Multicast reception must be enabled before refreshListView below starts discovery, or
        // multicast replies are dropped by the Wi-Fi driver.
        multicastLock = ((WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("mylockthereturn");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        ((MainActivity) getActivity()).addUPnPDeviceListListener(this);
        // getListAdapter is already set above, so the cast and notify at the end of
        // refreshListView find an adapter.
        refreshListView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement DeviceSelectionListener, or attaching fails
            // with ClassCastException.
            itemClickListener = (UPnPDeviceListFragment.DeviceSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnWebDavServerListItemClickedListener");
        }
    }

	/**
	 * Asks for a user name and password for a discovered server. Connect saves them through
	 * ToshibaServerEditListener; the other button goes to ToshibaDefaultLoginListener for guest
	 * access. In edit mode the fields are prefilled from the ServerStore entry matching the
	 * server, and stay empty if there is none.
	 */
	private void showLoginDialog(ServerInfo server, boolean isEditInfo){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_auto_smb_server_info, null);
		final EditText userInput = (EditText)view.findViewById(R.id.auto_smb_user_name_input);
		final EditText pwdInput = (EditText)view.findViewById(R.id.auto_smb_password_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view).setPositiveButton(R.string.smb_bonjour_connect, new ToshibaServerEditListener(this, userInput, server, pwdInput))
		.setNegativeButton(R.string.smb_bonjour_as_guest, new ToshibaDefaultLoginListener(this, server));
		dialog = builder.create();
		if(isEditInfo){
			ServerStore serverStore = ServerStore.getInstance(getActivity());
			ServerInfo oldServer = serverStore.queryServer(server);
			if(oldServer != null){
				userInput.setText(oldServer.getUser());
				pwdInput.setText(oldServer.getPassword());
			}
		}else{
			userInput.setText("");
			pwdInput.setText("");
		}
		dialog.show();
	}
	
	/**
	 * Does nothing once the fragment is detached (getActivity is null), since a scan thread can
	 * outlive it. Mutating the list only through the UI thread keeps the adapter and its data in
	 * step.
	 */
	private void updateServer(ServerInfo server, boolean add, boolean replace){
		if(getActivity() != null){
			getActivity().runOnUiThread(new ToshibaServerUpdateTask(this,server, add, replace));
		}
	}

	/**
	 * Passes replace as true, unlike the subnet scan, which passes false.
	 */
	static void updateFoundServer(ToshibaServerListFragment fragment, ServerInfo server, boolean add){
		fragment.updateServer(server, add, true);
	}

	static void openSambaFolderFor(ToshibaServerListFragment fragment, String host, String userName, String password){
		fragment.openSambaFolder(host, userName, password);
	}

	/**
	 * Probes every address of the current Wi-Fi subnet on the given ports and
	 * reports each host that accepts a connection as a server.
	 */
	static void scanServers(ToshibaServerListFragment fragment, int[] ports){
		if(fragment.getActivity() == null){
			return;
		}
		WifiManager wifiManager = (WifiManager) GoodPlayerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled() || !NetworkUtils.isWifiConnected(fragment.getActivity())){
			return;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		boolean opened = false;
		try {
			// The subnet scan only runs when the local host address is IPv4, since it builds
			// dotted-quad addresses.
			if(InetAddress.getLocalHost() instanceof Inet4Address){
				String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
				String subnet = ip.substring(0, ip.lastIndexOf('.') + 1);
				// An open selector means another scan is still running, so this call returns at
				// once. Only the scan that opened it closes it in the finally block and sets it
				// back to null, which lets the next scan start. Both take the fragment's lock, so two
				// scans never both open one.
				synchronized(fragment){
					if(fragment.selector == null){
						fragment.selector = Selector.open();
						opened = true;
					} else if(fragment.selector.isOpen()){
						return;
					}
				}
				// The cancel flag is checked again after the selector is settled, and leftover
				// channels from an earlier run also stop this one.
				if(fragment.scanCancelled || fragment.selector == null || fragment.channels.size() > 0){
					return;
				}
				// Probes host numbers 1 through 254 on every given port, so one scan opens 254 *
				// ports.length channels. For example, three ports gives 762 sockets at once.
				for(int i = 1;i < 255;i++){
					for(int j = 0;j < ports.length;j++){
						SocketChannel channel = SocketChannel.open();
						// Each channel is recorded before it connects, so the finally block can
						// close it even if a later open or connect throws.
						fragment.channels.add(channel);
						InetSocketAddress address = new InetSocketAddress(subnet + i, ports[j]);
						channel.configureBlocking(false);
						channel.connect(address);
						// The target address rides along as the key attachment, which is how a
						// completed connection is traced back to its host and port.
						channel.register(fragment.selector, SelectionKey.OP_CONNECT, address);
					}
				}
				// The loop ends when the scan is cancelled or when no keys remain registered; a
				// closed channel's key leaves the key set at the next select.
				while(!fragment.scanCancelled && fragment.selector.keys().size() > 0){
					// Waits up to selectTimeout milliseconds; a result of 0 means no connection
					// completed in that window and control falls through to closing every
					// remaining channel.
					if(fragment.selector.select(fragment.selectTimeout) > 0){
						Iterator<SelectionKey> iterator = fragment.selector.selectedKeys().iterator();
						while(iterator.hasNext()){
							SelectionKey key = iterator.next();
							try {
								// A key must be removed from the selected set by hand, or the next
								// select would report it again.
								iterator.remove();
								if(key.isConnectable()){
									// Cancelling first keeps this key from being selected again
									// whether finishConnect succeeds or throws.
									key.cancel();
									// A refused or unreachable host makes finishConnect throw
									// IOException, which is swallowed below; only a true result
									// adds a server.
									if(((SocketChannel) key.channel()).finishConnect()){
										AppLog.debug(TAG, "isConnectable" + key.attachment().toString());
										// the attached address prints as "/host:port"
										String[] hostPort = key.attachment().toString().substring(1).split(":");
										ServerInfo server = new ServerInfo();
										// The port picks the type: 21 gives FTP, 139 or 445 gives
										// SMB, and any other port leaves the type unset.
										switch(Integer.valueOf(hostPort[1])){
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
										server.setHost(hostPort[0]);
										HostNameResolver nameQuery = new HostNameResolver(hostPort[0]);
										// Falls back to InetAddress's reverse lookup, which
										// returns the address text itself when no name is found.
										server.setName(nameQuery.getHostName() != null ? nameQuery.getHostName()
												: InetAddress.getByName(hostPort[0]).getHostName());
										// The port number is stored in the path field.
										server.setPath(hostPort[1]);
										// Adds without replacing an existing entry.
										fragment.updateServer(server, true, false);
									}
								}
							} catch (IOException e) {
							} finally {
								// Every selected channel is closed here, whether it connected,
								// failed or was not connectable.
								closeChannel(key.channel());
							}
						}
						// Keeps selecting while connections keep completing; only an empty select
						// falls through to the shutdown below.
						continue;
					}
					// After a full timeout with no activity, all remaining probes are closed, so
					// the loop ends on its next pass.
					if(fragment.selector != null && fragment.selector.isOpen()){
						for(SelectionKey key : fragment.selector.keys()){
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
				// Runs after cancellation or an error too. The scan that opened the selector releases
				// every socket and the selector, so a later scan passes the guards above.
				if(opened){
					for(SocketChannel channel : fragment.channels){
						closeChannel(channel);
					}
					fragment.channels.clear();
					synchronized(fragment){
						// Closing the selector deregisters every remaining key.
						fragment.selector.close();
						fragment.selector = null;
					}
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Removes the listener before closing JmDNS, then nulls both fields so a later
	 * startServiceDiscovery creates a fresh instance. Calling it when nothing is running does
	 * nothing.
	 */
	static void stopServiceDiscovery(ToshibaServerListFragment fragment){
		if(fragment.mdnsService != null){
			if(fragment.discoveryListener != null){
				fragment.mdnsService.removeServiceListener(fragment.smbServiceType, fragment.discoveryListener);
				fragment.discoveryListener = null;
			}
			try {
				fragment.mdnsService.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fragment.mdnsService = null;
		}
	}

	static void startServiceDiscovery(ToshibaServerListFragment fragment){
		try {
			// mDNS runs on the Wi-Fi network, as the scan does.
			fragment.mdnsService = JmDNS.create(InetAddress.getByName(NetworkUtils.getWifiAddress()));
			// The type is fixed to SMB, so the switch always replaces the initial service type
			// with smbServiceType ("_smb._tcp.local.").
			ServerType type = ServerType.SAMBA_SERVER;
			String serviceType = "_home-sharing._tcp.local.";
			switch(type){
			case SAMBA_SERVER:
				serviceType = fragment.smbServiceType;
				break;
			default:
				break;
			}
			if(fragment.mdnsService != null){
				// The listener is stored on the fragment so stopServiceDiscovery can remove it
				// with the same service type.
				fragment.discoveryListener = new ToshibaServiceListener(fragment, type);
				fragment.mdnsService.addServiceListener(serviceType, fragment.discoveryListener);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void openSambaFolder(String host, String userName, String password){
		StringBuilder hostPathBuilder = new StringBuilder();
		String[] pathSeperate = host.split("/");
		String encodedUserName;
		String encodedPassword;
		try {
			encodedUserName = URLEncoder.encode(userName, "UTF-8").replace("+", "%20");
			encodedPassword = URLEncoder.encode(password, "UTF-8").replace("+", "%20");
			for(int i = 0;i < pathSeperate.length;i++){
				pathSeperate[i] = URLEncoder.encode(pathSeperate[i], "UTF-8").replace("+", "%20");
			}
			for(String path : pathSeperate){
				hostPathBuilder.append(path).append("/");
			}
			host = hostPathBuilder.toString();
			userName = encodedUserName;
			password = encodedPassword;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SambaFileListFragment fileListFragment = SambaFileListFragment.newInstance("smb://" + userName + ":" + password + "@" + host);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_placeholder, fileListFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void reloadSambaServers() {
		// Both branches copy the same stored servers in the same order, after the old ones are
		// cleared.
		sambaServers.clear();
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			sambaServers.addAll(ServerStore.getInstance(getActivity()).getSambaServers());
		} else{
			for(SambaServerInfo serverInfo : ServerStore.getInstance(getActivity()).getSambaServers()){
				sambaServers.add(serverInfo);
			}
		}

	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Sets the action bar title each time the view is created.
    	ActionBar actionBar = getSherlockActivity().getSupportActionBar();
    	actionBar.setTitle(R.string.toshiba_client);
    	return inflater.inflate(R.layout.toshiba_server_list, container, false);
    }
	
	/**
	 * Positions in this adapter put serverInfos first and sambaServers after them.
	 */
	private ServerListAdapter serverListAdapter;

	/**
	 * After a refresh this holds at most one entry: the unquoted SSID of the current network.
	 */
	private ArrayList<String> flashAirEntries = new ArrayList<String>();

	FlashAirAdapter flashAirAdapter = null;
	
	private ArrayList<SambaServerInfo> sambaServers = new ArrayList<SambaServerInfo>();

	private UPnPDeviceListFragment.DeviceSelectionListener itemClickListener = null;

	/**
	 * Servers found at run time, written only by update tasks on the UI thread; its size is the
	 * split point between discovered and saved entries.
	 */
	ArrayList<ServerInfo> serverInfos = new ArrayList<ServerInfo>();

	/**
	 * Volatile because the UI thread sets it in onPause and refreshListView while the scan thread
	 * reads it.
	 */
	volatile boolean scanCancelled = false;
	
	JmDNS mdnsService = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// Without this, a long press would not reach onCreateContextMenu.
    	registerForContextMenu(this.getListView());
    }
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping discovery runs on its own thread to keep it off the UI thread; the lock release
        // balances the acquire in onCreate.
        new Thread(new ToshibaStopDiscoveryTask(this)).start();
        multicastLock.release();
        ((MainActivity) getActivity()).removeUPnPDeviceListListener(this);
    }

    @Override
	public final void onDeviceListChanged() {
		 ArrayAdapter<MainActivity.UPnPDeviceItem> adapter = (ArrayAdapter<MainActivity.UPnPDeviceItem>) ((MainActivity)getActivity()).getDeviceListAdapter();
		 for(int i = 0;i < adapter.getCount();i++){
			 MainActivity.UPnPDeviceItem item = adapter.getItem(i);
			 ServerInfo toshiba = new ServerInfo();
			 String friendlyName = item.getDevice().getDetails().getFriendlyName();
			 if(friendlyName.contains("Toshiba wssd") || friendlyName.contains("tsb-whdd")){
				 if(friendlyName.contains("Toshiba wssd")){
					 toshiba.setName(friendlyName.substring(friendlyName.indexOf("Toshiba wssd"),friendlyName.length()));
				 } else {
					 toshiba.setName(friendlyName.substring(friendlyName.indexOf("tsb-whdd"),friendlyName.length())); 
				 }
				 toshiba.setType(ServerType.SAMBA_SERVER);
				 String url = ((RemoteDeviceIdentity) item.getDevice().getIdentity()).getDescriptorURL().toString();
				 String host = url.substring(url.indexOf(":") + 3, url.lastIndexOf(":"));
				 toshiba.setHost(host);
				 // Adds the server and lets it replace an existing entry.
				 updateServer(toshiba, true, true);
			 }
		 }
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The position decides the kind of entry. Positions below serverInfos.size() are
    	// discovered servers, edited through the login dialog; later positions are saved servers,
    	// edited through the full SMB form with ToshibaServerSaveListener. Delete removes either
    	// kind from ServerStore and rebuilds the lists. True is returned whenever menu info is
    	// present.
    	int id = item.getItemId();
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

    	if(info != null){
    		int position = info.position;
    		Object smb = this.getListAdapter().getItem(position);
    		boolean autoServer = position < serverInfos.size();
    		switch(id){
    		case R.id.edit_server_info:{
    			if(autoServer){
    				ServerInfo selectedServer = (ServerInfo)smb;
    				showLoginDialog(selectedServer, true);
    				// Both edit branches break, so edit never falls through into delete.
    				break;
    			} else {
    				final SambaServerInfo sambaServer = (SambaServerInfo)smb;
    				View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_samba_server_info, null);
    				AlertDialog.Builder addSambaServerBuilder = new AlertDialog.Builder(getActivity());
    				EditText addressInput = (EditText)view.findViewById(R.id.samba_server_address_input);
    				EditText aliasInput = (EditText)view.findViewById(R.id.samba_server_alias_input);
    				EditText userNameInput = (EditText)view.findViewById(R.id.samba_user_name_input);
    				EditText passwordInput = (EditText)view.findViewById(R.id.samba_password_input);
    				EditText workgroupInput = (EditText)view.findViewById(R.id.samba_workgroup_input);
    				addSambaServerBuilder.setView(view).setPositiveButton(android.R.string.ok, new ToshibaServerSaveListener(this,addressInput,userNameInput,passwordInput,aliasInput,workgroupInput,sambaServer))
    				.setNegativeButton(android.R.string.cancel, new ToshibaCancelListener(this));
    				dialog = addSambaServerBuilder.create();
    				// A null saved server gets an empty form instead of prefilled fields.
    				if(sambaServer != null){
    					addressInput.setText(sambaServer.getAddress());
    					aliasInput.setText(sambaServer.getAlias());
    					userNameInput.setText(sambaServer.getUserName());
    					passwordInput.setText(sambaServer.getPassword());
    					workgroupInput.setText(sambaServer.getWorkgroup());
    				} else {
    					addressInput.setText("");
    					aliasInput.setText("");
    					userNameInput.setText("");
    					passwordInput.setText("");
    					workgroupInput.setText("");
    				}
    				dialog.show();
    				break;
    			}
    		}
    		case R.id.delete_server_info:{
    			if(autoServer){
    				ServerInfo selectedServer = (ServerInfo)smb;
    				ServerStore.getInstance(getActivity()).deleteServer(selectedServer);
    			} else {
    				ServerStore.getInstance(getActivity()).removeSambaServer((SambaServerInfo)smb);
    			}
    			// Rebuilds all lists from the store so the deleted entry disappears; this also
    			// starts a new scan if none is running.
    			refreshListView();
    			break;
    		}	
    		}
    	}else{
    		return super.onContextItemSelected(item);
    	}
        return true;	
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    													ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// FlashAir entries are no servers: nothing to edit or delete.
    	if (getListAdapter() == flashAirAdapter)
    		return;
    	// Offers edit and delete only on the server list.
    	MenuInflater menuInflater = getActivity().getMenuInflater();
    	menuInflater.inflate(R.menu.server_info_edit, menu);
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	try{
    		WifiManager mainWifiObj = (WifiManager) GoodPlayerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo mainWifiInfo = mainWifiObj.getConnectionInfo();
    		if(mainWifiInfo != null){
    		if (mainWifiInfo.getSSID().replace("\"", "").startsWith("flashair")) {
            	FlashAirFileListFragment fragment = FlashAirFileListFragment.newInstance("/");
        		FragmentManager fm = getActivity().getSupportFragmentManager();
        		FragmentTransaction ft = fm.beginTransaction();
        		ft.replace(R.id.fragment_placeholder, fragment);
        		ft.addToBackStack(null);
        		ft.commit();
            } else {
            	boolean autoServer = position < serverInfos.size();
            	if(autoServer){
            		ServerInfo item = (ServerInfo)this.getListAdapter().getItem(position);
            		ServerInfo smb = ServerStore.getInstance(getActivity()).queryServer(item);
            		if(smb == null){
            			showLoginDialog(item, false);
            		} else{
            			String host = item.getHost();
            			String user = smb.getUser() != null ? smb.getUser() : "admin";
            			String password = smb.getUser() != null ? smb.getPassword() : "";
            			openSambaFolder(host, user, password);
            		}
            	} else {
            		SambaServerInfo info = sambaServers.get(position - serverInfos.size());
            		String host = info.getAddress();
            		String user = info.getUserName() != null ? info.getUserName() : "admin";
            		String password = info.getUserName() != null ? info.getPassword() : "";
            		openSambaFolder(host, user, password);
            	}
            }
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	/**
	 * The only scan thread this fragment tracks; refreshListView starts a new one only when this
	 * is null or has finished.
	 */
	private Thread scanThread;
   	@Override
    public void onPause() {
       super.onPause();
       // Sets the cancel flag for the running scan and drops the reference, so the next
       // refreshListView starts a new thread.
       if (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
    		scanCancelled = true;
    		scanThread = null;
    	}
    }

    @Override
    public void onStop() {
        super.onStop();
    }
   	
	@Override
	public void refreshListView() {
		flashAirEntries.clear();
		sambaServers.clear();
		serverInfos.clear();
		try{
			WifiManager mainWifiObj = (WifiManager) GoodPlayerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
	        WifiInfo mainWifiInfo = mainWifiObj.getConnectionInfo();
	        if (mainWifiInfo != null) {
	            if (mainWifiInfo.getSSID().replace("\"", "").startsWith("flashair")){
	            	flashAirEntries.add(mainWifiInfo.getSSID().replace("\"", ""));
	            } else {
	                reloadSambaServers();
	                // the devices MainActivity's UPnP list holds now
	                onDeviceListChanged();

	                // At most one scan thread runs at a time.
	                if (scanThread == null || scanThread.getState() == Thread.State.TERMINATED) {
	    	    	// A new thread is started only when no scan thread is live.
	    	    	scanThread = new Thread(new ToshibaScanTask(this));
	    	    	// The flag is reset before start so the new scan is not cancelled at once.
	    	    	scanCancelled = false;
	    	    	scanThread.start();
	                }
	            }
	        } else {
	            reloadSambaServers();
	        }
		} catch (Exception e){
			reloadSambaServers();
			e.printStackTrace();
		}

		((BaseAdapter)this.getListAdapter()).notifyDataSetChanged();
		// Notified separately because the shown adapter may be the server list.
		flashAirAdapter.notifyDataSetChanged();
	}
	
	ServiceListener discoveryListener = null;
	
	private ServiceListener discoveryListenerBackup = null;
	
	/**
	 * The mDNS service type used for SMB discovery.
	 */
	String smbServiceType = "_smb._tcp.local.";
	
	/**
	 * Every SocketChannel opened by a scan; only the scan that opened the selector closes and
	 * clears them.
	 */
	java.util.ArrayList<SocketChannel> channels = new ArrayList<SocketChannel>();
	
	/**
	 * Null when no scan is running; it is read and changed under the fragment's lock.
	 */
	java.nio.channels.Selector selector = null;	
	
	/**
	 * Shuts down input, then output, then closes the socket and finally the channel. Each
	 * IOException is ignored so that one failure does not skip the later steps; for example,
	 * shutdown on a socket that never connected throws and is passed over.
	 */
	static void closeChannel(SelectableChannel sc) {
	    if (sc instanceof SocketChannel) {
	        Socket s = ((SocketChannel) sc).socket();
	        try {
	            if (!s.isInputShutdown())
	                s.shutdownInput();
	        } catch (IOException ohwell) {
	        }
	        try {
	            if (!s.isOutputShutdown())
	                s.shutdownOutput();
	        } catch (IOException ohwell) {
	        }
	        try {
	            s.close();
	        } catch (IOException ohwell) {
	        }
	    }
	    try {
	        sc.close();
	    } catch (IOException ohwell) {
	    }
	}	
	
	/**
	 * Milliseconds one select waits; 3000 means three seconds with no completed connection ends
	 * the scan.
	 */
	int selectTimeout = 3000;
	
	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	static final class ViewHolder{
		View thumbnail;
		TextView title;
		View itemLayout;
	}
	/**
	 * For 2 discovered and 3 saved servers, getCount is 5 and position 3 maps to
	 * sambaServers.get(1).
	 */
	public final class ServerListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return serverInfos.size() + sambaServers.size();
		}
		@Override
		public Object getItem(int position) {
			return position < serverInfos.size() ? serverInfos.get(position) : sambaServers.get(position - serverInfos.size());
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.upnp_device_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.itemLayout = convertView
						.findViewById(R.id.list_file_item_layout);
				holder.thumbnail = convertView
						.findViewById(R.id.list_file_thumbnail);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_file_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Saved Samba servers are shown by their own label.
			String name = position < serverInfos.size() ? serverInfos.get(position).getName() : getItem(position).toString();
			holder.title.setText(name);
			// The thumbnail follows the name's prefix or substring.
			if(name.startsWith("Toshiba wssd")){
				holder.thumbnail.setBackgroundResource(R.drawable.wirelessssd);
			} else if(name.startsWith("TSB-WADP-")){
				holder.thumbnail.setBackgroundResource(R.drawable.wirelessadapter);
			} else if(name.contains("tsb-whdd")){
			    holder.thumbnail.setBackgroundResource(R.drawable.toshiba512);
			}
			return convertView;
		}
	}
	/**
	 * Shows each entry of flashAirEntries as a name under a fixed image.
	 */
	public final class FlashAirAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return flashAirEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return flashAirEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View devicePage = convertView;
            // Image and name are set only when a new row view is inflated.
            if (devicePage == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                devicePage = inflater.inflate(R.layout.flashairdevicelist,
                        parent, false);
                ImageView flashairImage = (ImageView) devicePage.findViewById(R.id.flashair_image);
                TextView deviceName = (TextView) devicePage.findViewById(R.id.device_name);
                flashairImage.setImageResource(R.drawable.flashair);
                deviceName.setText((String)getItem(position));
            }
            return devicePage;
		}
	}
}

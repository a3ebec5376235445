/*
 * Shows one list of network file servers: servers found on the Wi-Fi network, held in serverList,
 * come first, followed by the FTP servers saved in ServerStore, held in ftpServers.
 * scanLocalNetwork probes the local address prefix through a shared Selector, and
 * startServiceDiscovery browses mDNS through JmDNS. Both work off the UI thread and hand each
 * result to postServerUpdate, which applies it on the UI thread. refreshListView reloads the saved
 * servers and starts a scan thread when none is running, and onPause flags a running scan to stop.
 * Clicking an entry either connects or opens a login or server dialog.
 */
package com.jaltero.ftp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.HostNameResolver;
import com.jaltero.util.AppLog;
import com.jaltero.util.NetworkUtils;

import java.io.IOException;
import java.lang.Thread.State;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceListener;

public class FtpServerListFragment extends SherlockListFragment implements IRefreshListView {
    /**
     * Holds the last dialog built by showLoginDialog or showFtpServerDialog, and each call
     * replaces it.
     */
    Dialog dialog = null;

    // 扫描到的服务器信息
    ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
    // ftp服务器信息
    private ArrayList<FtpServerInfo> ftpServers = new ArrayList<FtpServerInfo>();
    /**
     * Adapter that lists serverList first and ftpServers after it, created and set in onCreate.
     */
    private BaseAdapter listAdapter;
    static String logTag = "FtpServerListFragment";
    private Button addServerButton = null;
    /**
     * Thread running ServerScanTask. When it is null or TERMINATED, refreshListView starts a new
     * one.
     */
    private Thread scanThread;
    /**
     * Volatile because it is written on the UI thread and read by the scan loop on the scan
     * thread.
     */
    volatile boolean scanStopped = false;

    // 通过"_ftp._tcp.local."这样的参数来搜索服务
    JmDNS jmdns = null;
    /**
     * Registered in startServiceDiscovery and unregistered by JmdnsCloseTask.
     */
    ServiceListener serviceListener = null;
    WifiManager.MulticastLock multicastLock;
    String serviceType = "_ftp._tcp.local.";

    /**
     * Channels opened by the current scan, which the scan that opened the selector closes and
     * clears.
     */
    ArrayList<SocketChannel> channels = new ArrayList<SocketChannel>();
    /**
     * Null when no scan holds it. It is read and replaced under this fragment's lock in
     * scanLocalNetwork.
     */
    Selector selector = null;//用以管理连接socket的selector
    int selectTimeout = 3000;//selector select操作的最大等待时间（毫秒）

    public static FtpServerListFragment newInstance() {
        return new FtpServerListFragment();
    }

    /**
     * 连接到选中服务器
     */
    private void connectToServer(ServerInfo itemInfo) {
        // Scanned and mDNS entries keep their port in the path field, so the path becomes the FTP
        // port, and mode and encoding stay at FtpServerInfo's defaults of 1 and utf-8. Example: a
        // scan hit on port 21 has path "21" and gives port "21".
        FtpServerInfo serverInfo = new FtpServerInfo();
        serverInfo.setUser(itemInfo.getUser());
        serverInfo.setPassword(itemInfo.getPassword());
        serverInfo.setHost(itemInfo.getHost());
        serverInfo.setPort(itemInfo.getPath());
        ((MainActivity) getActivity()).onFtpServerListItemClicked(serverInfo);
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog(final ServerInfo itemInfo, boolean edit) {
        // The login form reuses the layout with SMB-named fields, and only its user name and
        // password inputs are read.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.add_auto_smb_server_info, null);
        final EditText autoSmbUserNameInput = (EditText) dialogView.findViewById(R.id.auto_smb_user_name_input);
        final EditText autoSmbPasswordInput = (EditText) dialogView.findViewById(R.id.auto_smb_password_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons write the login into itemInfo, save it through ServerStore and connect with
        // the record saveServer returns. On a later click onListItemClick then finds the server
        // through queryServer and skips this dialog.
        builder.setView(dialogView).setPositiveButton(R.string.smb_bonjour_connect, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userName = autoSmbUserNameInput.getText().toString();
                String password = autoSmbPasswordInput.getText().toString();
                itemInfo.setUser(userName);
                itemInfo.setPassword(password);
                ServerInfo serverInfo = ServerStore.getInstance(getActivity()).saveServer(itemInfo);
                connectToServer(serverInfo);
            }
        }).setNegativeButton(R.string.smb_bonjour_as_guest, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // FTP's guest is the anonymous user, whose password is not checked.
                itemInfo.setUser("anonymous");
                itemInfo.setPassword("");
                ServerInfo serverInfo = ServerStore.getInstance(getActivity()).saveServer(itemInfo);
                connectToServer(serverInfo);
            }
        });
        dialog = builder.create();
        // In edit mode the form starts from the stored login when one exists, and otherwise keeps
        // the inflated layout's contents.
        if (edit) {
            // 是否已保存该条服务器信息
            ServerInfo serverInfo = ServerStore.getInstance(getActivity()).queryServer(itemInfo);
            if (serverInfo != null) {
                autoSmbUserNameInput.setText(serverInfo.getUser());
                autoSmbPasswordInput.setText(serverInfo.getPassword());
            }
        } else {
            autoSmbUserNameInput.setText("");
            autoSmbPasswordInput.setText("");
        }
        dialog.show();
    }

    /**
     * 扫描到一台服务端信息更新后，通知适配器更新
     *
     * @param serverInfo 服务器信息
     * @param add        是否是添加(否则为移除)
     * @param updateName 是否用新信息更新已有项的名称和路径
     */
    final void postServerUpdate(ServerInfo serverInfo, boolean add, boolean updateName) {
        // A detached fragment has no activity, so a result that arrives then is dropped. The task
        // runs on the UI thread because it changes serverList and notifies the adapter, and the
        // ListView reads both there.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new ServerUpdateTask(this, serverInfo, add, updateName));
    }

    /**
     * 扫描局域网内开放指定端口的主机
     */
    void scanLocalNetwork(int[] ports) {
        // Probes hosts 1 to 254 under the Wi-Fi address prefix with non-blocking connects on every
        // given port. Each accepting port is reported as one server. The calling thread blocks
        // until the keys run out or scanStopped is set.
        if (getActivity() == null) {
            return;
        }
        WifiManager wifiManager = (WifiManager) GoodPlayerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        // The address prefix comes from the Wi-Fi address, so no scan runs unless Wi-Fi is both
        // enabled and connected.
        if (!wifiManager.isWifiEnabled() || !NetworkUtils.isWifiConnected(getActivity())) {
            return;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Only the scan that opened the selector closes it and its channels.
        boolean opened = false;
        try {
            // A local host that is not IPv4 ends the scan before any selector is opened.
            if (!(InetAddress.getLocalHost() instanceof Inet4Address)) {
                return;
            }
            String ip = Formatter.formatIpAddress(connectionInfo.getIpAddress());
            // 网段前缀，包含最后的"."
            String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
            // A non-null selector that is still open means a scan is already using it. The check
            // and the owner's release take this fragment's lock, so two scans never both open one.
            synchronized (this) {
                if (selector == null) {
                    selector = Selector.open();
                    opened = true;
                } else if (selector.isOpen()) {
                    return;
                }
            }
            // Probing starts only with an empty channel list and no stop request. If the selector
            // was opened but this check fails, the finally block still closes it.
            if (!scanStopped && selector != null && channels.size() <= 0) {
                // 向网段内每台主机的每个端口发起非阻塞连接
                for (int hostIndex = 1; hostIndex < 255; hostIndex++) {
                    for (int port : ports) {
                        // Each channel joins the channels list before it connects, so the finally
                        // block closes it even if connect or register throws. Two ports give 254 ×
                        // 2 = 508 channels.
                        SocketChannel channel = SocketChannel.open();
                        channels.add(channel);
                        InetSocketAddress address = new InetSocketAddress(prefix + hostIndex, port);
                        channel.configureBlocking(false);
                        channel.connect(address);
                        // The target address rides along as the key's attachment and is read back
                        // once the connect resolves.
                        channel.register(selector, SelectionKey.OP_CONNECT, address);
                    }
                }
                // The loop ends when no keys are left, or when scanStopped is seen between
                // selects. A stop can therefore wait up to selectTimeout, 3000 ms, for the current
                // select to return.
                while (!scanStopped && selector.keys().size() > 0) {
                    // A positive count means some connects resolved, and zero is handled below as
                    // a timeout.
                    if (selector.select(selectTimeout) > 0) {
                        Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
                        while (iterator.hasNext()) {
                            SelectionKey key = iterator.next();
                            try {
                                // Removing the key from the selected set keeps the next select
                                // from handing it over again.
                                iterator.remove();
                                if (key.isConnectable()) {
                                    // The key is cancelled whether the connect succeeded or not.
                                    // finishConnect throws for a refused or unreachable host, the
                                    // catch swallows that, and finally closes the channel in every
                                    // case, so each host and port is reported at most once.
                                    key.cancel();
                                    if (((SocketChannel) key.channel()).finishConnect()) {
                                        AppLog.debug(logTag, "isConnectable" + key.attachment().toString());
                                        // 附带的地址形如"/ip:port"
                                        String[] hostAndPort = key.attachment().toString().substring(1).split(":");
                                        ServerInfo serverInfo = new ServerInfo();
                                        // Port 21 marks an FTP server and 139 or 445 a Samba one,
                                        // while any other port sets no type. ServerUpdateTask adds
                                        // only FTP_SERVER entries to the list.
                                        switch (Integer.valueOf(hostAndPort[1])) {
                                            case 21:
                                                serverInfo.setType(ServerType.FTP_SERVER);
                                                break;
                                            case 139:
                                            case 445:
                                                serverInfo.setType(ServerType.SAMBA_SERVER);
                                                break;
                                            default:
                                                break;
                                        }
                                        serverInfo.setHost(hostAndPort[0]);
                                        // The name comes from HostNameResolver when it finds one.
                                        // Otherwise it comes from a reverse lookup through
                                        // InetAddress, which returns the address text when no name
                                        // is found.
                                        HostNameResolver resolver = new HostNameResolver(hostAndPort[0]);
                                        serverInfo.setName(resolver.getHostName() != null ? resolver.getHostName()
                                                : InetAddress.getByName(hostAndPort[0]).getHostName());
                                        // The path field carries the port, which connectToServer
                                        // turns back into the FTP port.
                                        serverInfo.setPath(hostAndPort[1]);
                                        // updateName is false, so a name already listed for this
                                        // host, such as one from mDNS, replaces the resolved one.
                                        postServerUpdate(serverInfo, true, false);
                                    }
                                }
                            } catch (IOException e) {
                            } finally {
                                closeChannel(key.channel());
                            }
                        }
                        // Keys that were handled skip the timeout cleanup below.
                        continue;
                    }
                    // 超时后关闭仍未连接的通道
                    if (selector != null && selector.isOpen()) {
                        // Closing a channel cancels its key. The next select removes the cancelled
                        // keys from the key set, which empties it and ends the loop.
                        for (SelectionKey key : selector.keys()) {
                            closeChannel(key.channel());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException outside a single key, from opening, connecting or registering, ends
            // the whole scan and falls through to the cleanup.
            e.printStackTrace();
        } finally {
            try {
                AppLog.debug(logTag, "select channel done !");
                // Clearing the field under the lock is what lets the next scan's check open a new
                // selector. A scan that returned early leaves the selector and channels alone.
                if (opened) {
                    for (SocketChannel channel : channels) {
                        closeChannel(channel);
                    }
                    channels.clear();
                    synchronized (this) {
                        selector.close();
                        selector = null;
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 显示ftp对话框
     */
    void showFtpServerDialog(final FtpServerInfo original, final boolean edit) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.add_ftp_server_info, null);
        final EditText addressInput = (EditText) dialogView.findViewById(R.id.ftp_server_address_input);
        final EditText aliasInput = (EditText) dialogView.findViewById(R.id.ftp_server_alias_input);
        final EditText userNameInput = (EditText) dialogView.findViewById(R.id.ftp_user_name_input);
        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.ftp_password_input);
        final EditText portInput = (EditText) dialogView.findViewById(R.id.ftp_port_input);
        final CheckBox passiveMode = (CheckBox) dialogView.findViewById(R.id.ftp_passive_mode);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView).setPositiveButton(android.R.string.ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the host and port are trimmed; the user, password and alias keep any spaces
                // typed.
                String host = addressInput.getText().toString().trim();
                String user = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String alias = aliasInput.getText().toString();
                String port = portInput.getText().toString().trim();
                // A server needs its address; an empty port is FTP's own.
                if (host.length() == 0) {
                    // An AlertDialog button dismisses the dialog after its click, so the form
                    // closes and nothing is saved.
                    return;
                }
                if (port.length() == 0) {
                    // Example: a blank port field is saved as "21".
                    port = "21";
                }
                FtpServerInfo itemInfo = new FtpServerInfo();

                itemInfo.setHost(host);
                itemInfo.setUser(user);
                itemInfo.setPassword(password);
                itemInfo.setAlias(alias);
                itemInfo.setPort(port);
                // 是否是被动模式
                itemInfo.setMode(passiveMode.isChecked() ? 1 : 0);
                // 数据表有存储该记录的话
                ServerStore instance = ServerStore.getInstance(getActivity());
                // Outside edit mode, a stored record that queryFtpServer matches blocks the new
                // entry and shows a centered toast. In edit mode the save goes ahead.
                if (instance.queryFtpServer(itemInfo) != null) {
                    // 不是编辑操作，则说明该记录已经存在
                    if (!edit) {
                        Toast toast = Toast.makeText(getActivity(), R.string.exsit_ftp_server_info, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                }
                // 编辑则替换原记录
                if (edit) {
                    // The original is deleted before the new record is added, so an edit that
                    // changes host or port replaces the old entry instead of leaving both.
                    instance.deleteFtpServer(original);
                }
                instance.addFtpServer(itemInfo);
                // The refresh reloads ftpServers from the store and can start a new scan thread.
                refreshListView();
            }
        }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dialog = builder.create();
        // A null original opens an empty form, and the passive checkbox keeps the layout's state.
        if (original != null) {
            addressInput.setText(original.getHost());
            aliasInput.setText(original.getAlias());
            userNameInput.setText(original.getUser());
            passwordInput.setText(original.getPassword());
            portInput.setText(original.getPort());
            // Mode 1 shows as a ticked passive checkbox, and any other value as unticked.
            passiveMode.setChecked(original.getMode() == 1);
        } else {
            addressInput.setText("");
            aliasInput.setText("");
            userNameInput.setText("");
            passwordInput.setText("");
            portInput.setText("");
        }
        dialog.show();
    }

    /**
     * 关闭通道
     */
    private static void closeChannel(SelectableChannel channel) {
        // Each shutdown and the close sit in their own try, so a socket that never connected,
        // whose shutdown throws, still gets closed. A channel that is not a SocketChannel only
        // gets the close below.
        if (channel instanceof SocketChannel) {
            Socket soc = ((SocketChannel) channel).socket();
            try {
                if (!soc.isInputShutdown()) {
                    soc.shutdownInput();
                }
            } catch (IOException e) {
            }
            try {
                if (!soc.isOutputShutdown()) {
                    soc.shutdownOutput();
                }
            } catch (IOException e) {
            }
            try {
                soc.close();
            } catch (IOException e) {
            }
        }
        try {
            // Closing the channel also cancels its selector keys, and the scan's timeout cleanup
            // relies on that.
            channel.close();
        } catch (IOException e) {
        }
    }

    /**
     * 使用jmdns搜索局域网内的ftp服务
     */
    void startServiceDiscovery() {
        try {
            // mDNS runs on the Wi-Fi network, as the scan does.
            jmdns = JmDNS.create(InetAddress.getByName(NetworkUtils.getWifiAddress()));
            // serverType is fixed to FTP_SERVER, so type always becomes serviceType, the same type
            // JmdnsCloseTask unregisters with.
            ServerType serverType = ServerType.FTP_SERVER;
            String type = "_http._tcp.local.";
            switch (serverType) {
                case FTP_SERVER:
                    type = serviceType;
                    break;
                default:
                    break;
            }
            if (jmdns != null) {
                serviceListener = new ServiceListenerImpl(this, serverType);
                jmdns.addServiceListener(type, serviceListener);
            }
        } catch (IOException e) {
            // If creating JmDNS or adding the listener fails, mDNS discovery stays off for this
            // fragment.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = true;
        AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo != null) {
            int position = menuInfo.position;
            Object objInfo = getListAdapter().getItem(position);
            // 列表项类型(0表示扫描到的服务器,1表示手动添加的ftp类型). 默认为0
            int itemType = 0;
            // 列表前serverListSize项为扫描到的服务器,后ftpListSize项为ftp服务器
            int serverListSize = serverList.size();
            // Example: with three scanned servers, positions 0 to 2 are scanned entries and
            // position 4 is ftpServers index 1.
            if (position < serverListSize) {
                itemType = 0;
            } else {
                itemType = 1;
            }
            switch (item.getItemId()) {
                case R.id.edit_server_info:
                    if (itemType == 0) {
                        // A scanned entry gets the login dialog filled from its stored login, and
                        // a saved FTP entry gets the full server form in edit mode.
                        showLoginDialog((ServerInfo) objInfo, true);
                    } else {
                        showFtpServerDialog((FtpServerInfo) objInfo, true);
                    }
                    break;
                case R.id.delete_server_info:
                    // 扫描到的服务器
                    if (itemType == 0) {
                        // Deleting a scanned server removes only its stored login. The entry stays
                        // in serverList, and the refresh redraws it.
                        ServerStore.getInstance(getActivity()).deleteServer((ServerInfo) objInfo);
                    }
                    // ftp类型服务器
                    else {
                        ServerStore.getInstance(getActivity()).deleteFtpServer((FtpServerInfo) objInfo);
                    }
                    refreshListView();
                    break;
                default:
                    break;
            }
        } else {
            // A null menu info leaves the item to the superclass.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建适配器
        listAdapter = new ServerListAdapter();
        // 为服务器列表ListView设置Adapter(ListView可通过Adapter在系统根据需要呈现的时候获取数据)
        setListAdapter(listAdapter);
        // 创建WifiManager管理器
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // 允许组播
        multicastLock = wifiManager.createMulticastLock("mylockthereturn");
        // The lock is counted, so the single acquire here pairs with the single release in
        // onDestroy. While held, it lets the Wi-Fi interface receive multicast, which mDNS needs.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        // The first refresh loads the saved servers and starts the first scan thread.
        refreshListView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        // One menu serves both kinds of entry, and onContextItemSelected tells them apart by
        // position.
        menuInflater.inflate(R.menu.server_info_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getSherlockActivity().getSupportActionBar().setTitle(R.string.ftp_client);
        View mainView = inflater.inflate(R.layout.network_server_list, container, false);
        // 添加共享服务器按钮
        addServerButton = (Button) mainView.findViewById(R.id.add_shared_server);
        // The button opens an empty FTP server form.
        addServerButton.setOnClickListener(new AddFtpServerClickListener(this));
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // JmDNS is closed on a new thread, so onDestroy does not wait for it, and the multicast
        // lock is released right away.
        new Thread(new JmdnsCloseTask(this)).start();
        multicastLock.release();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        int itemType = 0;
        int serverListSize = serverList.size();
        if (position < serverListSize) {
            itemType = 0;
        } else {
            itemType = 1;
        }
        if (itemType == 0) {
            ServerInfo itemInfo = (ServerInfo) getListAdapter().getItem(position);
            // 是否已保存该条服务器信息
            ServerInfo serverInfo = ServerStore.getInstance(getActivity()).queryServer(itemInfo);
            // With no stored login the dialog asks for one and saves it before connecting.
            if (serverInfo == null) {
                showLoginDialog(itemInfo, false);
            } else {
                // The kept login is used.
                connectToServer(serverInfo);
            }
        } else {
            // Saved FTP entries follow the scanned ones, so their index is the position minus
            // serverList's size. They open directly with all their saved fields, mode included.
            FtpServerInfo serverInfo = ftpServers.get(position - serverList.size());
            ((MainActivity) getActivity()).onFtpServerListItemClicked(serverInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The running scan is only flagged and leaves its loop at the next check. Nulling the
        // reference lets the next refreshListView start a new thread at once.
        if (scanThread != null && (scanThread.getState() != State.TERMINATED)) {
            scanStopped = true;
            scanThread = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForContextMenu(getListView());
    }

    @Override
    public void refreshListView() {
        // 显示已保存的服务端信息
        ftpServers.clear();
        // Both branches copy the stored FTP servers in order into ftpServers, replacing its
        // contents, while serverList is left as it is.
        if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            ftpServers.addAll(ServerStore.getInstance(getActivity()).getFtpServers());
        } else {
            Iterator<FtpServerInfo> it = ServerStore.getInstance(getActivity()).getFtpServers().iterator();
            while (it.hasNext()) {
                FtpServerInfo ftpinfo = it.next();
                ftpServers.add(ftpinfo);
            }
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        // scanStopped is cleared before the start so the new run does not stop at once.
        if (scanThread == null || (scanThread.getState() == State.TERMINATED)) {
            scanThread = new Thread(new ServerScanTask(this));
            scanStopped = false;
            scanThread.start();
        }
    }

    /**
     * 服务器列表holder
     */
    public final class ServerListAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return serverList.size() + ftpServers.size();
        }

        @Override
        public final Object getItem(int position) {
            // Example: with 3 scanned and 2 saved servers, positions 0 to 2 come from serverList,
            // and 3 and 4 are ftpServers 0 and 1.
            return position < serverList.size() ? serverList.get(position) : ftpServers.get(position - serverList.size());
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row is reused as it is. Each row is one TextView showing the item's
            // toString, such as "[FTP]nas-anonymous" for a saved server.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }
            TextView textView = (TextView) view;
            textView.setText(getItem(position).toString());
            return view;
        }
    }
}

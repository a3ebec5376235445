package com.jaltero.ftp;

/**
 * Looks for FTP servers on the local network, on the scan thread: mDNS discovery starts anew, then
 * the hosts are probed on FTP's port.
 */
final class ServerScanTask implements Runnable {
    final FtpServerListFragment fragment;

    ServerScanTask(FtpServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        new JmdnsCloseTask(fragment).run();
        fragment.startServiceDiscovery();
        fragment.scanLocalNetwork(new int[] { 21 });
    }
}

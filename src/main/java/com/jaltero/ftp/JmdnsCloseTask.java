/*
 * Unregisters the fragment's mDNS listener and closes its JmDNS instance, then clears both fields
 * so a later run does nothing. onDestroy starts it on its own thread.
 */
package com.jaltero.ftp;

import java.io.IOException;

final class JmdnsCloseTask implements Runnable {
    final FtpServerListFragment fragment;

    JmdnsCloseTask(FtpServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.jmdns != null) {
            if (fragment.serviceListener != null) {
                fragment.jmdns.removeServiceListener(fragment.serviceType, fragment.serviceListener);
                fragment.serviceListener = null;
            }
            try {
                fragment.jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fragment.jmdns = null;
        }
    }
}

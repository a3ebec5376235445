/*
 * Checks an HTTPS hostname by handing it to the platform's default HostnameVerifier and returning
 * its verdict; the stored DownloadWorker takes no part in the check.
 */
package com.jaltero.network.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

    final DownloadWorker task;

    AcceptAllHostnameVerifier(DownloadWorker task)
    {
        this.task = task;
    }

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}

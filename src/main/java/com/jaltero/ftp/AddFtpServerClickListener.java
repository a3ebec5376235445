/*
 * Opens the fragment's FTP server dialog with a null original and edit off, which gives an empty
 * form for a new server.
 */
package com.jaltero.ftp;

import android.view.View;

final class AddFtpServerClickListener implements View.OnClickListener {
    final FtpServerListFragment fragment;

    AddFtpServerClickListener(FtpServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.showFtpServerDialog(null, false);
    }
}

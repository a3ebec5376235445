/*
 * Routes the chosen item of the add-server menu: 0 opens the Samba dialog, 1 the WebDAV dialog and
 * 2 the FTP dialog. Any other index opens nothing, and the menu dialog is dismissed in every case.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;

final class ServerOptionsDialogListener implements DialogInterface.OnClickListener
{
  ServerOptionsDialogListener(final AllSharedServerListFragment fragment)
  {
    this.fragment = fragment;
  }

  public final void onClick(final DialogInterface dialog, final int index)
  {
    switch (index) {
      case 0:
        AllSharedServerListFragment.showAddSambaDialog(fragment);
        break;
      case 1:
        AllSharedServerListFragment.showAddWebDavDialog(fragment);
        break;
      case 2:
        AllSharedServerListFragment.showAddFtpDialog(fragment);
    }

    dialog.dismiss();
  }

  final AllSharedServerListFragment fragment;
}

/*
 * Opens a server chosen from a dialog without asking for credentials. FTP servers are handed to
 * the fragment's openFtpServer with the anonymous user and an empty password. A Samba server gets
 * a SambaFileListFragment for its host, which replaces the fragment placeholder and goes on the
 * back stack, so Back returns to the server list.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;

import com.jaltero.goodplayerpro.R;
import com.jaltero.network.SharedServerFileListFragment;
import com.jaltero.samba.SambaFileListFragment;

final class OpenServerBrowserListener implements DialogInterface.OnClickListener
{
  OpenServerBrowserListener(final AllSharedServerListFragment fragment, final ServerInfo server)
  {
    this.fragment = fragment;
    this.server = server;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // FTP's guest is the anonymous user, opened as the activity's current FTP server.
    if (server.getType() == ServerType.FTP_SERVER) {
      // For servers found by mDNS discovery, the path holds the service port as text and is passed
      // as openFtpServer's second argument.
      fragment.openFtpServer(server.getHost(), server.getPath(), "anonymous", "");
      return;
    }
    SharedServerFileListFragment fileList = null;
    if (server.getType() == ServerType.SAMBA_SERVER) {
      fileList = SambaFileListFragment.newInstance(server.getHost());
    }
    // SMB is opened with the host alone.
    FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_placeholder, fileList);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  final AllSharedServerListFragment fragment;
  private final ServerInfo server;
}

package com.jaltero.autonetwork;

import android.content.DialogInterface;

/**
 * Cancels the fragment's currently open dialog, regardless of which dialog button was pressed.
 */
final class CancelDialogListenerD implements DialogInterface.OnClickListener
{
  CancelDialogListenerD(final AllSharedServerListFragment fragment)
  {
    this.fragment = fragment;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.fragment.dialog.cancel();
  }

  final AllSharedServerListFragment fragment;
}

package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.samba.SambaServerInfo;

/**
 * Confirm handler for the SMB server dialog. Only the address is required; the other fields may be
 * empty strings.
 */
final class AddSambaServerDialogListener implements DialogInterface.OnClickListener {
    AddSambaServerDialogListener(final AllSharedServerListFragment fragment,
                                 final EditText addressInput,
                                 final EditText userNameInput,
                                 final EditText passwordInput,
                                 final EditText aliasInput,
                                 final EditText workgroupInput,
                                 final boolean add,
                                 final SambaServerInfo existingServer) {
        this.fragment = fragment;
        this.addressInput = addressInput;
        this.userNameInput = userNameInput;
        this.passwordInput = passwordInput;
        this.aliasInput = aliasInput;
        this.workgroupInput = workgroupInput;
        this.add = add;
        this.existingServer = existingServer;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Null address text aborts. Any other field whose text is null stays null and is stored
        // that way.
        if (this.addressInput.getText() == null) {
            return;
        }
        String str1 = null;
        if (addressInput.getText() != null) {
            str1 = addressInput.getText().toString().trim();
        }
        String str2 = null;
        if (userNameInput.getText() != null) {
            str2 = userNameInput.getText().toString().trim();
        }
        String str3 = null;
        if (this.passwordInput.getText() != null) {
            str3 = passwordInput.getText().toString().trim();
        }
        String str4 = null;
        if (aliasInput.getText() != null) {
            str4 = aliasInput.getText().toString().trim();
        }
        String str5 = null;
        if (workgroupInput.getText() != null) {
            str5 = workgroupInput.getText().toString().trim();
        }
        // An address that is blank after trimming also aborts, with no message.
        if (str1.length() == 0) {
            return;
        }
        SambaServerInfo localSambaServerInfo = new SambaServerInfo();
        localSambaServerInfo.setAddress(str1);
        localSambaServerInfo.setUserName(str2);
        localSambaServerInfo.setPassword(str3);
        localSambaServerInfo.setAlias(str4);
        localSambaServerInfo.setWorkgroup(str5);
        // With the flag set, the existing entry passed in is removed first, so an edit replaces it
        // instead of adding a second.
        if (add) {
            ServerStore.getInstance(this.fragment.getActivity())
                    .removeSambaServer(existingServer);
        }
        ServerStore.getInstance(this.fragment.getActivity())
                    .addSambaServer(localSambaServerInfo);
        // Reload so the list reflects the stored change.
        this.fragment.refreshListView();
    }

    final AllSharedServerListFragment fragment;
    private final EditText addressInput;
    private final EditText userNameInput;
    private final EditText passwordInput;
    private final EditText aliasInput;
    private final EditText workgroupInput;
    private final boolean add;
    private final SambaServerInfo existingServer;
}

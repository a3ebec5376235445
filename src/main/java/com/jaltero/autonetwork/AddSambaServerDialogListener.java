/*
 * Turns the Samba add/edit dialog's inputs into a SambaServerInfo when its button is clicked,
 * stores it through the shared ServerStore and refreshes the fragment's list. Address, user name,
 * password, alias and workgroup are each trimmed. Only the address is required, and a blank one
 * ends the click with nothing saved and no message. When the add flag is set, the existing entry
 * passed in is removed first, so saving an edit swaps the old record for the new one.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.samba.SambaServerInfo;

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

    /**
     * A null address text returns at once, which is why the address is non-null when its length is
     * checked below.
     */
    public final void onClick(DialogInterface dialog, int which) {
        if (this.addressInput.getText() == null) {
            return;
        }
        String address = null;
        if (addressInput.getText() != null) {
            address = addressInput.getText().toString().trim();
        }
        String userName = null;
        if (userNameInput.getText() != null) {
            userName = userNameInput.getText().toString().trim();
        }
        String password = null;
        if (this.passwordInput.getText() != null) {
            password = passwordInput.getText().toString().trim();
        }
        String alias = null;
        if (aliasInput.getText() != null) {
            alias = aliasInput.getText().toString().trim();
        }
        String workgroup = null;
        if (workgroupInput.getText() != null) {
            workgroup = workgroupInput.getText().toString().trim();
        }
        // Example: an address of "   " trims to "" and aborts here, while empty user or workgroup
        // fields are stored as empty strings.
        if (address.length() == 0) {
            return;
        }
        SambaServerInfo serverInfo = new SambaServerInfo();
        serverInfo.setAddress(address);
        serverInfo.setUserName(userName);
        serverInfo.setPassword(password);
        serverInfo.setAlias(alias);
        serverInfo.setWorkgroup(workgroup);
        // Removal comes before the add so the existing record is replaced by the one built above.
        if (add) {
            ServerStore.getInstance(this.fragment.getActivity())
                    .removeSambaServer(existingServer);
        }
        ServerStore.getInstance(this.fragment.getActivity())
                    .addSambaServer(serverInfo);
        // The list is redrawn only after the store has been updated.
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

/*
 * Adds four abstract accessors for connection-related actions and switches them as opposites: when
 * connected, the disconnect and refresh actions are enabled and the connect and system-chooser
 * actions disabled, and the reverse when not connected.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.components.HSAction;

public abstract class ClientServerActionList extends AbstractActionList
{
    public abstract HSAction getConnectAction();
    public abstract HSAction getDisconnectAction();
    public abstract HSAction getRefreshAction();
    public abstract HSAction getSystemChooserAction();

    public void setToolbarConnectionState(boolean connected)
    {
        getDisconnectAction().setEnabled(connected);
        getRefreshAction().setEnabled(connected);
        getConnectAction().setEnabled(!connected);
        getSystemChooserAction().setEnabled(!connected);
    }
}

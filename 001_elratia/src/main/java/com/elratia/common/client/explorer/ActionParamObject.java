/*
 * Carries the context an explorer action works with: a routing identifier, a proxy, the source
 * frame, a location object, the triggering Action and a refresh-children flag. It also lets the
 * action ask the window it came from to refresh. The refresh window is set once at construction
 * and has no setter; every other field is optional and can be changed through setters.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ValidationHelper;

import javax.swing.Action;

public class ActionParamObject
{
    private BasicIdentifier routingID;
    private Proxy proxy;
    private HSJFrame sourceFrame;
    private Object locationObject;
    private RefreshableWindow refreshWindow = null;
    private boolean refreshChildren = false;
    private Action action = null;

    /** Creates a new instance of ActionParamObject */
    public ActionParamObject(RefreshableWindow refreshWindow)
    {
        // Checked for null here, and never reassigned afterwards, so refreshWindow() calls it
        // directly.
        ValidationHelper.checkForNull("Refresh Window", refreshWindow);
        this.refreshWindow = refreshWindow;
    }

    public ActionParamObject(RefreshableWindow refreshWindow, BasicIdentifier currentRoutingID, Proxy proxy, HSJFrame sourceFrame, Object locationObject)
    {
        // Chains to the one-argument constructor so the same window check applies here.
        this(refreshWindow);
        this.routingID = currentRoutingID;
        this.proxy = proxy;
        this.sourceFrame = sourceFrame;
        this.locationObject = locationObject;
    }

    public void setRoutingID(BasicIdentifier currentRoutingID)
    {
        this.routingID = currentRoutingID;
    }

    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    public void setSourceFrame(HSJFrame sourceFrame)
    {
        this.sourceFrame = sourceFrame;
    }

    public void setLocationObject(Object locationObject)
    {
        this.locationObject = locationObject;
    }

    public BasicIdentifier getRoutingID()
    {
        return routingID;
    }

    public Proxy getProxy()
    {
        return proxy;
    }

    public HSJFrame getSourceFrame()
    {
        return sourceFrame;
    }

    public Object getLocationObject()
    {
        return locationObject;
    }

    public void refreshWindow()
    {
        // Passes this object back, so the window sees the current routing ID, refresh-children
        // flag and other fields at the moment of the refresh.
        this.refreshWindow.refreshWindow(this);
    }

    public void setRefreshChildren(boolean refreshChildren)
    {
        this.refreshChildren = refreshChildren;
    }

    public void setAction(Action action)
    {
        this.action = action;
    }

    public boolean getRefreshChildren()
    {
        return refreshChildren;
    }


    public Action getAction()
    {
        return action;
    }
}

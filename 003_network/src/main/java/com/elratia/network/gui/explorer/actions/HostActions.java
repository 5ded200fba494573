package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.dm.HostControlAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.dashboards.DashboardViewer;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.properties.HostPropertiesPanel;
import com.elratia.network.gui.guide.NodeGuide;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.mapcenter.MapCenterMainFrame;
import com.elratia.network.gui.statuscenter.NETStatusCenter;
import com.elratia.network.guias400.HostControlAMAS400Impl;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostActions
{

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostActions.class.getName());
  private static Logger logger = LogManager.getLogger(HostActions.class);

  // Action Types for Controlling Connected Host //
  private static final int ACTION_START = 1;
  private static final String ACTION_TXT_START = rbh.getText("start");
  private static final int ACTION_STOP = 0;
  private static final String ACTION_TXT_STOP = rbh.getText("stop");

  /**
   * Returns the action that shows the properties dialog for the selected host.
   * 
   * @return ExplorerAction
   */
  public HSAction getPropertiesAction()
  {
    final String myID = "properties";

    ExplorerAction action = new ExplorerAction()
    {

      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {

        // The dialog is read-only unless the security helper grants HOSTPROP change rights for
        // this routing ID and the selected node's user.
        boolean readOnly = true;
        String userName = null;
        // The user name can be found only from an explorer frame; other frames pass null to the
        // security check.
        if (apo.getSourceFrame() instanceof NETExplorerFrame)
        {
          userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
        }
        GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
        if (helper.isUserChange(apo.getRoutingID(), userName, "HOSTPROP"))
        {
          readOnly = false;
        }

        // Load the host from the server before showing the dialog
        Host host = null;
        // A failed lookup is logged at debug level only; the dialog still opens with a null host.
        try
        {
          host = NetworkMRHelper.getHostDM(apo.getRoutingID()).get((ProductIID) apo.getRoutingID());
        }
        catch (Exception ex)
        {
          logger.debug("Unable to retrieve Host", ex);
        }

        Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(), new HostPropertiesPanel(apo.getRoutingID(), apo.getSourceFrame()), host,
            readOnly);

        // A non-null result means the dialog saved, so the window is refreshed only then.
        if (returnedObject != null)
          apo.refreshWindow();
      }
    };

    NETActionList.propertiesActionSetup(action, myID, true, true, true);
    action.setSecurityObject("HOSTPROP");
    return action;
  }

  public HSAction getConfigureAction()
  {
    String myID = "configureNode";
    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        // This cast assumes the action is started only from an explorer frame; any other source
        // throws ClassCastException.
        NETExplorerFrame nef = (NETExplorerFrame) apo.getSourceFrame();
        NodeGuide.showNodeGuide(nef, apo.getRoutingID(), nef.getGuiPeer());
        apo.refreshWindow();
      }
    };

    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/node_config.png"));
    action.setServerConnectionRequired(false);
    action.setSecurityObject("NODEPROP");
    action.setRequiredAuthority(-97);

    return action;
  }

  /**
   * Start host action
   * 
   * @return ExplorerAction
   */
  public HSAction getStartAction()
  {
    final String myID = "start";

    ExplorerAction action = new ExplorerAction()
    {

      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        controlAction(apo, ACTION_START);
      }
    };

    NETActionList.startActionSetup(action, myID, true, true, true);
    return action;
  }

  /**
   * Stop host action
   * 
   * @return ExplorerAction
   */
  public HSAction getStopAction()
  {
    final String myID = "stop";

    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        controlAction(apo, ACTION_STOP);
      }
    };

    NETActionList.stopActionSetup(action, myID, true, true, true);
    return action;
  }

  /**
   * Creates and shows a username/password logon dialog given the specified connection info.
   * 
   * @param parent
   *          The parent frame.
   * @param info
   *          The connection info used to prefill the dialog.
   * 
   * @return the logon dialog after it was closed
   */
  private LogonDialog createLogonDialog(Frame parent, ConnectionInfo info)
  {
    // The dialog is shown modally before returning, so the caller reads its result at once.
    LogonDialog ld = new LogonDialog(parent, info.getSystemName(), info.getUserName(), info.getPassword(), null);
    ld.showCentered();
    return ld;
  }

  /**
   * Action to connect to the system currently active.
   * 
   * @return ExplorerAction
   */
  public HSAction getConnectAction()
  {
    final String myID = "connect";

    ExplorerAction action = new ExplorerAction()
    {

      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        ((NETExplorerFrame) apo.getSourceFrame()).connect();
      }
    };
    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/connect_16.png"));
    action.setServerConnectionRequired(false);
    return action;
  }

  /**
   * Action to disconnect the explorer frame from the system.
   * 
   * @return ExplorerAction
   */
  public HSAction getDisconnectAction()
  {
    final String myID = "disconnect";

    ExplorerAction action = new ExplorerAction()
    {

      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        ((NETExplorerFrame) apo.getSourceFrame()).disconnect();
      }
    };
    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/disconnect_16.png"));
    action.setServerConnectionRequired(false);
    return action;
  }

  public HSAction getProductLicenseManagerAction()
  {
    final String myID = "host_prd_licmgr";

    ExplorerAction action = new ExplorerAction()
    {

      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        ((NETExplorerFrame) apo.getSourceFrame()).showHostLicenseManager();
      }
    };

    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/node-prod-lic.png"));
    action.setServerConnectionRequired(false);
    return action;
  }

  public HSAction getViewStatusesAction()
  {
    String myID = "viewstatuses";
    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        ConnectionInfo connectionInfo = null;
        SimplePeer guiPeer = null;
        String xmlFilePath = null;

        if (apo.getSourceFrame() instanceof NETExplorerFrame)
        {
          NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();

          connectionInfo = exFrame.getConnectionInfoForSelectedHost();
          guiPeer = exFrame.getGuiPeer();
        }
        if (apo.getSourceFrame() instanceof MapCenterMainFrame)
        {
          MapCenterMainFrame frame = (MapCenterMainFrame) apo.getSourceFrame();
          xmlFilePath = frame.getXMLFilePath();
        }

        // Only the explorer frame supplies a peer and connection info; from other frames both are
        // passed as null.
        NETStatusCenter.launchForSingleHost(guiPeer, connectionInfo);
      }
    };

    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
    action.setServerConnectionRequired(false);
    action.setSecurityObject("STSPROP");
    return action;
  }

  public HSAction getViewDashboardAction()
  {
    String myID = "viewdashboard";
    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        ConnectionInfo connectionInfo = null;
        SimplePeer guiPeer = null;
        String xmlFilePath = null;

        if (apo.getSourceFrame() instanceof NETExplorerFrame)
        {
          NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();

          connectionInfo = exFrame.getConnectionInfoForSelectedHost();
          guiPeer = exFrame.getGuiPeer();
        }
        if (apo.getSourceFrame() instanceof MapCenterMainFrame)
        {
          MapCenterMainFrame frame = (MapCenterMainFrame) apo.getSourceFrame();
          xmlFilePath = frame.getXMLFilePath();
        }

        // Only the connection info is passed; it is null unless the source is an explorer frame.
        DashboardViewer.launch(connectionInfo);
      }
    };

    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/network-16-dashboard.png"));
    action.setServerConnectionRequired(true);
    action.setSecurityObject("METRICS");
    return action;
  }

  /**
   * This function performs the start or stop action on the host passed in the action parameter obj. If the user name or password of the connection information
   * is missing, a logon dialog is presented to the user to retrieve it; if there is no connection information at all, an error is shown.
   * 
   * @param apo
   *          The action parameter object for this action
   * @param action
   *          This is the action to perform (start/stop)
   * 
   */
  private void controlAction(ActionParamObject apo, int action)
  {
    // Create frame variable
    HSJFrame nef = null;

    // Create variables for the attributes of the host
    ConnectionInfo ci = null;

    // Create the variable for the host
    HostControlAM cna = null;
    boolean cifPwdSetHere = false;

    String ACTION = ACTION_TXT_START;
    // Any value other than ACTION_STOP is treated as a start for the message text, and the same
    // rule picks the command below.
    if (action == ACTION_STOP)
      ACTION = ACTION_TXT_STOP;

    // The user confirms before any connection info is read or any logon prompt appears; declining
    // leaves nothing changed.
    if (!DspMsgPane.showConfirmation(apo.getSourceFrame(), (ACTION + rbh.getMsg("host_question"))))
    {
      return;
    }

    // Verify that the frame is being initialized from the correct frame
    if (apo.getSourceFrame() instanceof HSJFrame)
    {
      // Assign the source frame to the object now that we know it is not null
      nef = apo.getSourceFrame();

      UserIdentity identity = null;

      // Any HSJFrame that is not a NETExplorerFrame is cast to MapCenterMainFrame, so another
      // frame type throws ClassCastException here.
      if (apo.getSourceFrame() instanceof NETExplorerFrame)
      {
        ci = ((NETExplorerFrame) nef).getConnectionInfoForSelectedHost();
      }
      else
      {
        ci = ((MapCenterMainFrame) nef).getSelectedHostConnectionInfo();
      }

      // A null connection info is reported as an error with the system name; nothing is sent to
      // the host.
      if (ci != null)
      {
        // A logon dialog is shown when either the user name or the password is null or empty;
        // cancelling it aborts the whole start/stop without touching the connection info.
        if (ci.getUserName() == null || ci.getUserName().length() == 0 || ci.getPassword() == null || ci.getPassword().length() == 0)
        {
          LogonDialog ld = createLogonDialog(apo.getSourceFrame(), ci);

          if (!ld.isOkButtonPressed())
            return;

          // Records whether the password typed here differs from the stored one, ignoring case, so
          // that every failure path below can blank it again instead of leaving a rejected
          // password in the shared connection info.
          cifPwdSetHere = !(new String(ld.getPassword())).equalsIgnoreCase(ci.getPassword());
          // The dialog values overwrite the connection info in place, so later actions on the same
          // host reuse them.
          ci.setUserName(ld.getUserName());
          ci.setPassword(new String(ld.getPassword()));
        }

        try
        {
          // Use the field in the connection info settings to retrieve the host
          cna = null;
          try
          {
            // A LoginException from this call is handled on its own with a login error dialog and
            // an early return; any other failure falls through to the outer catch below.
            cna = HostControlAMAS400Impl.getHostControlAMAS400Manager("RBTNETLIB", ci.getSystemName(), ci.getUserName(),
                ci.getPassword(), ci.getUseSecure()); // should throw LoginException if username or password is no good
          }
          catch (LoginException ex)
          {
            ThrowableDialog.showThrowable(apo.getSourceFrame(), rbh.getStdMsg("error2"), ex.getMessage(), ex);

            // Only a password entered in this call is cleared; one that was already stored is left
            // alone.
            if (cifPwdSetHere)
              ci.setPassword("");

            return;
          }

          // An authority refusal is reported as a security message rather than an error dialog,
          // and it does not reach the outer catch.
          try
          {
            // Send the appropriate command to the host
            if (action == ACTION_START)
              cna.startHost();
            else
              cna.stopHost();
          }
          catch (NotAuthorizedException ex)
          {
            DspMsgPane.showSecurity(apo.getSourceFrame(), ex.getMessage());

            if (cifPwdSetHere)
              ci.setPassword("");
          }
        }
        catch (Exception ex)
        {
          ThrowableDialog.showThrowable(apo.getSourceFrame(), (rbh.getText("the_space") + ACTION + rbh.getText("host_action_failed")), ex);

          if (cifPwdSetHere)
            ci.setPassword("");
        }
      }
      else
      {
        // Report the missing connection information for the selected system
        String sysName = "";
        // The alias name is used when present and the plain name when the alias is empty; with no
        // proxy the message ends without a name.
        if (apo.getProxy() != null)
        {
          sysName = apo.getProxy().getAliasName();

          if (sysName.isEmpty())
            sysName = apo.getProxy().getName();
        }
        JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getText("the_connection_information") + sysName, rbh.getStdMsg("error2"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    else
    {
      // Only HSJFrame sources are accepted, and this check comes after the confirmation dialog has
      // already been answered.
      throw new IllegalArgumentException("Action was called from an unsupported source. \n" + "This method was intended to be launched from an \n"
          + "HSJFrame only.");
    }
  }

  /**
   * Creates a username/password logon dialog.
   * 
   * @param aef
   *          The parent frame.
   * @param username
   *          The username for the host connection.
   * @param systemName
   *          The host connection description.
   * 
   * @return the logon dialog, not yet shown
   */
  private LogonDialog createLogonDialog(HSJFrame aef, String username, String systemName)
  {
    // Unlike the other overload, this one does not show the dialog.
    return new LogonDialog(aef, systemName, username);
  }

}

/*
 * Builds the explorer actions for node groups, whose business object is a DistributionList:
 * properties, status view, delete and create. Each getter wraps its work in an anonymous
 * ExplorerAction whose runAction runs when the user triggers it. The getter then configures that
 * action through the matching NETActionList setup helper and a security object. Messages come from
 * the class's resource bundle handler, and data changes go through the distribution list data
 * manager found by routing ID.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.properties.NodeGroupPropertiesPanel;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.statuscenter.NETStatusCenter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeGroupActions
{

  private static Logger logger = LogManager.getLogger(NodeGroupActions.class);
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeGroupActions.class.getName());

  /**
   * The dialog opens read-only unless GuiSecurityHelper grants change rights on DSTLSTPROP for
   * this routing ID. The user name is only looked up when the source is a NETExplorerFrame; from
   * any other frame, null is passed to that check.
   */
  public HSAction getPropertiesAction()
  {
    final String myID = "properties";

    ExplorerAction action = new ExplorerAction()
    {

      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {

        boolean readOnly = true;
        String userName = null;
        if (apo.getSourceFrame() instanceof NETExplorerFrame)
        {
          userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
        }
        GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
        if (helper.isUserChange(apo.getRoutingID(), userName, "DSTLSTPROP"))
        {
          readOnly = false;
        }

        // The selected proxy itself is loaded into the panel, so no server fetch happens before
        // the dialog opens; a non-null result from the dialog triggers a window refresh.
        Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(), new NodeGroupPropertiesPanel(apo.getRoutingID()), apo.getProxy(), readOnly);

        if (returnedObject != null)
          apo.refreshWindow();
      }
    };

    NETActionList.propertiesActionSetup(action, myID, true, true, true);
    action.setSecurityObject("DSTLSTPROP");
    return action;
  }

  /**
   * Opens the status center limited to the selected group's nodes. Connection info and peer stay
   * null unless the action comes from a NETExplorerFrame.
   */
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
          xmlFilePath = exFrame.getXMLFilePath();
        }

        // Assumes the selected proxy is a DistributionList; any other proxy type fails here with a
        // ClassCastException.
        DistributionList distributionList = (DistributionList) apo.getProxy();

        DataFilter df = new DataFilter();
        df.setDataFilterName(rbh.getStdMsg("limit_to", "Node Group", distributionList.getName()));
        // OR joins the criteria, so a status row passes if its node ID equals any one group
        // member; for node IDs {4, 9} two criteria are added, matching "4" or "9".
        df.setConjunction(DataFilter.CONJUNCTION_OR);

        if (distributionList.getNodeIDs().length > 0)
        {
          for (int i = 0; i < distributionList.getNodeIDs().length; i++)
            df.addCriteria(new FilterCriteria("getNodeProductIID", String.valueOf(distributionList.getNodeIDs()[i]), 0));
        }
        else
        {
          // No nodes in the group: use an ID that matches nothing
          df.addCriteria(new FilterCriteria("getNodeProductIID", "-999", 0));
        }

        // The filter goes with the launch, so the status center opens already narrowed to this
        // group.
        NETStatusCenter.launchForSingleHost(guiPeer, connectionInfo, df);

      }
    };

    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
    action.setServerConnectionRequired(false);
    action.setSecurityObject("STSPROP");
    return action;
  }

  /**
   * Overrides the array form of runAction because multiple row selection is enabled below, so one
   * call receives every selected group.
   */
  public HSAction getDeleteAction()
  {
    String myID = "delete";

    ExplorerAction action = new ExplorerAction()
    {
      public void runAction(ActionEvent e, ActionParamObject[] apos)
      {
        // Every dialog uses the first row's frame; this relies on at least one row being selected.
        final HSJFrame sourceFrame = apos[0].getSourceFrame();

        String confirm_delete_message = rbh.getMsg("confirm_delete_distribution_lists");
        // A single selection names the group in the confirmation; two or more use the generic
        // plural message.
        if (apos.length == 1)
        {
          confirm_delete_message = rbh.getMsg("confirm_delete_distribution_list", apos[0].getProxy().getName());
        }

        if (DspMsgPane.showConfirmation(sourceFrame, confirm_delete_message))
        {
          DistributionList distributionList = null;

          List<Throwable> throwableList = new ArrayList<Throwable>();
          StringBuffer distributionListBuffer = new StringBuffer();

          // Each group is deleted on its own. A failure is logged, its name recorded and its
          // exception kept, and the loop carries on with the rest.
          for (int i = 0; i < apos.length; i++)
          {
            distributionList = (DistributionList) apos[i].getProxy();
            try
            {
              NetworkMRHelper.getDistributionListDM(apos[i].getRoutingID()).delete(distributionList);
            }
            catch (Exception ex)
            {
              logger.error("Data error deleting Node Group.", ex);
              distributionListBuffer.append('\n');
              distributionListBuffer.append(distributionList.getName());
              throwableList.add(ex);
            }
          }

          // After the loop, one warning dialog shows all failures together, with each failed group
          // name on its own line.
          if (!throwableList.isEmpty())
          {
            ThrowableDialog.showWarningThrowables(sourceFrame, rbh.getMsg("delete_distribution_lists_error") + distributionListBuffer.toString(),
                throwableList.toArray(new Throwable[throwableList.size()]));
          }

          // Refreshes even after partial failure so that the groups that were removed disappear;
          // only the first row's window is refreshed.
          apos[0].refreshWindow();
        }
      }
    };
    NETActionList.deleteActionSetup(action, myID, true, true, true);
    action.setSecurityObject("DSTLSTPROP");
    action.setRequiredAuthority(-97);

    action.setAllowsMultipleRowSelection(true);

    return action;
  }

  /**
   * Opens the properties panel in edit mode on a new, empty DistributionList; a non-null result
   * triggers a refresh so the new group shows up.
   */
  public HSAction getNewAction()
  {
    String myID = "newdistributionlist";

    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {

        Object returnedObject = PropertiesDialog.editShowAndSave(apo.getSourceFrame(), new NodeGroupPropertiesPanel(apo.getRoutingID()), new DistributionList());

        if (returnedObject != null)
          apo.refreshWindow();
      }
    };
    NETActionList.newActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/document_new.png"));
    action.setSecurityObject("DSTLSTPROP");
    action.setRequiredAuthority(-97);

    return action;
  }

}

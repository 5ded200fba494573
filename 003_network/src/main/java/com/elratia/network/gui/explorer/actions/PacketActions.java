/*
 * Creates the explorer actions for packets. Each is an ExplorerAction whose runAction does the
 * work and whose setup sets its icon and security object, and for the actions that change packets
 * a required authority and multi-row selection. Those change actions loop over the selected rows
 * and call the PacketAM for each row's routing ID. A refusal, found by a check or by a
 * PacketActionException reason, is shown as a warning; other failures are logged and shown
 * together in one ThrowableDialog; the window is then refreshed. Reverse and resend share
 * reverseOrResend, which builds its message keys from the verb. The history actions open
 * PacketDistributionHistoryFrame with a filter on one packet, or with none.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketActionException;
import com.elratia.common.core.util.NowTimestamp;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.PacketChangeInstallDateTimeDialog;
import com.elratia.network.gui.explorer.properties.PacketDistributionHistoryFrame;
import com.elratia.network.gui.explorer.properties.PacketPropertiesPanel;
import com.elratia.network.gui.images.NETImages;

import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The actions on packets in the explorer: properties, install now, change install date/time,
 * delete, reverse, distribution history (of one packet or all), purge history and resend. The
 * work is done by the host's PacketAM; a refusal (PacketActionException) is told by its reason.
 */
public class PacketActions
{

  private static Logger logger = LogManager.getLogger(PacketActions.class);
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketActions.class.getName());

  /**
   * A confirmation naming the packet for one selected row, the plural message for several.
   */
  private static boolean confirm(ActionParamObject[] apos, String singleKey, String pluralKey)
  {
    // For one row the message names that packet; for several rows the plural key takes no
    // argument. apos must hold at least one row, since its first row supplies the frame.
    String message = (apos.length == 1) ? rbh.getMsg(singleKey, apos[0].getProxy().getName()) : rbh.getMsg(pluralKey);
    return DspMsgPane.showConfirmation(apos[0].getSourceFrame(), message);
  }

  private static void showRefusal(HSJFrame frame, String message, String titleKey)
  {
    // The message is already built by the caller; only the title comes from a key.
    JOptionPane.showMessageDialog(frame, message, rbh.getText(titleKey), JOptionPane.WARNING_MESSAGE);
  }

  /**
   * The setup of an action on one or more selected packets that changes them on the host.
   */
  private static HSAction multiRowActionSetup(ExplorerAction action, String myID, String icon)
  {
    // Every change action shares this security object and required authority; the view actions set
    // only the security object.
    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage(icon));
    action.setServerConnectionRequired(true);
    action.setSecurityObject("PKTPROP");
    action.setRequiredAuthority(-97);
    action.setAllowsMultipleRowSelection(true);
    return action;
  }

  /**
   * Returns null when the action did not come from a NETExplorerFrame, and the history frame
   * receives that null.
   */
  private static ConnectionInfo getConnectionInfo(ActionParamObject apo)
  {
    if (apo.getSourceFrame() instanceof NETExplorerFrame)
    {
      return ((NETExplorerFrame) apo.getSourceFrame()).getConnectionInfoForSelectedHost();
    }
    return null;
  }

  public HSAction getPropertiesAction()
  {
    final String myID = "properties";

    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        // The dialog opens read-only unless GuiSecurityHelper grants change on PKTPROP for the
        // row's routing ID and the selected node's user name; userName stays null outside a
        // NETExplorerFrame.
        boolean readOnly = true;
        String userName = null;
        if (apo.getSourceFrame() instanceof NETExplorerFrame)
        {
          userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
        }
        if (GuiSecurityHelper.getInstance().isUserChange(apo.getRoutingID(), userName, "PKTPROP"))
        {
          readOnly = false;
        }

        Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(), new PacketPropertiesPanel(apo.getRoutingID()), apo.getProxy(), readOnly);

        // The window is refreshed only when the dialog returns an object.
        if (returnedObject != null)
          apo.refreshWindow();
      }
    };

    NETActionList.propertiesActionSetup(action, myID, true, true, true);
    action.setSecurityObject("PKTPROP");
    return action;
  }

  /**
   * Sets the install date/time of each selected packet to now. Packets whose distributions are
   * all processed are named in one message and left alone.
   */
  public HSAction getInstallNowAction()
  {
    String myID = "installnow";

    ExplorerAction action = new ExplorerAction()
    {
      public void runAction(ActionEvent e, ActionParamObject[] apos)
      {
        // Messages for every row are shown over the frame of the first row.
        final HSJFrame sourceFrame = apos[0].getSourceFrame();

        if (!confirm(apos, "confirm_install_packet", "confirm_install_packets"))
          return;

        // One timestamp for all selected packets, so they all get the same install time.
        Timestamp now = new NowTimestamp();
        List<Throwable> throwableList = new ArrayList<Throwable>();
        StringBuffer failedBuffer = new StringBuffer();
        StringBuffer refusedBuffer = new StringBuffer();

        for (int i = 0; i < apos.length; i++)
        {
          Packet packet = (Packet) (Object) apos[i].getProxy();
          try
          {
            // A refused packet is skipped without raising an error; its name is collected for the
            // single warning below.
            if (!NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).isCanChangeInstallDateTime(packet))
            {
              refusedBuffer.append('\n').append(packet.getName());
              continue;
            }
            NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).changeInstallDateTime(packet, now, CurrentUser.getInstance().getIdentity());
          }
          catch (Exception ex)
          {
            logger.error("Error installing packet now.", ex);
            // Each failed name goes on its own line after the error message, and its exception is
            // kept for the dialog.
            failedBuffer.append('\n').append(packet.getName());
            throwableList.add(ex);
          }
        }

        if (refusedBuffer.length() > 0)
        {
          // The refused names follow the message, one per line.
          showRefusal(sourceFrame, rbh.getMsg("cannot_change_install_time_packets") + refusedBuffer, "cannot_change_install_time_packet");
        }
        if (!throwableList.isEmpty())
        {
          ThrowableDialog.showWarningThrowables(sourceFrame, rbh.getMsg("install_packet_errors") + failedBuffer,
              throwableList.toArray(new Throwable[throwableList.size()]));
        }
        // The window is refreshed even when some packets failed.
        apos[0].refreshWindow();
      }
    };
    return multiRowActionSetup(action, myID, NETImages.PACKET_INSTALL_NOW_ACTION_16);
  }

  public HSAction getChangeInstallTimeAction()
  {
    String myID = "installdatetime";

    ExplorerAction action = new ExplorerAction()
    {
      public void runAction(ActionEvent e, ActionParamObject[] apos)
      {
        if (!confirm(apos, "confirm_change_datetime_packet", "confirm_change_datetime_packets"))
          return;

        // The dialog receives all selected rows and makes the change itself; this action only
        // confirms and opens it.
        PacketChangeInstallDateTimeDialog dialog = new PacketChangeInstallDateTimeDialog(apos[0].getSourceFrame(), apos);
        dialog.setLocationRelativeTo(apos[0].getSourceFrame());
        dialog.setVisible(true);
      }
    };
    return multiRowActionSetup(action, myID, NETImages.PACKET_CHANGE_DATE_TIME_ACTION_16);
  }

  public HSAction getDeleteAction()
  {
    String myID = "delete";

    ExplorerAction action = new ExplorerAction()
    {
      public void runAction(ActionEvent e, ActionParamObject[] apos)
      {
        final HSJFrame sourceFrame = apos[0].getSourceFrame();

        if (!confirm(apos, "confirm_delete_packet", "confirm_delete_packets"))
          return;

        List<Throwable> throwableList = new ArrayList<Throwable>();
        StringBuffer failedBuffer = new StringBuffer();

        for (int i = 0; i < apos.length; i++)
        {
          Packet packet = (Packet) (Object) apos[i].getProxy();
          try
          {
            NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).delete(packet);
          }
          catch (PacketActionException ex)
          {
            // Only a processed-distribution refusal gets its own warning, shown at once for each
            // such packet inside the loop; every other reason is treated as a failure.
            if (ex.getReason() == PacketActionException.REASON_PROCESSED_DISTRIBUTION)
            {
              showRefusal(sourceFrame, rbh.getMsg("cannot_delete_packet", packet.getName()), "cannot_delete_packet");
            }
            else
            {
              failedBuffer.append('\n').append(packet.getName());
              throwableList.add(ex);
            }
          }
          catch (Exception ex)
          {
            logger.error("Error deleting packet.", ex);
            failedBuffer.append('\n').append(packet.getName());
            throwableList.add(ex);
          }
        }

        if (!throwableList.isEmpty())
        {
          // With one row the message names that packet and omits the list; with several, the
          // plural message is followed by the failed names.
          String message = (apos.length == 1) ? rbh.getMsg("delete_packet_error", apos[0].getProxy().getName()) : rbh.getMsg("delete_packets_error") + failedBuffer;
          ThrowableDialog.showWarningThrowables(sourceFrame, message, throwableList.toArray(new Throwable[throwableList.size()]));
        }
        apos[0].refreshWindow();
      }
    };
    // Set up through deleteActionSetup but with the same security object, authority and multi-row
    // selection as multiRowActionSetup.
    NETActionList.deleteActionSetup(action, myID, true, true, true);
    action.setSecurityObject("PKTPROP");
    action.setRequiredAuthority(-97);
    action.setAllowsMultipleRowSelection(true);
    return action;
  }

  /**
   * The message for a refused reverse, by the reason the host gave.
   */
  private static String getReverseRefusal(PacketActionException ex, String packetName)
  {
    // A reason not listed falls through to the general refusal message.
    switch (ex.getReason())
    {
      case PacketActionException.REASON_LEGACY_PACKET:
        return rbh.getMsg("cannot_reverse_packet_legacy_from_gui", packetName);
      case PacketActionException.REASON_PENDING_DISTRIBUTIONS:
        return rbh.getMsg("cannot_reverse_packet_pending_distributions", packetName);
      case PacketActionException.REASON_NO_DISTRIBUTIONS:
        return rbh.getMsg("cannot_reverse_packet_no_distributions", packetName);
      case PacketActionException.REASON_NO_BEFORE_IMAGE:
        return rbh.getMsg("cannot_reverse_packet_created_objects", packetName);
      case PacketActionException.REASON_NODE_NOT_CONNECTED:
        return rbh.getMsg("cannot_reverse_packet_node_not_connected", packetName);
      default:
        return rbh.getMsg("cannot_reverse_packet", packetName);
    }
  }

  public HSAction getReverseAction()
  {
    String myID = "reverse";

    ExplorerAction action = new ExplorerAction()
    {
      public void runAction(ActionEvent e, ActionParamObject[] apos)
      {
        // true selects the reverse path.
        reverseOrResend(apos, true);
      }
    };
    return multiRowActionSetup(action, myID, NETImages.PACKET_REVERSE_ACTION_16);
  }

  /**
   * The distribution history of the selected packet, through a filter on its object ID.
   */
  public HSAction getViewHistoryAction()
  {
    String myID = "history";

    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        Packet packet = (Packet) (Object) apo.getProxy();

        // With a single criterion the OR conjunction matches on the packet's object ID alone,
        // passed as a string.
        DataFilter df = new DataFilter();
        df.setDataFilterName(rbh.getText("limited_to_packet") + packet.getName());
        df.setConjunction(DataFilter.CONJUNCTION_OR);
        df.addCriteria(new FilterCriteria("getPacketOID", String.valueOf(packet.getOID()), 0));

        PacketDistributionHistoryFrame.showDialog(apo.getSourceFrame(), apo.getRoutingID(), df, getConnectionInfo(apo));
      }
    };
    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage(NETImages.PACKET_DISTRIBUTION_HISTORY_ACTION_16));
    action.setServerConnectionRequired(true);
    action.setSecurityObject("PKTPROP");
    return action;
  }

  /**
   * The distribution history of every packet of the host.
   */
  public HSAction getViewHistoryAllAction()
  {
    String myID = "historyall";

    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        // Passing no filter lists the history of every packet of the host.
        PacketDistributionHistoryFrame.showDialog(apo.getSourceFrame(), apo.getRoutingID(), null, getConnectionInfo(apo));
      }
    };
    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage(NETImages.PACKET_DISTRIBUTION_HISTORY_ACTION_16));
    action.setServerConnectionRequired(true);
    action.setSecurityObject("PKTPROP");
    return action;
  }

  public HSAction getPurgeHistoryAction()
  {
    String myID = "purgehistory";

    ExplorerAction action = new ExplorerAction()
    {
      @Override
      public void runAction(ActionEvent e, ActionParamObject apo)
      {
        final HSJFrame sourceFrame = apo.getSourceFrame();
        Packet packet = (Packet) (Object) apo.getProxy();

        // A yes/no dialog on the one selected packet; any answer but yes, including closing it,
        // cancels.
        int answer = JOptionPane.showConfirmDialog(sourceFrame, rbh.getMsg("confirm_purge_packet", packet.getName()), rbh.getText("confirm_purge_packet"),
            JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION)
          return;

        try
        {
          NetworkMRHelper.getPacketAM(apo.getRoutingID()).purgeHistory(packet);
        }
        catch (PacketActionException ex)
        {
          // Only pending distributions count as a refusal; any other reason is shown as an error.
          if (ex.getReason() == PacketActionException.REASON_PENDING_DISTRIBUTIONS)
          {
            showRefusal(sourceFrame, rbh.getMsg("cannot_purge_history_packet", packet.getName()), "cannot_purge_history_packet");
          }
          else
          {
            ThrowableDialog.showThrowable(sourceFrame, rbh.getMsg("purge_packet_error", packet.getName()), ex);
          }
        }
        catch (Exception ex)
        {
          logger.error("Error purging packet history.", ex);
          ThrowableDialog.showThrowable(sourceFrame, rbh.getMsg("purge_packet_error", packet.getName()), ex);
        }
        // Refreshed whether or not the purge succeeded.
        apo.refreshWindow();
      }
    };
    NETActionList.standardActionSetup(action, myID, true, true, true);
    action.setSmallIcon(NETImages.getImage(NETImages.PACKET_PURGE_HISTORY_ACTION_16));
    action.setServerConnectionRequired(true);
    action.setSecurityObject("PKTPROP");
    action.setRequiredAuthority(-97);
    return action;
  }

  /**
   * The message for a refused resend, by the reason the host gave.
   */
  private static String getResendRefusal(PacketActionException ex, String packetName)
  {
    switch (ex.getReason())
    {
      case PacketActionException.REASON_LEGACY_PACKET:
        // Unlike the reverse case, this legacy message takes no packet name.
        return rbh.getMsg("cannot_resend_packet_legacy_from_gui");
      case PacketActionException.REASON_NO_DISTRIBUTIONS:
        return rbh.getMsg("cannot_resend_packet_no_distributions", packetName);
      default:
        return rbh.getMsg("cannot_resend_packet", packetName);
    }
  }

  /**
   * Reverses (or resends) each selected packet after the host's validation. Refusals are told
   * together by their reason, failures in one warning.
   */
  private static void reverseOrResend(ActionParamObject[] apos, boolean reverse)
  {
    final HSJFrame sourceFrame = apos[0].getSourceFrame();
    String verb = reverse ? "reverse" : "resend";

    if (!confirm(apos, "confirm_" + verb + "_packet", "confirm_" + verb + "_packets"))
      return;

    List<Throwable> throwableList = new ArrayList<Throwable>();
    StringBuffer failedBuffer = new StringBuffer();
    StringBuffer refusedBuffer = new StringBuffer();

    for (int i = 0; i < apos.length; i++)
    {
      Packet packet = (Packet) (Object) apos[i].getProxy();
      try
      {
        if (reverse)
        {
          // Validation comes first, so a refusal stops that packet before reverse is called; the
          // loop then goes on with the next row.
          NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).validateForReverse(packet);
          NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).reverse(packet, CurrentUser.getInstance().getIdentity());
        }
        else
        {
          NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).validateForResend(packet);
          NetworkMRHelper.getPacketAM(apos[i].getRoutingID()).resend(packet, CurrentUser.getInstance().getIdentity());
        }
      }
      catch (PacketActionException ex)
      {
        // Each refused packet adds its reason-specific message on its own line.
        refusedBuffer.append('\n').append(reverse ? getReverseRefusal(ex, packet.getName()) : getResendRefusal(ex, packet.getName()));
      }
      catch (Exception ex)
      {
        logger.error(reverse ? "Error reversing packet." : "Error resending packet.", ex);
        failedBuffer.append('\n').append(packet.getName());
        throwableList.add(ex);
      }
    }

    if (refusedBuffer.length() > 0)
    {
      // substring(1) drops the newline that precedes the first message, so "\nA\nB" is shown as
      // "A\nB".
      showRefusal(sourceFrame, refusedBuffer.substring(1), "cannot_" + verb + "_packet");
    }
    if (!throwableList.isEmpty())
    {
      // Keys are built from the verb, for example "reverse_packet_error" for one row and
      // "resend_packets_error" for several.
      String message = (apos.length == 1) ? rbh.getMsg(verb + "_packet_error", apos[0].getProxy().getName()) : rbh.getMsg(verb + "_packets_error") + failedBuffer;
      ThrowableDialog.showWarningThrowables(sourceFrame, message, throwableList.toArray(new Throwable[throwableList.size()]));
    }
    apos[0].refreshWindow();
  }

  public HSAction getReSendAction()
  {
    String myID = "resend";

    ExplorerAction action = new ExplorerAction()
    {
      public void runAction(ActionEvent e, ActionParamObject[] apos)
      {
        // false selects the resend path.
        reverseOrResend(apos, false);
      }
    };
    return multiRowActionSetup(action, myID, NETImages.PACKET_RESEND_ACTION_16);
  }

}

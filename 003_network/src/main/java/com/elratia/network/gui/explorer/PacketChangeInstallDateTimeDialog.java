/*
 * A modal dialog that sets a new install date and time for each packet behind the given action
 * objects, either the current moment or a later date and time the user picks. The OK handler
 * checks the entered date and time against the current time. Only a valid choice is passed to
 * okButton_actionPerformed. That method hands a task to suspendAndRun. The task asks each packet's
 * manager, looked up by routing ID, whether the change is allowed, applies it, and collects every
 * failure into one warning dialog. The dialog is then hidden and the first action object's window
 * is refreshed.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.components.timespinner.TimeSpinner;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.util.NowTimestamp;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketChangeInstallDateTimeDialog extends HSJDialog {

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketChangeInstallDateTimeDialog.class.getName());

   private static Logger logger = LogManager.getLogger(PacketChangeInstallDateTimeDialog.class);

   private TitledBorder border;
   private ButtonGroup buttonGroup = new ButtonGroup();

   private JRadioButton installNowRadio = new JRadioButton();
   private JRadioButton installLaterRadio = new JRadioButton();

   private DatePicker installDatePicker = new DatePicker();
   private TimeSpinner installTimeSpinner = new TimeSpinner();

   private JPanel whenPanel = new JPanel();
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private JPanel okCancelPanel = new JPanel();
   private FlowLayout flowLayout1 = new FlowLayout();
   private JButton okButton = new JButton();
   private JButton cancelButton = new JButton();

   /**
    * Each element's proxy is cast to Packet, and its routing ID selects the manager used for that
    * packet; after the changes, only element 0's window is refreshed.
    */
   private ActionParamObject[] apos;

   /**
    * Creates the modal dialog for the given packets.
    */
   public PacketChangeInstallDateTimeDialog(Frame parentFrame, ActionParamObject[] apos) {
      super(parentFrame, true);
      this.apos = apos;
      // A failure while building the components is only logged at debug level and not rethrown, so
      // the constructor still returns.
      try {
         jbInit();
      } catch (Exception e) {
         logger.debug("Error creating dialog.", e);
      }
   }

   /**
    * Initialize.
    */
   private void jbInit() {
      setTitle(rbh.getText("schedule"));
      okButton.setText(rbh.getText("ok"));
      cancelButton.setText(rbh.getText("cancel"));
      installNowRadio.setText(rbh.getText("install_now"));
      installLaterRadio.setText(rbh.getText("install_later"));

      buttonGroup.add(installNowRadio);
      buttonGroup.add(installLaterRadio);
      // Now starts selected. Because both radios share the ButtonGroup, selecting either one
      // changes the later radio's state, so one listener on that radio sees every switch.
      installNowRadio.setSelected(true);
      installLaterRadio.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            setupButtonStatus();
         }

      });

      // Minimum, preferred and maximum are pinned to the same 74x26 so the layout neither
      // stretches nor shrinks the time and date controls.
      installTimeSpinner.setPreferredSize(new Dimension(74, 26));
      installTimeSpinner.setMinimumSize(new Dimension(74, 26));
      installTimeSpinner.setMaximumSize(new Dimension(74, 26));
      installDatePicker.setPreferredSize(new Dimension(74, 26));
      installDatePicker.setMinimumSize(new Dimension(74, 26));
      installDatePicker.setMaximumSize(new Dimension(74, 26));

      // The listener fires only on later changes, so this call is needed to start the date and
      // time controls disabled to match the preselected Now radio.
      setupButtonStatus();

      whenPanel.setLayout(new GridBagLayout());
      whenPanel.setBorder(border);
      whenPanel.add(installNowRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      whenPanel.add(installLaterRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      whenPanel.add(installTimeSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      whenPanel.add(installDatePicker, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

      this.setResizable(false);
      this.getContentPane().setLayout(gridBagLayout1);
      okCancelPanel.setLayout(flowLayout1);
      flowLayout1.setAlignment(FlowLayout.RIGHT);
      flowLayout1.setHgap(6);
      flowLayout1.setVgap(6);

      okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {

            // The current time is read once per click and serves both as the result when Now is
            // chosen and as the lower bound for a later time.
            NowTimestamp nowTimestamp = new NowTimestamp();

            Timestamp timeStamp = nowTimestamp;
            Timestamp enteredTimeStamp = null;

            boolean validTime = true;
            if (installLaterRadio.isSelected()) {
               try {
                  // Any exception from reading the picker and spinner leaves enteredTimeStamp
                  // null, so the catch below reports it as "timestamp_not_valid".
                  long longDateTime = installDatePicker.getDateAndTime(installTimeSpinner).getTime();

                  enteredTimeStamp = new Timestamp(longDateTime);
                  // For example, at 10:00 an entry of 09:59 the same day throws here;
                  // enteredTimeStamp is already set, so the catch shows "timestamp_before_current"
                  // instead.
                  if (enteredTimeStamp.getTime() < nowTimestamp.getTime()) {
                     validTime = false;
                     throw new Exception(rbh.getMsg("timestamp_before_current"));
                  }

                  timeStamp = enteredTimeStamp;
               } catch (Exception e1) {
                  validTime = false;
                  if (enteredTimeStamp != null && enteredTimeStamp.getTime() < nowTimestamp.getTime()) {
                     ThrowableDialog.showThrowable(PacketChangeInstallDateTimeDialog.this.getOwner(), rbh.getMsg("timestamp_before_current"), e1);
                  } else {
                     ThrowableDialog.showThrowable(PacketChangeInstallDateTimeDialog.this.getOwner(), rbh.getMsg("timestamp_not_valid"), e1);
                  }
               }
            }
            // On any error the dialog stays open so the user can correct the entry; nothing is
            // changed.
            if (validTime) {
               okButton_actionPerformed(timeStamp);
            }
         }
      });

      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            cancelButton_actionPerformed(e);
         }
      });

      this.setDefaultButton(okButton);
      this.setCancelButton(cancelButton);

      okCancelPanel.add(okButton);
      okCancelPanel.add(cancelButton);

      this.getContentPane().add(whenPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 0));
      this.getContentPane().add(okCancelPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

   }

   /**
    * Enables the date and time controls only while the later radio is selected.
    */
   private void setupButtonStatus() {
      boolean selected = installLaterRadio.isSelected();
      installTimeSpinner.setEnabled(selected);
      installDatePicker.setEnabled(selected);
   }

   /**
    * Close the dialog when the cancel button is pressed.
    * @param e The action event.
    */
   void cancelButton_actionPerformed(ActionEvent e) {
      // Closes without touching any packet.
      this.hide();
   }

   /**
    * Attempts to change the install date and time of the selected packets.
    * @param timeStamp The new install date and time.
    */
   void okButton_actionPerformed(Timestamp timeStamp) {
      // A final copy so the anonymous task below can capture it.
      final Timestamp ts = timeStamp;

      suspendAndRun(new SwingWorkerTarget() {
         public void construct() {
            List<Throwable> throwableList = new ArrayList<>();
            StringBuffer packetBuffer = new StringBuffer();
            Packet packet = null;
            // A failure on one packet does not stop the loop; every packet is tried and each
            // failure is recorded.
            for (int i = 0; i < PacketChangeInstallDateTimeDialog.this.apos.length; i++) {
               packet = (Packet)PacketChangeInstallDateTimeDialog.this.apos[i].getProxy();
               try {
                  // The permission check comes first. A refusal is thrown as an exception naming
                  // the packet, so it is collected the same way as a failure of the change itself.
                  if (!NetworkMRHelper.getPacketAM(PacketChangeInstallDateTimeDialog.this.apos[i].getRoutingID()).isCanChangeInstallDateTime(packet)) {
                     throw new Exception(PacketChangeInstallDateTimeDialog.rbh.getMsg("cannot_change_install_time_packet", packet.getName()));
                  }
                  NetworkMRHelper.getPacketAM(PacketChangeInstallDateTimeDialog.this.apos[i].getRoutingID()).changeInstallDateTime(packet, ts, CurrentUser.getInstance().getIdentity());
               } catch (Exception e1) {
                  // Each failing packet name goes on its own line after the header message. For
                  // example, failures on A and B give "<install_packet_errors>\nA\nB" with two
                  // throwables in the same order.
                  packetBuffer.append('\n');
                  packetBuffer.append(packet.getName());
                  throwableList.add(e1);
               }
            }

            // The warning appears only if at least one packet failed.
            if (!throwableList.isEmpty()) {
               ThrowableDialog.showWarningThrowables(PacketChangeInstallDateTimeDialog.this.getOwner(), PacketChangeInstallDateTimeDialog.rbh.getMsg("install_packet_errors") + packetBuffer.toString(),
                     throwableList.toArray(new Throwable[throwableList.size()]));
            }

            // Runs whether or not any packet failed, so the window shows whatever changes did
            // succeed.
            PacketChangeInstallDateTimeDialog.this.hide();
            PacketChangeInstallDateTimeDialog.this.apos[0].refreshWindow();
         }
      });
   }

}

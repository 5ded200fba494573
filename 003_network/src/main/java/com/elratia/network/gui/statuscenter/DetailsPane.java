/*
 * Shows the fields of one network Status record as label/value rows inside a vertically scrolling
 * pane. The constructor styles the read-only text areas and calls buildGUI, which lays the rows
 * out on a GridBagLayout panel and, only when acknowledgment details are enabled, adds a hidden
 * acknowledgment sub-panel. showDetails then fills every field from a Status, or clears them for
 * null, and remembers that status. paint re-formats the remembered status's dates on each repaint
 * before drawing.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Status;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DetailsPane extends JScrollPane {

	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(DetailsPane.class.getName());

	@SuppressWarnings("unused")
	private static Logger logger = LogManager.getLogger(DetailsPane.class);

	/**
	 * Both tables are shared with NETStatusCenter and keyed by the status severity code: this one
	 * gives display text, the next one gives the icon.
	 */
	private static Hashtable severityTextHashtable = NETStatusCenter.severityTextHashtable;
	private static Hashtable severityImageHT = NETStatusCenter.severityImageHT;

	/**
	 * Fixed at construction; when false, ackInfoPanel stays null and no code path touches it.
	 */
	private boolean showAcknowledgmentDetails = false;

	private DataLabel severityDL = new DataLabel();
	private DataLabel whenRcvdDL = new DataLabel();
	private DataLabel whenSentDL = new DataLabel();
	private HSJTextArea msgTextTA = new HSJTextArea();
	private DataLabel assignedToDL = new DataLabel();
	private DataLabel statusfieldDL = new DataLabel();
	private HSJTextArea ticketfieldTA = new HSJTextArea();
	private HSJTextArea notesfieldTA = new HSJTextArea();
	/**
	 * A disabled text area used as the severity caption instead of a JLabel; the constructor makes
	 * it look like plain label text.
	 */
	private HSJTextArea severityLabel = new HSJTextArea();

	// Acknowledgment Info Panel and fields
	private JPanel ackInfoPanel = null;
	private DataLabel ackWhenDL = new DataLabel();
	private DataLabel acknowledgerDL = new DataLabel();

	/**
	 * Formats the Status dates in both showDetails and paint.
	 */
	private LocalizedRenderer localizedRenderer;

	/**
	 * Last status passed to showDetails, read by paint; null means nothing is shown.
	 */
	private Status currentStatus;

	public DetailsPane(boolean showAcknowledgmentDetails,
			LocalizedRenderer localizedRenderer) {

		this.localizedRenderer = localizedRenderer;

		severityLabel.setEnabled(false);
		// Disabled text is normally greyed; reusing the foreground colour keeps these read-only
		// areas looking like normal text.
		severityLabel.setDisabledTextColor(severityLabel.getForeground());
		severityLabel.setFont(new SystemFontTheme().getSystemTextFont());
		severityLabel.setOpaque(false);
		severityLabel.setLineWrap(false);
		severityLabel.setBorder(null);
		severityLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		msgTextTA.setEnabled(false);
		msgTextTA.setDisabledTextColor(msgTextTA.getForeground());
		// Message text gets the fixed-width font, while the other areas use the system text font.
		msgTextTA.setFont(new SystemFontTheme().getFixedTextFont());
		msgTextTA.setOpaque(false);
		// Word wrapping together with the panel tracking the viewport width makes long messages
		// grow downward instead of widening the pane.
		msgTextTA.setLineWrap(true);
		msgTextTA.setWrapStyleWord(true);
		msgTextTA.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		ticketfieldTA.setEnabled(false);
		ticketfieldTA.setDisabledTextColor(ticketfieldTA.getForeground());
		ticketfieldTA.setFont(new SystemFontTheme().getSystemTextFont());
		ticketfieldTA.setOpaque(false);
		ticketfieldTA.setLineWrap(true);
		ticketfieldTA.setWrapStyleWord(true);
		ticketfieldTA.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		notesfieldTA.setEnabled(false);
		notesfieldTA.setDisabledTextColor(notesfieldTA.getForeground());
		notesfieldTA.setFont(new SystemFontTheme().getSystemTextFont());
		notesfieldTA.setOpaque(false);
		notesfieldTA.setLineWrap(true);
		notesfieldTA.setWrapStyleWord(true);
		notesfieldTA.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		this.showAcknowledgmentDetails = showAcknowledgmentDetails;

		buildGUI();
	}

	/**
	 * Package-private; called with the selected status, or null to blank the pane.
	 */
	void showDetails(Status status) {

		currentStatus = status;

		if (status == null) {
			// The caption is rewritten even when clearing, and setCaretPosition(0) keeps its start
			// in view. The acknowledgment panel's visibility is left as it was.
			severityLabel.setText(rbh.getStdMsg("severity")); 
			severityLabel.setCaretPosition(0); // Scroll to beginning of text
			severityDL.setText("");
			severityDL.setIcon(null);
			whenRcvdDL.setText("");
			whenSentDL.setText("");
			msgTextTA.setText("");
			ackWhenDL.setText("");
			acknowledgerDL.setText("");
			assignedToDL.setText("");
			statusfieldDL.setText("");
			ticketfieldTA.setText("");
			notesfieldTA.setText("");
		}

		else {

			if (showAcknowledgmentDetails) {
				// A status still waiting for acknowledgment hides the panel; otherwise it shows
				// when and by whom it was acknowledged.
				if (status.getAcknowledgedWaiting()) {
					ackInfoPanel.setVisible(false);
				}

				else {
					ackInfoPanel.setVisible(true);
					ackWhenDL.setText(localizedRenderer.doFormat(status
							.getAcknowledgedHostDateTime()));
					acknowledgerDL.setText(status.getAcknowledgedBy());
				}
			}

			notesfieldTA.setText(status.getNotes());
			ticketfieldTA.setText(status.getTicket());
			statusfieldDL.setText(status.getDisplayableStatus());
			assignedToDL.setText(status.getAssignedTo());
			msgTextTA.setText(status.getText());
			whenSentDL.setText(localizedRenderer.doFormat(status.getNodeDateTime()));
			whenRcvdDL.setText(localizedRenderer.doFormat(status.getHostDateTime()));

			String severityCode = status.getSeverity();

			String severityText = (String) severityTextHashtable
					.get(severityCode);
			// A code missing from the shared table shows the localized "unknown" text; the icon
			// lookup below then yields null, so no icon is shown.
			if (severityText == null)
				severityText = rbh.getStdMsg("unknown");	

			
			severityDL.setText(severityText);

			ImageIcon severityIcon = null;
			severityIcon = (ImageIcon) severityImageHT.get(severityCode);
			severityDL.setIcon(severityIcon);
			
			
			severityLabel.setText(rbh.getStdMsg("severity")); 
			severityLabel.setCaretPosition(0); // Scroll to beginning of text
			
		}
	}

	/**
	 * Dates are re-derived from currentStatus on every repaint, so they follow the renderer's
	 * current output without another showDetails call.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Applies the desktop's font rendering hints, when the toolkit reports any, so text
		// matches the platform's anti-aliasing.
		Map map = (Map) tk.getDesktopProperty("awt.font.desktophints");
		if (map != null) {
			g2d.addRenderingHints(map);
		}

		if (currentStatus != null) {
			whenRcvdDL.setText(localizedRenderer.doFormat(currentStatus.getHostDateTime()));
			whenSentDL.setText(localizedRenderer.doFormat(currentStatus.getNodeDateTime()));

			Date d = currentStatus.getAcknowledgedHostDateTime();
			// The acknowledgment date is only refreshed when present, leaving the text set by
			// showDetails otherwise.
			if (d != null) {
				ackWhenDL.setText(localizedRenderer.doFormat(d));
			}
		}

		super.paint(g);
	}

	private void buildGUI() {
		ScrollablePanel detailsPanel = null;
		GridBagConstraints gbc = null;

		detailsPanel = new ScrollablePanel(new GridBagLayout());
		// ScrollablePanel becomes the viewport's view, so its Scrollable settings control
		// scrolling.
		setViewportView(detailsPanel);

		gbc = new GridBagConstraints(); 
 
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		

		// gridx stays RELATIVE, so each add within the same gridy goes to the next column: caption
		// in column 0, value in column 1.
		gbc.gridy = 0;

		gbc.insets = new Insets(6, 12, 0, 0);
		detailsPanel.add(severityLabel, gbc);
		detailsPanel.add(severityDL, gbc);

		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("ack_status")), gbc);
		detailsPanel.add(statusfieldDL, gbc);
		
		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("when_rcvd")), gbc);
		detailsPanel.add(whenRcvdDL, gbc);

		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("when_sent")), gbc);
		detailsPanel.add(whenSentDL, gbc);

		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("msg_text")), gbc);

		// fill stays HORIZONTAL for every later add, so the message, ticket and notes areas
		// stretch across their column.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		detailsPanel.add(msgTextTA, gbc);

		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("assignedTo")), gbc);
		detailsPanel.add(assignedToDL, gbc);

		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("ticket")), gbc);
		detailsPanel.add(ticketfieldTA, gbc);
		
		gbc.gridy++;
		detailsPanel.add(new JLabel(rbh.getStdMsg("notes")), gbc);
		detailsPanel.add(notesfieldTA, gbc);

		if (showAcknowledgmentDetails) {
			GridBagConstraints gbc2 = null;

			gbc.gridy++;
			ackInfoPanel = new JPanel(new GridBagLayout());
			ackInfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED), rbh
					.getMsg("ack_info_title")));
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// Spans both columns; with insets 6 on all sides it sits as a framed block below the
			// notes row.
			gbc.gridwidth = 2;
			gbc.insets = new Insets(6, 6, 6, 6);
			detailsPanel.add(ackInfoPanel, gbc);

			gbc2 = new GridBagConstraints();

			gbc2.anchor = GridBagConstraints.WEST;

			gbc2.gridy = 0;

			gbc2.insets = new Insets(6, 6, 0, 6);
			ackInfoPanel.add(new JLabel(rbh.getStdMsg("ack_when")), gbc2);
			ackInfoPanel.add(ackWhenDL, gbc2);

			gbc2.gridy++;
			ackInfoPanel.add(new JLabel(rbh.getStdMsg("acknowledger")), gbc2);
			ackInfoPanel.add(acknowledgerDL, gbc2);

			gbc2.gridy++;

			// Add a fake, invisible, component that has X and Y weight set to 1
			// so that it will "eat" all extra space.
			gbc2.weightx = 1;
			gbc2.weighty = 1;
			gbc2.gridwidth = 2;
			gbc2.insets = new Insets(6, 0, 0, 0);
			ackInfoPanel.add(new JLabel(), gbc2);

			// Starts hidden; showDetails reveals it only for an acknowledged status.
			ackInfoPanel.setVisible(false);
		}

		gbc.gridy++;

		// Add a fake, invisible, component that has X and Y weight set to 1 so
		// that it will "eat" all extra space.
		gbc.weightx = 1;
		// The weighted filler in the last row takes all extra space, so the rows stay packed at
		// the top-left.
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(6, 0, 0, 0);
		detailsPanel.add(new JLabel(), gbc);

	}

	private class ScrollablePanel extends JPanel implements Scrollable {
		public ScrollablePanel(LayoutManager layout) {
			super(layout);
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// One page scroll is five text-field heights, e.g. 100 pixels when a fresh
			// HSJTextField prefers 20.
			return (int) ((new HSJTextField()).getPreferredSize().getHeight()) * 5;
		}

		/**
		 * Not tracking viewport height lets the content grow taller and scroll vertically;
		 * tracking width (below) makes it resize to the viewport width, so there is no horizontal
		 * scrolling.
		 */
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// One scroll step is the preferred height of a fresh HSJTextField, about one line of
			// text.
			return (int) ((new HSJTextField()).getPreferredSize().getHeight()); 
		}
	}
}

/*
 * A dialog that shows a scrolling list of text messages, one label per row with alternating row
 * backgrounds. append and insert build a label and add it to a shared list under a lock, capped at
 * 500 entries, then call rebuildPanel, which copies the list and lays out the panel again on the
 * event dispatch thread, so messages can be added from any thread. Close and Clear both end in
 * cancelButtonAction, which empties the list when clearOnClose is set. paint and setVisible
 * together move focus to Close once each time the dialog is shown.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DynamicMessageListDialog extends HSJDialog {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DynamicMessageListDialog.class);

	private JButton buttonClose;
	private JButton buttonClear;
	
	/**
	 * Messages in display order, top to bottom; guarded by its own monitor because append and
	 * insert may run off the event dispatch thread while rebuildPanel copies it.
	 */
	private ArrayList<JLabel> labelList;
	private JPanel messagePanel;
	private JScrollPane scrollPane;
	
	private boolean clearOnClose;
	/**
	 * Set when the dialog is built or hidden and cleared by the next paint, so focus is requested
	 * once per showing.
	 */
	private boolean needToSetFocus;

	public DynamicMessageListDialog(Dialog parent) {
		super(parent, true);
		buildGUI(parent);
	}
	
	public DynamicMessageListDialog(Frame parent) {
		super(parent, true);
		buildGUI(parent);
	}

	private void buildGUI(Window parent) {
		needToSetFocus = true;
		
		labelList = new ArrayList<JLabel>();
		messagePanel = new JPanel(new GridBagLayout());
		scrollPane = new JScrollPane(messagePanel);
		// Keeping the scroll pane and its bars out of focus traversal leaves keyboard focus on the
		// buttons.
		scrollPane.setFocusable(false);
		scrollPane.getHorizontalScrollBar().setFocusable(false);
		scrollPane.getVerticalScrollBar().setFocusable(false);
		
		JPanel c = new JPanel(new GridBagLayout());
		
		c.add(scrollPane,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6,6,6,6), 0,0));

		buttonClear = new JButton(rbh.getStdMsg("clear_verb"));

		buttonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Clear empties the list itself before closing, because this button is shown only
				// when clearOnClose is false and closing alone would keep the messages.
				clear();
				cancelButtonAction();
			}
		});

		buttonClose = new JButton(rbh.getStdMsg("close_verb"));
		this.setCancelButton(buttonClose);
		buttonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cancelButtonAction();
			}
		});

		// A blank label with horizontal weight in column 0 pushes the button panel in column 1 to
		// the right edge.
		c.add(new JLabel(),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));

		buttonPanel.add(buttonClear);		
		buttonPanel.add(buttonClose);		
		
		c.add(buttonPanel,
				new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0,0,6,6), 0, 0));

		this.getRootPane().setLayout(new BorderLayout());
		this.getRootPane().add(c, BorderLayout.CENTER);
		
		WindowSizing.centerWindowOverWindow(parent, this, true);
		
		setSize(400, 200);
		
		// buttonClear must already exist here, since setClearOnClose changes its visibility.
		setClearOnClose(true);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		if (needToSetFocus) {
			needToSetFocus = false;
			
			// Focus is requested after this paint has finished, once the dialog is on screen.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					buttonClose.requestFocusInWindow();
				}
			});
		}
	}
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		
		if (b == false) {
			// Hiding re-arms the focus request for the next time the dialog is painted.
			needToSetFocus = true;
		}
	}
	
	@Override
	public void cancelButtonAction() {
		if (clearOnClose) {
			clear();
		}
		
		super.cancelButtonAction();
	}

	public void clear() {
		labelList.clear();
		rebuildPanel();
	}
	
	public void append(String message) {
		append(null, message);
	}
	
	public void append(Icon icon, String message) {
		JLabel label = buildLabel(icon, message);
		
		synchronized (labelList) {
			// When full, the oldest (first) label is dropped before adding at the end; the 523
			// appends in main keep only the loop messages numbered 20 to 519.
			if (labelList.size() >= 500) {
				labelList.remove(0);
			}

			labelList.add(label);
		}
		
		rebuildPanel();
	}
	
	public void insert(String message) {
		insert(null, message);
	}
	
	public void insert(Icon icon, String message) {
		JLabel label = buildLabel(icon, message);
		
		synchronized (labelList) {
			// insert adds at the top, so when full it drops the last label instead.
			if (labelList.size() >= 500) {
				labelList.remove(labelList.size() - 1);
			}

			labelList.add(0, label);
		}
		
		rebuildPanel();
	}
	
	private JLabel buildLabel(Icon icon, String message) {
		ValidationHelper.checkForNullAndBlank("Message", message);
		// Three trailing spaces widen each label's preferred width past its text.
		String paddedMessage = message + "   ";
		JLabel label = new JLabel(paddedMessage, icon, SwingConstants.LEFT);
		// A JLabel is not opaque by default, so this is needed for the row background colour to
		// show.
		label.setOpaque(true);
		label.setFocusable(false);
		return label;
	}
	
	private void rebuildPanel() {
		// Swing components may only be touched on the event dispatch thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			Runnable runner = new Runnable() {
				public void run() {
					rebuildPanel();
				}
			};
			
			// Off the event dispatch thread the rebuild is queued and this call returns at once;
			// each queued rebuild reads the list as it is when it runs.
			SwingUtilities.invokeLater(runner);
			return;
		}
		
		JLabel[] array = null;
		
		synchronized (labelList) {
			// The list is copied under the lock so the layout loop works on a stable snapshot
			// while other threads keep adding.
			array = new JLabel[labelList.size()];
			labelList.toArray(array);
		}
		
		messagePanel.removeAll();
		
		int i = 0;
		
		for (i = 0; i < array.length; i++) {
			JLabel label = array[i];
			Color backgroundColor = null;
			
			// Even rows use the table background and odd rows HSJTable.darkColor, giving striped
			// rows.
			if ((i % 2) == 0) {
				backgroundColor = UIManager.getColor("Table.background");
			} else {
				backgroundColor = HSJTable.darkColor;
			}

			label.setBackground(backgroundColor);
			
			messagePanel.add(label,
					new GridBagConstraints(0, i, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,6,1,6), 0, 0));
		}
		
		// A filler label with vertical weight below the last row takes the spare height, so
		// messages stay packed at the top; with an empty list i is 0 and the filler sits in row 1.
		messagePanel.add(new JLabel(),
				new GridBagConstraints(0, i + 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));

		// The panel's children were replaced, so the layout must be redone and the dialog
		// repainted to show them.
		messagePanel.invalidate();
		scrollPane.invalidate();
		scrollPane.validate();
		this.repaint();
	}

	public boolean getClearOnClose() {
		return clearOnClose;
	}

	public void setClearOnClose(boolean clearOnClose) {
		this.clearOnClose = clearOnClose;
		// The Clear button is shown only when closing does not already clear the list.
		buttonClear.setVisible(!clearOnClose);
	}
	
	/**
	 * A demo window whose button shows the dialog, filled past the 500 cap and fed three
	 * timestamped inserts every five seconds from a background thread.
	 */
	public static void main(String[] args) {
		JFrame jf = new JFrame("Hello!");
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final DynamicMessageListDialog d = new DynamicMessageListDialog(jf);
		d.setClearOnClose(false);
		d.setTitle("Testing!!!");
		
		d.append("Message #1");
		d.append("Message #2");
		d.append("Inserted");
		
		for (int i = 0; i < 520; i++) {
			d.append("B:14942: Message #" + i);
		}
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
					
					d.insert(new Date() + " -- Another insert: A");
					d.insert(new Date() + " -- Another insert: B");
					d.insert(new Date() + " -- Another insert: C");
				}
			}
		});
		
		t.start();
		
		JButton b = new JButton("Show it");
		
		b.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						d.setVisible(true);
					}
				});
		
		jf.getContentPane().setLayout(new FlowLayout());
		jf.getContentPane().add(b);
		
		jf.setSize(800, 600);
		jf.setVisible(true);
	}

}

/*
 * Shows a window of report previews being built in the background: runPreview adds a ReportTracker
 * row at the top of a scrolling list, and each tracker starts its own low-priority thread that
 * writes the report to a temporary HTML file. The build thread reports its outcome by posting a
 * mode change onto the Swing event thread, where the row's button becomes Show Report, Show
 * Details or disabled. A one-second Swing timer refreshes the elapsed time on trackers still
 * running. trackerList is the state shared by the timer, runPreview, isRunning and the close path,
 * and each of them locks on the list itself. Closing asks for confirmation while previews run,
 * cancels them, then cleans up the trackers left in the list and empties it.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.HTMLReportWriter;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.reporting.AbstractReportInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportTrackerFrame extends HSJFrame {

	private static Logger logger = LogManager.getLogger(ReportTrackerFrame.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ReportTrackerFrame.class.getName());

	/**
	 * Tracker modes; a new tracker's int mode field starts at 0, which is RUNNING.
	 */
	private final static int RUNNING = 0;
	private final static int CANCELED = 1;
	private final static int FAILED = 2;
	private final static int FINISHED = 3;

	private JPanel trackerPanel;
	/**
	 * Holds ReportTracker rows newest first and doubles as the lock for every read or change of
	 * the list.
	 */
	private ArrayList trackerList;
	private Timer timer;

	/**
	 * jbInit runs before trackerList exists; the timer that reads the list is only started by
	 * runPreview, after construction.
	 */
	public ReportTrackerFrame() {
		setTitle(rbh.getText("title"));
		HSJFrame.registerWithRootFrame(this);
		jbInit();
		trackerList = new ArrayList();
		// The title-bar close performs no default action, so dismissal goes through
		// cancelButtonAction with its confirmation.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	private void jbInit() {
		Container c = getContentPane();
		
		/*
		 *  buttonPanel will house the close button 
		 */
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton(rbh.getStdMsg("close_verb"));
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				cancelButtonAction();
			}
		});
		setCancelButton(closeButton);
		
		buttonPanel.add(closeButton);
		
		
		/*
		 * tracker panel will house each of the report trackers
		 */
		trackerPanel = new JPanel(new GridBagLayout());
		
		/*
		 *  the cheat panel is there to keep the tracker panel fixed at the north
		 *  of the scroll pane
		 */
		JPanel cheatPanel = new JPanel(new BorderLayout());
		cheatPanel.add(trackerPanel, BorderLayout.NORTH);
		cheatPanel.add(new JLabel(), BorderLayout.CENTER);
		
		/*
		 * scroll pane will house the cheat panel, so that adding more trackers
		 * does not require resizing the frame.
		 */
		JScrollPane sp = new JScrollPane(cheatPanel);
		sp.getVerticalScrollBar().setFocusable(false);
		// Scroll steps are in pixels: 20 per arrow click and 50 per click in the track.
		sp.getVerticalScrollBar().setBlockIncrement(50);
		sp.getVerticalScrollBar().setUnitIncrement(20);
		sp.getHorizontalScrollBar().setFocusable(false);
		
		/*
		 *  frame content pane
		 */
		c.setLayout(new BorderLayout());
		c.add(sp, BorderLayout.CENTER);
		c.add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		// The fixed 400x300 size replaces whatever pack computed.
		setSize(400,300);
		
		/*
		 * the timer keeps the execution time updated on the trackers in the frame. 
		 */
		timer = new Timer(1000, new ActionListener(){
			// javax.swing.Timer fires on the event thread, so the labels are updated on the right
			// thread; the lock keeps runPreview or cancelAll from changing the list mid-loop.
			public void actionPerformed(ActionEvent ev){
				synchronized(trackerList){
					for (int i=0;i<trackerList.size();i++){
						ReportTracker tracker = (ReportTracker)trackerList.get(i);
						if (tracker.isRunning()){
							tracker.updateRunningLabel();
						}
					}
				}
			}
		});
		timer.setRepeats(true);
		// If the event thread falls behind, queued ticks merge into one, so labels are not
		// refreshed several times in a row.
		timer.setCoalesce(true);
		
		this.addWindowListener(new WindowAdapter(){
			public void WindowActivated(WindowEvent ev){
				timer.start();
			}
			public void WindowIconified(WindowEvent ev){
				timer.stop();
			}
			public void WindowDeiconified(WindowEvent ev){
				timer.start();
			}
			public void windowOpened(WindowEvent ev){
				// Puts keyboard focus on the close button when the window first opens.
				closeButton.requestFocusInWindow();
			}
		});
	}

	/**
	 * Compares the report info against the report info of each tracker in the list.
	 */
	public boolean isRunning(AbstractReportInfo info){
		synchronized(trackerList){
			for (int i=0;i<trackerList.size();i++){
				// Matching uses equals and ignores mode, so a finished, failed or self-canceled
				// tracker still counts until the list is cleared.
				if (((ReportTracker)trackerList.get(i)).reportInfo.equals(info)){
					return true;
				}
			}
			return false;
		}
	}

	public void runPreview(AbstractReportInfo reportInfo){
		// Constructing the tracker starts its build thread at once.
		ReportTracker tracker = new ReportTracker(reportInfo);
		tracker.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		
		synchronized(trackerList){
			// The new tracker goes first and the panel is rebuilt with gridy equal to list index;
			// with rows A, B present, adding C lays out C at row 0, A at 1, B at 2.
			trackerList.add(0, tracker);
			trackerPanel.removeAll();
			for (int i=0;i<trackerList.size();i++){
				trackerPanel.add((ReportTracker)trackerList.get(i),new GridBagConstraints(0,i,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(6,6,6,6),0,0));
			}
		}
		timer.start();
	}

	public void cancelButtonAction(){
		// Counts trackers still building to pick the warning: 0 gives no prompt, 1 the singular
		// message, 3 the plural one.
		int howMany = 0;
		synchronized(trackerList){
			for (int i=0;i<trackerList.size();i++){
				ReportTracker tracker = (ReportTracker)trackerList.get(i);
				if (tracker.isRunning()){
					howMany++;
				}
			}
		}
		
		String warningMessage = null;
		if (howMany == 1){
			warningMessage = rbh.getText("this_window_will_cancel");
		} else if (howMany > 1){
			warningMessage = rbh.getText("this_window_will_cancel_all");
		}
		
		if (warningMessage != null){
			boolean sureGoAhead = DspMsgPane.showConfirmation(this, warningMessage);
			// Declining returns at once, leaving every preview running and the frame open.
			if (!sureGoAhead){
				return;
			}
			// cancelAll empties the list, so the cleanup loop below only finds trackers when
			// nothing was running.
			cancelAll();
		}
		
		super.cancelButtonAction();
		timer.stop();
		
		synchronized(trackerList){
			for (int i=0;i<trackerList.size();i++){
				ReportTracker tracker = (ReportTracker)trackerList.get(i);
				// cleanup closes the writer and deletes the temporary HTML file of each finished
				// or failed tracker.
				tracker.cleanup();
			}
			trackerList.clear();
		}
		trackerPanel.removeAll();
	}
	
	public void serviceEvent(GenericEvent genericEvent) {
		// Canceling first means cancelButtonAction then finds nothing running and shows no
		// confirmation.
		if (genericEvent instanceof ChildCloseEvent){
			cancelAll();
			cancelButtonAction();
		}
	}
	
	private void cancelAll(){
		synchronized(trackerList){
			// Takes trackers from the front until the list is empty; cancel only changes trackers
			// that are still running.
			while (trackerList.size()>0){
				ReportTracker tracker=(ReportTracker)trackerList.remove(0);
				tracker.cancel();
			}
		}
	}

	/**
	 * One row of the frame and the Runnable of its build thread: mode is changed on the event
	 * thread through changeMode, while htmlFile, writer and badThing are set by the build thread.
	 */
	class ReportTracker extends JPanel implements Runnable{

		AbstractReportInfo reportInfo;
		File htmlFile;
		/**
		 * Exception from the build, set before FAILED is posted so changeMode and buttonPressed
		 * can see it.
		 */
		Throwable badThing;
		DataLabel label;
		JButton button;
		int mode;
		/**
		 * Start time in milliseconds, the base for the elapsed time shown while running.
		 */
		long whenStarted;
		
		HTMLReportWriter writer;

		ReportTracker(AbstractReportInfo info){
			reportInfo = info;
			whenStarted = System.currentTimeMillis();
			// Applies the table-background colour through the override below.
			updateUI();
			jbInit();
			
			// The thread starts after jbInit, so the button and label exist before run can post a
			// mode change.
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setName("Building report: " + info.getDescription());
			thread.start();
		}

		private void jbInit(){
			setFrameIcon("com/elratia/network/gui/images/network-icon-32.png");
			setLayout(new GridBagLayout());
			add(new JLabel(reportInfo.getDescription()), new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(6,6,6,6),0,0));
			label = new DataLabel();
			add(label, new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(6,6,6,6),0,0));
			button = new JButton();
			button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ev){
					buttonPressed();
				}
			});
			add(button, new GridBagConstraints(1,0,1,2,1,0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,new Insets(6,6,6,6),0,0));
			// Sets the Cancel text and the first elapsed-time label.
			changeMode(RUNNING);
			
		}

		private void buttonPressed(){
			// Acts by mode; a canceled row does nothing, and its button is disabled anyway.
			if (mode == RUNNING){
				cancel();
			} else if (mode == FINISHED){
				try {
					// Hands the quoted absolute path to the Windows command shell, which opens it
					// with the associated program; the quotes keep paths with spaces whole, and a
					// failed launch shows a warning naming the file.
					Runtime.getRuntime().exec("cmd /c \"" + htmlFile.getAbsolutePath() + "\"" );
				} catch (Exception ex){
					ThrowableDialog.showWarning(this, rbh.getText("unable_to_view_the_file") + htmlFile.getAbsolutePath(), ex);
				}
			} else if (mode == FAILED && badThing != null){
				ThrowableDialog.showThrowable(ReportTrackerFrame.this, rbh.getText("error_details"), rbh.getText("unable_to_build_the_report_preview"), badThing);
			}
		}

		public void cancel(){
			// The build thread is not stopped: the row is marked canceled, its writer closed and
			// file deleted, and the build's later FINISHED or FAILED is ignored by changeMode.
			if (mode == RUNNING){
				changeMode(CANCELED);
				cleanup();
			}
		}
		
		public void cleanup(){
			// A null writer or missing file is skipped, so this works before run has created them.
			if (writer != null){
				writer.closeReport();
			}
			
			if (htmlFile != null && htmlFile.exists()){
				htmlFile.delete();
			}
		}
		
		public boolean isRunning(){
			if (mode == RUNNING){
				return true;
			}
			return false;
		}

		/**
		 * Called on the event thread; once CANCELED, a later FINISHED or FAILED from the build
		 * thread is ignored.
		 */
		private void changeMode(int newMode){
			if (mode == CANCELED){
				return;
			}
			mode = newMode;
			if (mode == RUNNING){
				button.setText(rbh.getText("cancel"));
				updateRunningLabel();
			} else if (mode == CANCELED){
				button.setEnabled(false);
				label.setText(rbh.getText("canceled"));
			} else if (mode == FINISHED){
				button.setText(rbh.getText("show_report"));
				label.setText(rbh.getText("finished"));
			} else if (mode == FAILED){
				// With no stored exception there are no details to show, so the button is
				// disabled; otherwise it offers them.
				if (badThing == null){
					button.setEnabled(false);
				} else if (badThing == null){
					button.setEnabled(false);
				} else {
					button.setText(rbh.getText("show_details"));
				}
				label.setText(rbh.getText("failed"));
			}
		}

		public void updateRunningLabel(){
			if (mode == RUNNING){
				// If started 65,000 ms ago, 65000 is passed to formatElapsedTime and appended in
				// parentheses to the building text.
				long elapsedTime = System.currentTimeMillis() - whenStarted;
				label.setText(rbh.getText("building_report_preview") + " (" + DateTranslator.formatElapsedTime(elapsedTime) + ")");
			}
		}

		public void run(){

			boolean failed = false;
			try {
				// The report name is the temp-file prefix; createTempFile rejects a prefix under
				// three characters with IllegalArgumentException, which the catch turns into
				// FAILED.
				htmlFile = File.createTempFile(reportInfo.getName(),".html");
				// Removes the file at JVM exit if cleanup never ran, as for a finished report left
				// open.
				htmlFile.deleteOnExit();
				writer = new HTMLReportWriter(htmlFile.getAbsolutePath());
				AbstractReportDefinition ard = reportInfo.getReportDef(writer);
				ard.run();
				// Posted to the event thread; dropped by changeMode if the row was canceled
				// meanwhile.
				changeModeLater(FINISHED);
			} catch (Exception ex){
				badThing = ex;
				failed = true;
				changeModeLater(FAILED);
				// The finally block still runs after this return.
				return;
			} finally {
				// Closes the writer on both paths; only a failure also deletes the partial file,
				// while a success keeps it for Show Report.
				if (writer != null){
					writer.closeReport();
				}
				if (failed){
					cleanup();
				}
			}

		}

		/**
		 * run executes on the build thread, so mode changes are queued onto the event thread
		 * through invokeLater.
		 */
		private void changeModeLater(final int newMode){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					changeMode(newMode);
				}
			});
		}

		@Override
		public void updateUI() {
			super.updateUI();
			Color c = UIManager.getColor("Table.background");
			// Falls back to white when the look and feel defines no Table.background.
			if (c == null){
				c = Color.white;
			}
			setBackground(c);
		}
		
	}
	
}

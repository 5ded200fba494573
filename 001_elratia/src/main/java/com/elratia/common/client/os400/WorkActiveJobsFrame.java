/*
 * Shows the active jobs of one OS/400 system in a sortable, filterable table and lets the user act
 * on a selected job through a right-click menu or a double-click. The private constructor builds
 * the widgets through jbInit. constructFrame then looks up the job data manager for the routing
 * identifier, hands it to the table as the row source and sort-field list, and performs the first
 * reload. The bean field holds the job most recently picked by a double-click or popup trigger,
 * and every menu action and the default action read it. Closing through cancelButtonAction saves
 * window size, column layout and current sort under the "workActiveJobs" keys, which the next
 * frame restores.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400JobAM;
import com.elratia.common.as400.dm.OS400JobDM;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * One instance serves one routing identifier. Build it through show or createDefaultFrame, because
 * the constructor alone leaves the table without a row source, sort fields or routing identifier.
 */
public class WorkActiveJobsFrame extends HSJFrame {

	/**
	 * Compared with the trimmed status text in isHeld, so a padded value such as "HLD " still
	 * counts as held.
	 */
	private static final String HELD = "HLD";
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(WorkActiveJobsFrame.class.getName());
	
	//Names by which the table and the properties are stored.
	public static final String WORK_ACTIVE_JOBS = "workActiveJobs";
	/**
	 * Resolves to "workActiveJobs.columnLayout". jbInit restores the column layout under this key
	 * and cancelButtonAction stores it under the same key.
	 */
	private static final String COLUMN_LAYOUT_NAME = "workActiveJobs" + ".columnLayout";
	
	/**
	 * Resolves to "workActiveJobs.sortField". constructFrame reads the saved sort under this key
	 * and cancelButtonAction writes it, so the last sort used survives between frames.
	 */
	public static final String SORT_FIELD_NAME = "workActiveJobs" + ".sortField";

	/**
	 * Null means no filter. comboBoxAction replaces this field and then passes it to the table
	 * before reloading.
	 */
	private DataFilter filter;

  private JPanel pnlMain = new JPanel();
  private GridBagLayout gbRoot = new GridBagLayout();
  private GridBagLayout gbMain = new GridBagLayout();
  private JPanel pnlData = new JPanel();
  private JPanel pnlCmd = new JPanel();
  private JPanel pnlTool = new JPanel();
  private GridBagLayout gbCmd = new GridBagLayout();
  private GridBagLayout gbData = new GridBagLayout();
	private GridBagLayout gbTool = new GridBagLayout();
  private JScrollPane tablePanel = new JScrollPane();
  /**
   * Created in jbInit. getSelectedObjectKeys uses it to turn the selected row index into a job
   * proxy.
   */
  private WorkActiveJobsTM tableModel;
  private SortableTable table;
  
  //The parent frame of this window.
  private Frame parent;
  
  //This will be the mouse listener for the purpose of displaying the
  //right-click menu on the table rows.
  MouseListener rowMouseListener = null;

  //These are the HSActions for the pop-up menu.
  private JPopupMenu popupMenu;
  /**
   * maybeShowPopup enables or disables these on each popup trigger, based on the job under the
   * mouse and its status.
   */
  private HSAction actionDisplayJob = null;
  private HSAction actionEndJob = null;
  private HSAction actionHoldJob = null;
  private HSAction actionRlsJob = null;
  private HSAction actionDspQHST = null;  
  private HSAction actionDspJobLog = null;

  //We need to keep a reference to the active job bean.
  private OS400ActiveJobProxy bean = null;

	private JButton btnRefresh = new JButton();
	
  /**
   * Stays null until constructFrame sets it. Every job dialog and every end, hold and release call
   * is routed through it.
   */
  private BasicIdentifier routingID;
  /**
   * Fetched in jbInit and reused by cancelButtonAction, so window settings are read and written
   * through the same manager.
   */
  private IApplicationConfigManager configManager;
	
	/**
	 * Starts as null, so the first combo selection always differs from it and is applied.
	 */
	private String lastFilterName;
	
  /**
   * Set only by the four-argument createDefaultFrame. When null, the current-user filter falls
   * back to CurrentUser.
   */
  private UserIdentity identity;

	/**
	 * Constructor.
	 */
	private WorkActiveJobsFrame(Frame frame) {
		// Stored before init because jbInit passes parent to WindowSizing.restoreWindowSettings.
		this.parent = frame;
		HSJFrame.registerWithRootFrame(this);
		init();
	}
	
	private void init() {
		jbInit();
	}
	
  /**
   * Static method that will display a populated instance of the WorkActiveJobsFrame,
   * using a default initial <code>GenericSortField</code>.
   * 
   * @param parent Frame - the Frame to act as the WorkActiveJobsFrame's parent.
   * @param routingID The identifier needed to populate this panel w/ data.
   */
  public static void show(Frame parent,BasicIdentifier routingID) {
  	// Stays null when construction throws, so a frame that failed to build is never made visible.
  	WorkActiveJobsFrame aj = null;
    try {
        // The default sort is field 9, descending. constructFrame replaces it with the stored sort
        // when one exists, and drops it when the manager does not list that field.
        SortField init = new GenericSortField(9, SortField.SORT_DESCENDING);
        aj = WorkActiveJobsFrame.createDefaultFrame(parent,routingID,init);
    }
    catch (Exception ex) {
        // Catches every construction failure, including DataManagerMissingException and the
        // wrapped sort-field failure, and reports it against the parent frame instead of letting
        // it propagate.
        ThrowableDialog.showThrowable(parent,
                                      rbh.getMsg("unable_display_active_jobs"),
                                      ex);
    }
    if (aj != null) {
        aj.setVisible(true);
    }
  }

  /**
   * Returns the frame without showing it. Any exception from constructFrame reaches the caller.
   */
  public static WorkActiveJobsFrame createDefaultFrame(Frame f,
                                         BasicIdentifier routingID,
                                         SortField initialSort) {

      WorkActiveJobsFrame frame = new WorkActiveJobsFrame(f);
      constructFrame(frame,routingID,initialSort);
      return frame;
  }

  /**
   * Same as the three-argument variant, but also records the identity used by the current-user
   * filter. The identity is set only after constructFrame has already done the first reload.
   */
  public static WorkActiveJobsFrame createDefaultFrame(Frame f,
                                         BasicIdentifier routingID,
                                         SortField initialSort, UserIdentity id) {

    WorkActiveJobsFrame aj = new WorkActiveJobsFrame(f);
    constructFrame(aj,routingID,initialSort);
    aj.setIdentity(id);
    return aj;
   }

  private void setIdentity(UserIdentity id) {
  	this.identity = id;
	}

	/**
	 * Runs after jbInit, because it uses frame.table. The steps go in this order: find the data
	 * manager, load its sort fields, set the routing identifier and title, install the row source,
	 * choose the sort, then reload.
	 */
	private static void constructFrame(WorkActiveJobsFrame frame,
                                      BasicIdentifier routingID,
                                      SortField initialSort) {

	    OS400JobDM mgr = null;
	    SortField sortToUse = initialSort;
	    SortField[] sortableFields;
	    
	    try {
	    	// The manager is found by name prefix. A failed lookup, or a result that is not an
	    	// OS400JobDM, lands in the catch below.
	    	mgr = (OS400JobDM) ManagerRegistry.getManagerStartsWith(routingID,
              "COMMON.OS400JobDM");
	        sortableFields = null;
	    }
	    catch (Exception ex) {
	    	mgr = null;
	    	// This local exception carries four localized recovery hints, two of them filled in
	    	// with the missing manager name and the routing identifier, so an error dialog can
	    	// offer them.
	    	class DataManagerMissingException extends RuntimeException implements
	           RecoverableException {
	        	private String[] recoveryOptions = null;

	        	public DataManagerMissingException(String dmMissing,
	             String message,
	             Exception cause) {
	                 super(message,cause);
	                 String[] strings = { rbh.getStdMsg("recovery_1",dmMissing),
	                                      rbh.getStdMsg("recovery_2"),
	                                      rbh.getStdMsg("recovery_3",routingID),
	                                      rbh.getStdMsg("recovery_4") };
	                 // The recovery options are filled in from the constructor, so any thrown
	                 // instance already carries them.
	                 setRecoveryOptions(strings);
	        	}

	        	public String[] getRecoveryOptions() {
	        		return recoveryOptions;
	        	}

	        	public void setRecoveryOptions(String[] options) {
	        		recoveryOptions = options;
	        	}
	    	}
	    	// Leaves constructFrame. show catches it and displays it, while createDefaultFrame
	    	// passes it on to its caller.
	    	throw new DataManagerMissingException("OS400JobDM",
	                                              rbh.getMsg("unable_get_manager"),
	                                              ex);
	    }
	    
		// Get the sortable fields from the manager.
		try {
		    // mgr is non-null at this point, because the catch above always throws.
		    sortableFields = mgr.getSortFields();
		}
	    catch (Exception ex) {
	        // Any failure to read sort fields becomes an unchecked exception, keeping the original
	        // as its cause.
	        throw new RuntimeException(rbh.getText("RuntimeException"),ex);
	    }
		frame.table.setSortFields(sortableFields);

		frame.routingID = routingID;
		TitleUtil.fixTitle(frame,routingID);
		//Set the producer for the table.
		frame.table.setProducer((DataSetProducer) mgr);

		IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager("COMMON");
		// A sort saved from an earlier session takes priority over the initialSort argument.
		SortField lastSort = TableUtilities.getStoredSortField(manager, SORT_FIELD_NAME);
		if (lastSort != null) {
			sortToUse = lastSort;
		}
		// Keeps the chosen sort only if its field number appears among the manager's sortable
		// fields. For example, a stored field 12 with sortable fields 1 to 10 leaves sortToUse
		// null. When sortableFields is null, the check is skipped and the sort is kept.
		if (sortToUse != null && sortableFields != null) {
			boolean foundIt = false;
			for (int i = 0; i < sortableFields.length; i++) {
				if (sortableFields[i].getField() == sortToUse.getField()) {
					foundIt = true;
					break;
				}
			}
			if (!foundIt) {
				sortToUse = null;
			}
		}
		// The first load of data happens here, with sortToUse possibly null.
		frame.reload(sortToUse);
	}

  /**
   * Builds every widget and the popup menu, then restores the saved window size and column layout.
   * The table's row source is not set here, so this frame shows no data until constructFrame runs.
   */
  void jbInit()  {
		
  	// The model starts with null. The rows come later from the producer installed in
  	// constructFrame.
  	tableModel = new WorkActiveJobsTM(null);
    table = new SortableTable(tableModel);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Single selection means getSelectedObjectKeys refers to at most one job.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setSuspendOnReload(true, this);
		
    getContentPane().setLayout(gbRoot);
    pnlMain.setLayout(gbMain);
    pnlCmd.setLayout(gbCmd);
    pnlData.setLayout(gbData);
    pnlTool.setLayout(gbTool);
    
    // Refresh reloads with the current filter and sort.
    btnRefresh.addActionListener(new ActionListener() {

    	public void actionPerformed(ActionEvent e) {
    		reload();
    	}
    });
    setRefreshButton(btnRefresh);
    setDefaultHelp(CommonHelpManager.ID_OS400_WORK_ACTIVE_JOBS);
    setIconImage(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/system_16.png").getImage());
    
    JToolBar tools = new JToolBar();
    tools.setFloatable(false);
    
    //Create drop down selection to set filter
    String[] filterType = {rbh.getText("no_filter"), rbh.getText("rbtsleeper_only"),
    rbh.getText("current_user")};
    JComboBox filterCombo = new JComboBox(filterType);
    filterCombo.setMaximumSize(new Dimension(300,40));
    // The listener is attached only after this line, so the initial selection does not run
    // comboBoxAction.
    filterCombo.setSelectedIndex(0);
    filterCombo.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		comboBoxAction(e);
    	}
    });

    tools.add(filterCombo);
    pnlTool.add(new JLabel(rbh.getText("data_filter") + ":"), new GridBagConstraints(0,
    0,
    1,
    1,
    0.0,
    0.0,
    GridBagConstraints.WEST,
    GridBagConstraints.HORIZONTAL,
    new Insets(3,3,3,3),
    0,
    0));
    
		pnlTool.add(tools, new GridBagConstraints(1,
		                                                 0,
		                                                 1,
		                                                 1,
		                                                 0.0,
		                                                 0.0,
		                                                 GridBagConstraints.NORTHWEST,
		                                                 GridBagConstraints.HORIZONTAL,
		                                                 new Insets(3,0,3,6),
		                                                 0,
		                                                 0));
    // pnlMain stacks three rows: tool bar at row 0, table at row 1 and command panel at row 2.
    // Only the table row has vertical weight, so it takes the extra height.
    pnlMain.add(pnlTool, new GridBagConstraints(0,
                                                 0,
                                                 1,
                                                 1,
                                                 1.0,
                                                 0.0,
                                                 GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.NORTHWEST,
                                                 new Insets(4,4,4,4),
                                                 0,
                                                 0));
                                                 
    setTitle(rbh.getText("Title"));
    tablePanel.getViewport().add(table, null);

		configManager = CommonMRHelper.getApplicationConfigManager("COMMON");
		// Applies the saved size and position, or 680 by 300 when none is stored. The parent frame
		// is passed in as well.
		WindowSizing.restoreWindowSettings(configManager, WORK_ACTIVE_JOBS, this, new Dimension(680, 300), parent);
		
    pnlData.setPreferredSize(new Dimension(680, 300));
    getContentPane().add(pnlMain, new GridBagConstraints(0,
                                                 0,
                                                 1,
                                                 1,
                                                 1.0,
                                                 1.0,
                                                 GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(4, 4, 4, 4),
                                                 0,
                                                 0));
    //Add a mouseListener for the table.
    addMouseListenerToTable();
    
    pnlMain.add(pnlData, new GridBagConstraints(0,
                                                 1,
                                                 1,
                                                 1,
                                                 1.0,
                                                 1.0,
                                                 GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(4, 4, 4, 4),
                                                 0,
                                                 0));
    pnlData.add(tablePanel, new GridBagConstraints(0,
                                                    0,
                                                    1,
                                                    1,
                                                    1.0,
                                                    1.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 0, 0),
                                                    0,
                                                    0));

    pnlMain.add(pnlCmd, new GridBagConstraints(0,
                                                2,
                                                1,
                                                1,
                                                1.0,
                                                0.0,
                                                GridBagConstraints.SOUTHEAST,
                                                GridBagConstraints.BOTH,
                                                new Insets(0, 0, 0, 0),
                                                0,
                                                0));
	
	  // The column layout is restored only after the table exists and sits in its scroll pane.
	  IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager("COMMON");
	  TableUtilities.restoreColumnLayout(manager, COLUMN_LAYOUT_NAME, table);
  }
  
  /**
   * Saves the window settings, column layout and current sort through the config manager before
   * handing over to the superclass. Code placed after super.cancelButtonAction may no longer find
   * the frame open.
   */
  public void cancelButtonAction() {
    tableModel.close();
		WindowSizing.storeWindowSettings(configManager, WORK_ACTIVE_JOBS, this);

		IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager("COMMON");
		TableUtilities.storeColumnLayout(manager, COLUMN_LAYOUT_NAME, table);
		
		TableUtilities.storeCurrentSortField(manager, SORT_FIELD_NAME, table);
		
		super.cancelButtonAction();
}
  
  /**
   * Turns the combo text into a filter and reloads. For example, choosing the current-user entry
   * while the identity field is null builds a "jobuser" criterion from CurrentUser's name.
   * Choosing the no-filter entry clears the filter.
   */
  public void comboBoxAction(ActionEvent e) {
  	JComboBox source = (JComboBox) e.getSource();
  	String filterName = (String) source.getSelectedItem();
  		
  	// Picking the entry already in force does nothing, which avoids a needless reload.
  	if(!filterName.equals(lastFilterName)) {
  	    //Remove filters
  	    if (filterName.equals(rbh.getText("no_filter"))) {
  	    	this.filter = null;
  	    }
  	    
  	    //Set filter
  	    if (filterName.equals(rbh.getText("rbtsleeper_only"))) {
  	    	// Keeps only rows whose "subsystem" matches the fixed subsystem value, using match
  	    	// option 0.
  	    	DataFilter sleeperOnlyFilter = new DataFilter();
  	    	sleeperOnlyFilter.addCriteria(new FilterCriteria("subsystem", 
	                                        "RBTSLEEPER", 0));
  	    	sleeperOnlyFilter.setDataFilterName("rbtsleeperONLY");
  	    	this.filter = sleeperOnlyFilter;
  	    }
  	    
  	    //Set User Filter
  	    if (filterName.equals(rbh.getText("current_user"))) {
  	    	UserIdentity uid;
  	    	// Falls back to the logged-in user when the frame was built without an identity.
  	    	if (this.identity == null) {
  	    		uid = CurrentUser.getInstance().getIdentity();
  	    	}
  	    	else {
  	    		uid = this.identity;
  	    	}
          
  	    	DataFilter currentUserFilter = new DataFilter();
  	    	currentUserFilter.addCriteria(new FilterCriteria("jobuser", 
	                                        uid.getName(), 0));
  	    	currentUserFilter.setDataFilterName("currentUser");
  	    	this.filter = currentUserFilter;
  	    }
  	    
  	    // Remembered before the reload, so picking the same entry again is ignored.
  	    lastFilterName = filterName;
  	    setDataFilter(filter);
  	    //Apply the filter
  	    this.reload();
  	}
  }
  
	public void reload() {
		table.reload();
	}
	
	public void reload(SortField defaultSort){
		table.reload(defaultSort);
	}
	
	public void setDataFilter(DataFilter dataFilter) {
		table.setDataFilter(dataFilter);
	}

  /**
   * Builds the popup menu first, because the listener and the key listener below both refer to
   * popupMenu.
   */
  private void addMouseListenerToTable() {
    //First, create the popup menu.
    createPopupMenu();
    
    // Listens for two things: popup triggers, which pick the row under the mouse and set the menu
    // actions, and double-clicks, which open the job attributes.
    rowMouseListener = new MouseListener() {
      
      /* (non-Javadoc)
       * Bring up the popup menu via mouse press on some platforms.
       * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
       */
      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }
      
      /* (non-Javadoc)
       * Bring up the popup menu via mouse release on other platforms.
       * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
       */
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }
      
      /**
       * Perform the default action on a double-click.
       * 
       * @param e the mouse event.
       */
      public void mouseClicked(MouseEvent e) {
      	// Single clicks do nothing. Only a click count of 2 runs the default action.
      	int row = -1;
        //If we detected a double-click, we will perform the default action.
        if (e.getClickCount() == 2) {
            Point p = e.getPoint();
            row = table.rowAtPoint(p);
            // rowAtPoint gives -1 below the last row, so a double-click on empty space is ignored.
            if (row < 0) {
                return;
            }
            // The row is selected before getSelectedObjectKeys, because that method reads the
            // table's current selection.
            table.setRowSelectionInterval(row,row);
            bean = getSelectedObjectKeys();
            
            performDefaultAction();
        }
      }
      
      // Called on both press and release because the popup trigger arrives on different events on
      // different platforms. isPopupTrigger filters out the other event.
      private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        	// With fewer than two rows selected, the row under the mouse becomes the selection and
        	// the bean. A click on empty space clears both.
        	if (table.getSelectedRowCount() < 2) {
        		int row = table.rowAtPoint(e.getPoint());
        		if (row >= 0) {
        			table.setRowSelectionInterval(row, row);
        			bean = getSelectedObjectKeys();
        		} else {
        			table.clearSelection();
        			bean = null;
        		}
        		
	          // All actions need a bean. End, hold and display also need a status other than
	          // "ENDED", compared untrimmed. Release needs a held status, and hold needs a job
	          // that is not held. For example, status "HLD " enables display, end, release,
	          // history and job log, but disables hold.
	          boolean haveBean = (bean != null);

	          boolean isAlive = false;
	          if (bean != null) {
	            if (!"ENDED".equals(bean.getActiveJobStatus())) {
	              isAlive = true;
	            }
	          }
	          actionDisplayJob.setEnabled(haveBean && isAlive);
	          actionEndJob.setEnabled(haveBean && isAlive);
	  		  actionDspQHST.setEnabled(haveBean);
	  		  actionDspJobLog.setEnabled(haveBean);
	  		  actionRlsJob.setEnabled(haveBean && isHeld(bean.getActiveJobStatus()));
	  		  actionHoldJob.setEnabled(haveBean && isAlive && !isHeld(bean.getActiveJobStatus()));
        	}
  				// The menu is shown even with no row under the mouse. In that case every action is
  				// disabled.
  				popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
      
      public void mouseExited(MouseEvent e) {
        //do nothing
      }
      
      public void mouseEntered(MouseEvent e) {
        //do nothing
      }
    };
    
    //Finally, add the mouse listener to the table.
    table.addMouseListener(rowMouseListener);
    // Lets the keyboard open the same menu on the table.
    table.addKeyListener(new PopupKeyListener(table, popupMenu));
  }

	/**
	 * Null status counts as not held. Surrounding blanks are trimmed before comparing with HELD.
	 */
	private boolean isHeld(String sts) {
		
		if (sts == null)
			return false;
		
		return sts.trim().equals(HELD);
	}
	
	/**
	 * Asks for confirmation, offering an immediate-end checkbox that starts checked. It returns
	 * true only when the user confirms and the end call completes, and the caller reloads only on
	 * true. Only ResourceUnavailableException is caught here, so any other exception reaches the
	 * caller.
	 */
	private boolean endJob(OS400ActiveJobProxy proxy) {
		
		int END_IMMED = 0;
		int END_CONTROLLED = -1;
		int endOpt = END_IMMED;
		
		// Builds the label text as number/user/name, for example "123456/USER1/JOB1". The same
		// text appears in both the confirmation and the error messages.
		String jobInfo = proxy.getJobNumber() + "/" + proxy.getJobUser() + "/" + proxy.getJobName();
		 
		JPanel endJobPanel = new JPanel();
		JLabel endJobLabel = new JLabel(rbh.getMsg("EndJobConfirmation1", jobInfo));
		JCheckBox endJobCheckBox = new JCheckBox(rbh.getMsg("EndJobIMMED"));
		endJobCheckBox.setSelected(true);
		
		endJobPanel.setLayout(new GridBagLayout());
		endJobPanel.add(endJobLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
					0, 0));
		endJobPanel.add(endJobCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0),
					0, 0));
		
		int option = JOptionPane.showConfirmDialog(this, endJobPanel, rbh.getStdMsg("confirmation"), JOptionPane.YES_NO_OPTION);
		
		if (option == JOptionPane.YES_OPTION) {
			// A checked box passes END_IMMED (0), and an unchecked one passes END_CONTROLLED (-1).
			if (endJobCheckBox.isSelected()) {
				endOpt = END_IMMED;
			} else {
				endOpt = END_CONTROLLED;
			}
			OS400JobAM dm = AS400MRHelper.getOS400JobAM(routingID);
			try {
				// Runs under CurrentUser's identity, not the frame's identity field.
				dm.end(CurrentUser.getInstance().getIdentity(), proxy, endOpt);
				return true;
			} catch (ResourceUnavailableException ex) {				
				DspMsgPane.showError(this, rbh.getMsg("EndJobConfirmation3", jobInfo), ex, rbh.getMsg("EndJobConfirmation2", jobInfo));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Asks for confirmation, with a spooled-files checkbox that starts checked, and passes the
	 * checkbox state to hold. Any exception is caught and shown, and false is returned, so a
	 * failed hold does not trigger a reload.
	 */
	private boolean holdJob(OS400ActiveJobProxy bean) {
		
		String jobInfo = bean.getJobNumber() + "/" + bean.getJobUser() + "/" + bean.getJobName();
		 
		JPanel holdJobPanel = new JPanel();
		JLabel holdJobLabel = new JLabel(rbh.getMsg("HoldJobConfirmation1", jobInfo));
		JLabel holdJobLabel2 = new JLabel(rbh.getMsg("HoldSpooledFiles2"));
		JCheckBox holdJobCheckBox = new JCheckBox(rbh.getMsg("HoldSpooledFiles"));
		holdJobCheckBox.setSelected(true);
		
		holdJobPanel.setLayout(new GridBagLayout());
		holdJobPanel.add(holdJobLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
					0, 0));
		holdJobPanel.add(holdJobCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0),
					0, 0));
		holdJobPanel.add(holdJobLabel2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0),
					0, 0));				
		
		int option = JOptionPane.showConfirmDialog(this, holdJobPanel, rbh.getStdMsg("confirmation"), JOptionPane.YES_NO_OPTION);
		
		if (option == JOptionPane.YES_OPTION) {
			OS400JobAM dm = AS400MRHelper.getOS400JobAM(routingID);
			try {
				dm.hold(CurrentUser.getInstance().getIdentity(), bean, holdJobCheckBox.isSelected());
				return true;
			} catch (Exception ex) {
				DspMsgPane.showError(this, rbh.getMsg("HoldJobConfirmation3", jobInfo), ex, rbh.getMsg("HoldJobConfirmation2", jobInfo));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Releases the job without asking for confirmation. Failures are shown to the user but not
	 * reported back, so the caller reloads in every case.
	 */
	private void rlsJob(OS400ActiveJobProxy bean) {
		OS400JobAM dm = AS400MRHelper.getOS400JobAM(routingID);
		try {
			dm.release(CurrentUser.getInstance().getIdentity(), bean);
		} catch (Exception ex) {
			DspMsgPane.showError(this, rbh.getMsg("ReleaseJobConfirmation2"), ex, rbh.getMsg("ReleaseJobConfirmation1"));
		}
	}
	
  /**
   * Opens the history viewer for the job's name, user and number on this frame's routing
   * identifier. It does nothing for a null proxy.
   */
  private void dspQHST(OS400ActiveJobProxy proxy) {
	if (proxy != null) {
		QhstViewerDialog.showQhstViewerDialog(this, true, proxy.getJobName(), proxy.getJobUser(), proxy.getJobNumber(), routingID);
	}
  }
  
  /**
   * Opens the job log viewer with the same job key and routing identifier as the history viewer.
   */
  private void dspJobLog(OS400ActiveJobProxy bean) {
	if (bean != null) {
		JobLogViewerDialog.showJobLogViewerDialog(this, true, bean.getJobName(), bean.getJobUser(), bean.getJobNumber(), routingID);
	}
  }
  
  /**
   * The menu's display entry does the same work as a double-click.
   */
  private HSAction setupDisplay() {
      HSAction action = new HSAction() {
          public void actionPerformed(ActionEvent ae) {
	              performDefaultAction();
              }};

      action.setName(rbh.getText("setupDisplay1"));
      action.setShortDescription(rbh.getText("setupDisplay2"));
      action.setLongDescription(rbh.getText("setupDisplay3"));
      return action;
  }
  
  /**
   * needReload lives on the action instance and is set inside construct. finished reloads only
   * after a successful end.
   */
  private HSAction setupEndJob() {
      HSAction action = new HSAction() {
    	  // needReload is assigned only when bean is non-null, so a run with no bean leaves the
    	  // previous value in place.
    	  boolean needReload = false;
          public void actionPerformed(ActionEvent ae) {
        	  suspendAndRun(new SwingWorkerTarget() {
        		  public void construct() {
        			  if (bean != null) {
        				  needReload = endJob(bean);
        			  }
        		  }
        		  
        		  public void finished() {
        			  if (needReload) {
        				  reload();
        			  }
        		  }
        	  });
          }};
      
      action.setName(rbh.getText("setupEndJob1"));
      action.setLongDescription(rbh.getText("setupEndJob2"));
      return action;
  }
  
  private HSAction setupDspJobLog() {
      HSAction action = new HSAction() {
          public void actionPerformed(ActionEvent ae) {
        	  suspendAndRun(new SwingWorkerTarget() {
        		  
        		  public void construct() {
	                  if (bean != null) {
	                	  dspJobLog(bean);
	                  }
        		  }
        	  });
              }};

      action.setName(rbh.getText("setupDspJobLog1"));
      action.setLongDescription(rbh.getText("setupDspJobLog2"));
      return action;
  }
  
  /**
   * Follows the same pattern as end job: reload in finished only when holdJob reports success.
   */
  private HSAction setupHoldJob() {
      HSAction action = new HSAction() {
    	  boolean needReload = false;
          public void actionPerformed(ActionEvent ae) {
        	  suspendAndRun(new SwingWorkerTarget() {
        		  public void construct() {
        			  if (bean != null) {
        				  needReload = holdJob(bean);
        			  }
        		  }
        		  
        		  public void finished() {
        			  if (needReload) {
        				  reload();
        			  }
        		  }
        	  });
          }};
      
      action.setName(rbh.getText("setupHoldJob1"));
      action.setLongDescription(rbh.getText("setupHoldJob2"));
      return action;
  }

  /**
   * finished reloads after every run, successful or not, because rlsJob returns no result.
   */
  private HSAction setupRlsJob() {
      HSAction action = new HSAction() {
          public void actionPerformed(ActionEvent ae) {
        	  suspendAndRun(new SwingWorkerTarget() {
        		  public void construct() {
        			  if (bean != null) {
        				  rlsJob(bean);
        			  }
        		  }
        		  
        		  public void finished() {
        			  reload();
        		  }
        	  });
          }};
      
      action.setName(rbh.getText("setupRlsJob1"));
      action.setLongDescription(rbh.getText("setupRlsJob1"));
      return action;
  }
  
  private HSAction setupDspQHST() {
      HSAction action = new HSAction() {
          public void actionPerformed(ActionEvent ae) {
        	  suspendAndRun(new SwingWorkerTarget() {
        		  
        		  public void construct() {
	                  if (bean != null) {
	                	  dspQHST(bean);
	                  }
        		  }
        	  });
              }};

      action.setName(rbh.getText("setupDspQHST1"));
      action.setLongDescription(rbh.getText("setupDspQHST2"));
      return action;
  }
  
  /**
   * The menu order is display, separator, end, hold, release, separator, history and job log.
   * These fields must be set before maybeShowPopup runs, because it enables or disables them
   * there.
   */
  private void createPopupMenu() {
    popupMenu = new JPopupMenu();
    
    actionDisplayJob = setupDisplay();
    popupMenu.add(actionDisplayJob);
    popupMenu.addSeparator();
    
    actionEndJob = setupEndJob();
    popupMenu.add(actionEndJob);
    
	actionHoldJob = setupHoldJob();
	popupMenu.add(actionHoldJob);
	
	actionRlsJob = setupRlsJob();
	popupMenu.add(actionRlsJob);
    popupMenu.addSeparator();
    
	actionDspQHST = setupDspQHST();
	popupMenu.add(actionDspQHST);
	
	actionDspJobLog = setupDspJobLog();
	popupMenu.add(actionDspJobLog);

    // Hands the finished menu to registerPopupMenu, inherited from HSJFrame.
    registerPopupMenu(popupMenu);
  }
  
  /**
   * Cause what ever was going to happen when the row is double-clicked to happen.
   */
  private void performDefaultAction() {
	  // The default action for both a double-click and the display menu entry. It opens the
	  // attributes dialog for the bean's name, user and number, and does nothing when no job is
	  // selected.
	  suspendAndRun(new SwingWorkerTarget() {
		  
		  public void construct() {
			  if (bean != null) {
				  JobAttributesDialog.showJobAttributesDialog(WorkActiveJobsFrame.this, true, bean.getJobName(), bean.getJobUser(), bean.getJobNumber(), routingID);
			  }
		  }
	  });
  }
  
  /**
   * Get the active job shown in the selected table row.
   * 
   * @return the selected active job.
   */
  private OS400ActiveJobProxy getSelectedObjectKeys() {
	  
	// Reads the table's current selection, so callers select a row before calling this.
	return tableModel.getRow(table.getSelectedRow());

  }
  
	/**
	 * After showing, the frame is brought to the front so it is not hidden behind the parent.
	 */
	public void setVisible(boolean b) {
		if (b) {
			super.setVisible(true); 
			toFront();
		} else {
			super.setVisible(false);
		}
	}
	
		
}

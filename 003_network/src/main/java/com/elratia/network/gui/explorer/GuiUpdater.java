/*
 * Checks every connected host for a newer NET GUI build, then either installs the chosen build
 * automatically or lists all hosts in a dialog. The constructor starts one GuiUpdateDetector
 * thread per host. Each thread fills its host's UpdateInfo under that object's lock. The last
 * thread to finish, or a timer when verbose is false, runs checkAvailableVersions, whose body runs
 * only once. When verbose is false the constructor blocks until that method sets decided and
 * notifies. The dialog table reads updateArray through UpdateInfoDSP and is reloaded as each
 * detector finishes, so each host's message moves from retrieving to a final status.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.util.GuiUpdateUtil;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.CommonAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.ConnectedPeerID;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class GuiUpdater {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiUpdater.class.getName());
    /**
     * Message text that marks a host as installable; canBeInstalled compares getMessage against
     * it, so getMessage must return this exact string for a host to be offered for install.
     */
    private static final String GOOD_TO_GO = rbh.getText("software_available_for_update");
    private static final Logger logger = LogManager.getLogger(GuiUpdater.class);
    /**
     * Sort-field ids for the host, version and message columns; UpdateInfoComparator picks its key
     * from these, and any id other than version or message sorts by host alias.
     */
    private static final int SORT_ALIAS = 900;
    private static final int SORT_VERSION = 901;
    private static final int SORT_MESSAGE = 902;
    /**
     * When true, results are shown in UpdateDialog and the user installs by hand; when false,
     * checkAvailableVersions hands the preferred host to GuiUpdateUtil itself. enableVerbose can
     * switch it on later.
     */
    private boolean verbose;

    /**
     * Set on the first call of checkAvailableVersions so its body runs once, whether the timer or
     * the last detector thread gets there first.
     */
    private boolean doneWaiting;
    /**
     * Condition the constructor waits on when verbose is false; it is set together with notifyAll
     * in checkAvailableVersions.
     */
    private boolean decided;
    private NETExplorerFrame parent;
    private RelMod currentRelMod;
    /**
     * One entry per connected host, in the order of conArray; detector threads lock this array
     * while marking themselves fetched and scanning for the rest.
     */
    private UpdateInfo[] updateArray;
    private IApplicationConfigManager configManager;
    private UpdateDialog updateDialog;
    /**
     * Used only when verbose is false; it fires once after the timeout so the check does not wait
     * on slow hosts.
     */
    private javax.swing.Timer timer;
    /**
     * Created by UpdateDialog, so it stays null unless the dialog has been built.
     */
    private JButton installButton;
    /**
     * Reassigned by checkAvailableVersions and doInstall for the host being installed from;
     * detector threads use their own local instances.
     */
    private CommonAM commonAM = null;

    /**
     * Starts every detector thread before choosing a mode, so fetches run while the dialog opens
     * or the timer counts. timeout is in milliseconds, as javax.swing.Timer takes it. With no
     * connections no detector runs, so when verbose is false only the timer can end the wait.
     */
    GuiUpdater(NETExplorerFrame parent, ConnectedPeerID[] conArray, boolean verbose, int timeout) {
        this.verbose = verbose;
        this.parent = parent;

        // The local GUI version that each host's versions are compared with in getMessage.
        currentRelMod = RelMod.parse(parent.getGuiRelMod());

        configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

        updateArray = new UpdateInfo[conArray.length];
        for (int i = 0; i < conArray.length; i++) {
            updateArray[i] = new UpdateInfo(conArray[i]);
            Thread t = new Thread(new GuiUpdateDetector(updateArray[i]));
            t.setName(rbh.getMsg("looking_for_gui_updates_on_host", conArray[i].getConnectionInfo().getSystemAlias()));
            t.start();
        }

        if (verbose) {
            updateDialog = new UpdateDialog();
            updateDialog.setVisible(true);
            // Wake any waiters once the dialog has been closed
            updateDialog.addWindowListener(
                    new WindowAdapter() {
                public void windowClosed(WindowEvent ev) {
                    synchronized (this) {
                        notifyAll();
                    }
                }
            });
        } else {
            timer = new javax.swing.Timer(timeout, new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    checkAvailableVersions();
                }
            });
            timer.setRepeats(false);
            timer.start();
            // Block until checkAvailableVersions notifies, either from the
            // timer or once all the hosts have sent their info
            synchronized (this) {
                try {
                    // The loop keeps waiting through any wake-up that happens before decided is
                    // set.
                    while (!decided) {
                        wait();
                    }
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Stopping the timer keeps a later timer fire from reaching the automatic install, and the
     * dialog is created only if it does not exist yet. A detector that finishes afterwards now
     * sees verbose true, so checkAvailableVersions leaves the choice to the dialog.
     */
    public void enableVerbose() {
        if (timer != null) {
            timer.stop();
        }
        verbose = true;
        if (updateDialog == null) {
            updateDialog = new UpdateDialog();
        }
        updateDialog.setVisible(true);
    }

    /**
     * Picks one host whose message is GOOD_TO_GO. When verbose is false it passes that host's
     * product id and system name to GuiUpdateUtil.checkForUpdate. When no host qualifies it only
     * sets the install button's tooltip, if the button exists, and releases the waiting
     * constructor. When verbose is true and a candidate exists, it returns without setting
     * decided.
     */
    private void checkAvailableVersions() {
        if (doneWaiting) {
            return;
        }
        doneWaiting = true;

        // Pick the installable update, preferring the highest remote version
        UpdateInfo preferredInstall = null;
        // Hosts still retrieving or in error are never candidates, because canBeInstalled needs
        // the exact GOOD_TO_GO message. For example, remote versions 3.2 and 3.1 choose 3.2.
        for (int i = 0; i < updateArray.length; i++) {
            if (updateArray[i].canBeInstalled()) {
                if (preferredInstall == null) {
                    preferredInstall = updateArray[i];
                } else {
                    RelMod rm1 = preferredInstall.remoteRelMod;
                    RelMod rm2 = updateArray[i].remoteRelMod;
                    if (rm1.compareTo(rm2) > 0) {
                        preferredInstall = updateArray[i];
                    }
                }
            }
        }

        if (preferredInstall == null) {
            // Nothing to do on this one
            if (installButton != null) {
                installButton.setToolTipText(rbh.getText("there_are_not_updates_available"));
            }
            synchronized (this) {
                decided = true;
                notifyAll();
            }
            return;
        }

        if (!verbose) {
            // Default ASP group, kept when the RBNAPPINST lookup below throws.
            String aspGrp = "*SYSBAS";
            commonAM = NetworkMRHelper.getCommonAM(preferredInstall.conID.getProductIID());
            try {
                aspGrp = commonAM.getASPGroupFromRBNAPPINST();
                logger.debug("ASPGroup from RBNAPPINST-1 is " + aspGrp);
            } catch (Exception ex) {
            }

            // Set right before checkForUpdate; detector threads also call setASPGroup with their
            // own host's group.
            GuiUpdateUtil.setASPGroup(aspGrp);
            GuiUpdateUtil.checkForUpdate(parent, preferredInstall.conID.getProductIID(),
                    "NET", currentRelMod, configManager, verbose, preferredInstall.conID.getConnectionInfo().getSystemName());
            synchronized (this) {
                decided = true;
                notifyAll();
            }
        }
    }

    /**
     * Reloads the dialog table from updateArray so each finished host's message appears. It does
     * nothing when no dialog has been created.
     */
    private void fireTableDataChanged() {
        if (updateDialog != null) {
            updateDialog.table.reload();
        }
    }

    /**
     * Fetches one host's update properties into its UpdateInfo. If this host is the last one to
     * finish, it also starts the version check.
     */
    class GuiUpdateDetector implements Runnable {

        UpdateInfo info;

        GuiUpdateDetector(UpdateInfo info) {
            this.info = info;
        }

        public void run() {
            ProductIID piid = info.conID.getProductIID();
            String alias = info.conID.getConnectionInfo().getSystemAlias();
            // The group from the connection is only a fallback; a successful RBNAPPINST lookup
            // replaces it.
            String aspGroup = info.conID.getConnectionInfo().getASPGroup();
            logger.debug("ASPGroup from info.ConID is " + aspGroup);
            // Each detector thread uses its own CommonAM, so hosts checked at the same time do not
            // share one.
            CommonAM commonAM = NetworkMRHelper.getCommonAM(info.conID.getProductIID());
            try {
                aspGroup = commonAM.getASPGroupFromRBNAPPINST();
                logger.debug("ASPGroup from RBNAPPINST-2 is " + aspGroup);
            } catch (Exception ex) {
                logger.debug("ASPGroup from RBNAPPINST failed.");
            }

            try {
                GuiUpdateUtil.setASPGroup(aspGroup);
                // CurrentVersion, CutOffVersion and DownloadFilename are read from the returned
                // properties, and the whole set is kept in info.props for downloadAndInstall.
                Properties props = GuiUpdateUtil.getUpdateVersion(piid,
                        "NET");

                String value = props.getProperty("CurrentVersion");
                // The fields are written under info's lock, the same lock getMessage takes, so a
                // table reload never reads half-filled results.
                synchronized (info) {
                    info.remoteRelMod = RelMod.parse(value);

                    value = props.getProperty("CutOffVersion");
                    info.cutoffRelMod = RelMod.parse(value);

                    info.downloadFileName = props.getProperty("DownloadFilename");
                    info.props = props;
                }
            } catch (Throwable t) {
                synchronized (info) {
                    info.badThing = t;
                }
                logger.debug("Unable to retrieve software update info from " + info.conID.getConnectionInfo().getSystemAlias(), t);
            }

            // Now check to see if everything's done
            synchronized (updateArray) {
                info.infoFetched = true;
                boolean allDone = true;
                for (int i = 0; i < updateArray.length; i++) {
                    if (updateArray[i].infoFetched == false) {
                        allDone = false;
                        break;
                    }
                }

                if (allDone) {
                    checkAvailableVersions();
                }
            }

            fireTableDataChanged();
        }
    }

    /**
     * Result record for one host. The version, file name and props fields stay null until a fetch
     * succeeds. On failure badThing is set instead, and infoFetched marks either outcome.
     */
    class UpdateInfo {

        ConnectedPeerID conID;
        RelMod remoteRelMod;
        RelMod cutoffRelMod;
        String downloadFileName;
        Properties props;
        Throwable badThing;
        boolean infoFetched;

        UpdateInfo(ConnectedPeerID conID) {
            this.conID = conID;
        }

        /**
         * True only when every check in getMessage passes.
         */
        boolean canBeInstalled() {
            return GOOD_TO_GO.equals(getMessage());

        }

        /**
         * The order of checks matters: the fetch state and errors come first so the null version
         * fields are never compared. A local version below the cutoff blocks updates even when the
         * remote version is newer.
         */
        String getMessage() {
            synchronized (this) {
                if (infoFetched == false) {
                    return rbh.getText("retrieving_software_information_from_the_host");
                }

                if (badThing != null) {
                    return rbh.getText("unable_to_retrieve_the_information_from_the_host");
                }

                if (currentRelMod.compareTo(cutoffRelMod) > 0) {
                    return rbh.getText("cannot_automatically_update_to_this_new_version");
                }

                if (currentRelMod.compareTo(remoteRelMod) < 0) {
                    return rbh.getText("the_software_is_a_pervious_version");
                }

                if (currentRelMod.compareTo(remoteRelMod) == 0) {
                    return rbh.getText("same_version_as_this_software");
                }

                // A blank or whitespace-only file name blocks the install even when the version
                // checks pass.
                if (downloadFileName == null || downloadFileName.trim().length() == 0) {
                    return rbh.getText("missing_download_file_name");
                }

                return GOOD_TO_GO;
            }
        }
    }

    /**
     * Lists every host with its remote version and status message. The install button is enabled
     * only while the selected row can be installed.
     */
    class UpdateDialog extends HSJDialog {

        SortableTable table;

        UpdateDialog() {
            super(parent, true);
            setTitle(rbh.getText("title"));

            // Assigns the outer installButton so checkAvailableVersions can set its tooltip.
            installButton = new JButton(rbh.getStdMsg("install"));
            installButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    doInstall();
                }
            });
            installButton.setEnabled(false);

            JButton buttonClose = new JButton(rbh.getStdMsg("close"));
            buttonClose.addActionListener(new AbstractAction() {

                public void actionPerformed(ActionEvent ev) {
                    cancelButtonAction();
                }
            });
            setCancelButton(buttonClose);

            table = new SortableTable(new UpdateInfoTM());
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Rows come from UpdateInfoDSP, which sorts a copy of updateArray on each reload.
            table.setProducer(new UpdateInfoDSP());
            table.setDisplayRefresh(false);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    UpdateInfo info = getSelectedRow();
                    if (info == null) {
                        installButton.setEnabled(false);
                    } else {
                        if (info.canBeInstalled()) {
                            installButton.setEnabled(true);
                        } else {
                            installButton.setEnabled(false);
                        }
                    }
                }
            });

            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel(rbh.getText("current_software_version") + currentRelMod.toString()),
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

            // Width 545 + 77 = 622 pixels, compared with 150 + 150 + 300 = 600 for the column
            // widths set in UpdateInfoTM.
            table.setPreferredScrollableViewportSize(new Dimension(545 + 77, 300));
            panel.add(new JScrollPane(table),
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(installButton);
            buttonPanel.add(buttonClose);
            panel.add(buttonPanel,
                    new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));


            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel, BorderLayout.CENTER);

            // The initial order is version descending, the same as the comparator's default when
            // no sort is given.
            table.setSortField(new GenericSortField(SORT_VERSION, SortField.SORT_DESCENDING));
            table.reload();
        }

        /**
         * Returns null when nothing is selected (row -1). Otherwise it reads the row's object from
         * the underlying model as an UpdateInfo.
         */
        private UpdateInfo getSelectedRow() {
            int row = table.getSelectedRow();
            DataSetTableModel dstm = (DataSetTableModel) table.getRealModel();
            UpdateInfo info = null;
            if (row > -1) {
                info = (UpdateInfo) dstm.getSafely(row, UpdateInfo.class);
            }

            return info;
        }

        /**
         * The selected row is read before the new thread starts, so a later selection change does
         * not change the target. The download runs on that new thread, not on the thread that
         * handled the click. The dialog is hidden once downloadAndInstall returns.
         */
        private void doInstall() {
            final UpdateInfo info = getSelectedRow();

            Thread t = new Thread(new Runnable() {

                public void run() {
                    // Default ASP group, kept when the RBNAPPINST lookup throws.
                    String aspGroup = "*SYSBAS";
                    commonAM = NetworkMRHelper.getCommonAM(info.conID.getProductIID());
                    try {
                        aspGroup = commonAM.getASPGroupFromRBNAPPINST();
                        logger.debug("ASPGroup from RBNAPPINST-3 is " + aspGroup);
                    } catch (Exception ex) {
                        logger.debug("ASPGroup from RBNAPPINST failed.");
                    }
                    GuiUpdateUtil.setASPGroup(aspGroup);
                    GuiUpdateUtil.downloadAndInstall(UpdateDialog.this, info.conID.getProductIID(),
                            "NET", info.props);
                    // Close the dialog
                    setVisible(false);
                }
            });
            t.setName(rbh.getMsg("downloading_update_from", info.conID.getConnectionInfo().getSystemAlias()));
            t.start();
        }

    }

    /**
     * Table model with three columns: host alias, remote version and status message. Column i uses
     * sortArray[i], so both arrays must stay aligned with the case numbers in getValueForColumn.
     */
    class UpdateInfoTM extends DataSetTableModel {

        ColumnDefinition[] columnArray;
        SortField[] sortArray = new SortField[3];

        UpdateInfoTM() {
            sortArray[0] = new GenericSortField(SORT_ALIAS, SortField.SORT_ASCENDING);
            sortArray[1] = new GenericSortField(SORT_VERSION, SortField.SORT_ASCENDING);
            sortArray[2] = new GenericSortField(SORT_MESSAGE, SortField.SORT_ASCENDING);

            setSortFields(sortArray);

            columnArray = new ColumnDefinition[3];
            columnArray[0] = new ColumnDefinition(rbh.getText("host"), 150, true);
            columnArray[1] = new ColumnDefinition(rbh.getText("version"), 150, true);
            columnArray[2] = new ColumnDefinition(rbh.getText("message"), 300, true);

            for (int i = 0; i < columnArray.length; i++) {
                columnArray[i].setSort(sortArray[i]);
            }
        }

        /**
         * Column 1 returns the RelMod object itself, which is null while a host is still
         * retrieving or after it failed. Any other column number gives an empty string.
         */
        public Object getValueForColumn(Object o, int column) {
            UpdateInfo info = (UpdateInfo) o;
            switch (column) {
                case 0:
                    return info.conID.getConnectionInfo().getSystemAlias();
                case 1:
                    return info.remoteRelMod;
                case 2:
                    return info.getMessage();
                default:
                    return "";
            }
        }

        /**
         * Returns null for a column outside 0 to 2 instead of throwing.
         */
        public com.elratia.common.core.filter.SortField getSortFieldForColumn(int column) {
            if (column < 0 || column >= sortArray.length) {
                return null;
            }
            return sortArray[column];
        }

        /**
         * Expects column 0 to 2, the indexes of columnArray.
         */
        public ColumnDefinition getColumnDefinition(int column) {
            return columnArray[column];
        }

        public int getColumnCount() {
            return columnArray.length;
        }
    }

    class UpdateInfoDSP implements DataSetProducer {

        /**
         * Ignores the user identity and the filter; only the sort field shapes the result.
         */
        public DataSet getDataSet(UserIdentity ignored, DataFilter alsoIgnored, SortField sort) {
            // Sorts a copy of the references, so updateArray, which the detector threads scan,
            // keeps the connection order.
            UpdateInfo[] newArray = new UpdateInfo[updateArray.length];
            System.arraycopy(updateArray, 0, newArray, 0, newArray.length);

            Arrays.sort(newArray, new UpdateInfoComparator(sort));

            return new ArrayDataSet(newArray);
        }
    }

    class UpdateInfoComparator implements java.util.Comparator {

        SortField sort;

        /**
         * A null sort falls back to version descending, the same order the dialog starts with.
         */
        UpdateInfoComparator(SortField sort) {
            if (sort == null) {
                sort = new GenericSortField(SORT_VERSION, SortField.SORT_DESCENDING);
            }
            this.sort = sort;
        }

        /**
         * Compares upper-cased text keys, so versions are ordered as strings. If two versions
         * printed as 10.1 and 9.0, ascending order would put 10.1 first, since '1' sorts before
         * '9'.
         */
        public int compare(Object o1, Object o2) {
            UpdateInfo i1 = (UpdateInfo) o1;
            UpdateInfo i2 = (UpdateInfo) o2;

            String s1 = getSortValue(i1);
            String s2 = getSortValue(i2);

            if (sort.getDirection() == SortField.SORT_ASCENDING) {
                return s1.compareTo(s2);
            } else {
                return s2.compareTo(s1);
            }
        }

        /**
         * A null record or a null value becomes the empty string, so hosts without a version sort
         * first when ascending. SORT_ALIAS and any unknown field use the host alias.
         */
        private String getSortValue(UpdateInfo ui) {
            if (ui == null) {
                return "";
            }

            String s = null;
            if (sort.getField() == SORT_VERSION) {
                if (ui.remoteRelMod != null) {
                    s = ui.remoteRelMod.toString();
                }
            } else if (sort.getField() == SORT_MESSAGE) {
                s = ui.getMessage();
            } else {
                s = ui.conID.getConnectionInfo().getSystemAlias();
            }

            if (s == null) {
                s = "";
            }

            s = s.toUpperCase();
            return s;
        }
    }
}

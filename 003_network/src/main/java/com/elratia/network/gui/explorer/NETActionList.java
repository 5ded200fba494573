/*
 * Builds the explorer's complete list of GUI actions and records where each action sits in that
 * list, so other code can name an action through a public static int index. The constructor stores
 * the explorer frame and calls setupActions. setupActions runs one create method per category in a
 * fixed order. Each create method makes that category's actions object, fetches its actions and
 * appends them through addAction, which returns the position it filled. The static helpers at the
 * end set an action's icon, server-connection flag, command string and its name, mnemonic and
 * description from this class's resource bundle; the per-category action classes can call them.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.AbstractActionList;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.gui.explorer.actions.ConfigurationFileActions;
import com.elratia.network.gui.explorer.actions.ConsolidatedReportActions;
import com.elratia.network.gui.explorer.actions.ExplorerActions;
import com.elratia.network.gui.explorer.actions.HostActions;
import com.elratia.network.gui.explorer.actions.NodeActions;
import com.elratia.network.gui.explorer.actions.NodeGroupActions;
import com.elratia.network.gui.explorer.actions.PacketActions;
import com.elratia.network.gui.explorer.actions.ProductActions;
import com.elratia.network.gui.explorer.actions.ProductMasterActions;
import com.elratia.network.gui.explorer.actions.ReportActions;
import com.elratia.network.gui.explorer.actions.ServerActions;
import com.elratia.network.gui.explorer.actions.SystemSetupActions;
import com.elratia.network.gui.explorer.actions.UserApplicationActions;
import com.elratia.network.gui.images.NETImages;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class NETActionList extends AbstractActionList
{
    /**
     * Shared by the static setup helpers; each text is looked up under an action id plus the
     * suffix "_name", "_mnemonic" or "_desc".
     */
    static private ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.network.gui.explorer.NETActionList");

    /**
     * Each ACT_ value is the position of one action in the array built by setupActions, so it
     * stays 0 until the first instance is constructed. Because the fields are static, every new
     * instance assigns them again from the same call order. The create methods decide the numbers,
     * not the order of declaration here: the config file actions take 0 to 3 and the node group
     * actions take 4 to 7.
     */
    public static int ACT_PROPERTIES_CONFIG_FILE;
    public static int ACT_ADD_HOST;
    public static int ACT_REMOVE_HOST;
    public static int ACT_START_NOTIFICATION;
    public static int ACT_EXIT;
    public static int ACT_PROPERTIES_NODE_GROUP;
    public static int ACT_DELETE_NODE_GROUP;
    public static int ACT_NEW_NODE_GROUP;
    public static int ACT_VIEW_NODE_GROUP_STATUSES;
    public static int ACT_REFRESH_TREE;
    public static int ACT_VIEW_STATUS_CENTER;
    public static int ACT_VIEW_MAP_CENTER;
    public static int ACT_VIEW_DASHBOARDS;
    public static int ACT_VIEW_PERFORMANCE_METRICS;
    public static int ACT_LICENSE_KEY_MANAGEMENT;
    public static int ACT_PRODUCT_UPDATES;

    public static int ACT_HELP;
    public static int ACT_ABOUT;
    public static int ACT_GUI_PREFERENCES;
    public static int ACT_UPDATE_SOFTWARE;

    /**
     * Filled by createHostActions with 20 to 27, right after the twelve explorer actions at 8 to
     * 19.
     */
    public static int ACT_PROPERTIES_HOST;
    public static int ACT_CONFIGURE_NODE_WIZARD;
    public static int ACT_HOST_START;
    public static int ACT_HOST_STOP;
    public static int ACT_CONNECT;
    public static int ACT_DISCONNECT;
    public static int ACT_VIEW_HOST_STATUSES;
    public static int ACT_VIEW_HOST_DASHBOARD;
    public static int ACT_VIEW_HOST_PERFORMANCE_CENTER;

    /**
     * Filled by createSystemSetupActions with 28 to 31, although the names read like host items.
     */
    public static int ACT_HOST_PRODUCT_LICENSE_MANAGER;
    public static int ACT_IDENTITY_MAP;
    public static int ACT_SECURITY;
    public static int ACT_NETWORK_PROFILES;
    
    public static int ACT_PROPERTIES_NODE;
    public static int ACT_NODE_START;
    public static int ACT_NODE_STOP;
    public static int ACT_NODE_PRODUCT_LICENSE_MANAGER;
    public static int ACT_CONFIGURE_NODE;
    public static int ACT_VIEW_NODE_STATUSES;
    public static int ACT_NODE_PERFORMANCE_CENTER_DETAILS;

    public static int ACT_PROPERTIES_PACKET;
    public static int ACT_INSTALL_NOW;
    public static int ACT_CHANGE_INSTALL_DATETIME;
    public static int ACT_DELETE_PACKET;
    public static int ACT_REVERSE;
    public static int ACT_HISTORY;
    public static int ACT_HISTORY_ALL;
    public static int ACT_PURGE_HISTORY;
    public static int ACT_RESEND;

    public static int ACT_PROPERTIES_PRODUCT;
    public static int ACT_VIEW_PRODUCT_STATUSES;
    public static int ACT_VIEW_PRODUCT_DASHBOARD;

    public static int ACT_PROPERTIES_PRODUCT_MASTER;
    public static int ACT_EXPLORE;

    public static int ACT_SETUP_REPORT;
    public static int ACT_SETUP_CONSOLIDATED_REPORT;

    /**
     * createServerActions assigns this group 55 to 60, then the node variants below 61 to 66, in
     * the order declared.
     */
    public static int ACT_PROPERTIES_SERVER;
    public static int ACT_OPEN_TELNET_SESSION;
    public static int ACT_VIEW_DISK_STATUS;
    public static int ACT_VIEW_SYSTEM_STATUS;
    public static int ACT_VIEW_ACTIVE_JOBS;
    public static int ACT_VIEW_SPOOL_FILE_LIST;
    
    public static int ACT_NODE_PROPERTIES_SERVER;
    public static int ACT_NODE_OPEN_TELNET_SESSION;
    public static int ACT_NODE_VIEW_SYSTEM_STATUS;
    public static int ACT_NODE_VIEW_ACTIVE_JOBS;
    public static int ACT_NODE_VIEW_SPOOL_FILE_LIST;
    public static int ACT_NODE_VIEW_DISK_STATUS;
    
    /**
     * Assigned last, 67 to 70, so a full build holds 71 actions.
     */
    public static int ACT_PROPERTIES_USER_APPLICATION;
    public static int ACT_DELETE_USER_APPLICATION;
    public static int ACT_NEW_USER_APPLICATION;
    public static int ACT_VIEW_USER_APPLICATION_STATUSES;


    /**
     * Parent window for the "not implemented" dialog shown by the instance form of actionNotDone.
     */
    private NETExplorerFrame exFrame;

    public NETActionList(NETExplorerFrame exFrame)
    {
        ValidationHelper.checkForNull("Explorer Frame", exFrame);
        this.exFrame = exFrame;

        // The list is built while the object is still being constructed. The static indices are
        // set as a side effect of this call, before the array is handed to setActions.
        setActions(setupActions());
    }

    public HSAction[] setupActions()
    {
        // A raw list. addAction uses its current size as the index of the next entry.
        ArrayList actionList = new ArrayList();

        // The order of these calls is the numbering scheme. Each call appends after the one
        // before, so moving, adding or removing one shifts the ACT_ value of every action added
        // after it.
        createConfigFileActions(actionList);
        createNodeGroupActions(actionList);
        createExplorerActions(actionList);
        createHostActions(actionList);
        createSystemSetupActions(actionList);
        createNodeActions(actionList);
        createPacketActions(actionList);
        createProductActions(actionList);
        createProductMasterActions(actionList);
        createReportActions(actionList);
        createConsolidatedReportActions(actionList);
        createServerActions(actionList);
        createUserApplicationActions(actionList);

        // Passing a zero-length HSAction array makes toArray allocate a new array of that runtime
        // type, sized to the list. That lets the cast succeed; the no-argument toArray would
        // return Object[] and the cast would fail.
        HSAction[] stub = new HSAction[0];
        return (HSAction[]) actionList.toArray(stub);
    }


    private void createConfigFileActions(ArrayList actionList)
    {
        ConfigurationFileActions configFileActions = new ConfigurationFileActions();
        ACT_PROPERTIES_CONFIG_FILE = addAction(actionList, configFileActions.getPropertiesAction());
        ACT_ADD_HOST = addAction(actionList, configFileActions.getAddHostAction());
        ACT_REMOVE_HOST = addAction(actionList, configFileActions.getRemoveHostAction());
        ACT_START_NOTIFICATION = addAction(actionList, configFileActions.getStartNotificationAction());
    }
    private void createNodeGroupActions(ArrayList actionList)
    {
        NodeGroupActions nodeGroupActions = new NodeGroupActions();
        ACT_PROPERTIES_NODE_GROUP = addAction(actionList, nodeGroupActions.getPropertiesAction());
        ACT_DELETE_NODE_GROUP = addAction(actionList, nodeGroupActions.getDeleteAction());
        ACT_NEW_NODE_GROUP = addAction(actionList, nodeGroupActions.getNewAction());
        ACT_VIEW_NODE_GROUP_STATUSES = addAction(actionList, nodeGroupActions.getViewStatusesAction());
    }

    /**
     * Indices follow the order of calls here, not the order of the field declarations. Refresh is
     * 8, help 9 and about 10, and exit and update software come last in the group at 18 and 19.
     */
    private void createExplorerActions(ArrayList actionList)
    {
        ExplorerActions explorerActions = new ExplorerActions();
        ACT_REFRESH_TREE = addAction(actionList, explorerActions.getRefreshTreeAction());
        ACT_HELP = addAction(actionList, explorerActions.getHelpAction());
        ACT_ABOUT = addAction(actionList, explorerActions.getAboutAction());
        ACT_GUI_PREFERENCES = addAction(actionList, explorerActions.getGUIPreferencesAction());
        ACT_VIEW_STATUS_CENTER = addAction(actionList, explorerActions.getStatusCenterAction());
        ACT_VIEW_MAP_CENTER = addAction(actionList, explorerActions.getMapCenterAction());
        ACT_VIEW_DASHBOARDS = addAction(actionList, explorerActions.getDashboardAction());
        ACT_VIEW_PERFORMANCE_METRICS = addAction(actionList, explorerActions.getPerformanceCenterAction());
        ACT_LICENSE_KEY_MANAGEMENT = addAction(actionList, explorerActions.getLicenseKeyManagementAction());
        ACT_PRODUCT_UPDATES = addAction(actionList, explorerActions.getProductUpdatesAction());
        
        ACT_EXIT = addAction(actionList, explorerActions.getExitAction());
        ACT_UPDATE_SOFTWARE = addAction(actionList, explorerActions.setupUpdate());
    }

    private void createHostActions(ArrayList actionList)
    {
        HostActions hostActions = new HostActions();
        ACT_PROPERTIES_HOST = addAction(actionList, hostActions.getPropertiesAction());
        ACT_CONFIGURE_NODE_WIZARD = addAction(actionList, hostActions.getConfigureAction());
        ACT_HOST_START = addAction(actionList, hostActions.getStartAction());
        ACT_HOST_STOP = addAction(actionList, hostActions.getStopAction());
        ACT_CONNECT = addAction(actionList, hostActions.getConnectAction());
        ACT_DISCONNECT = addAction(actionList, hostActions.getDisconnectAction());
        ACT_VIEW_HOST_STATUSES = addAction(actionList, hostActions.getViewStatusesAction());
        ACT_VIEW_HOST_DASHBOARD = addAction(actionList, hostActions.getViewDashboardAction());
    }

    private void createSystemSetupActions(ArrayList actionList)
    {
        SystemSetupActions systemSetupActions = new SystemSetupActions();
        // The getter name is spelled "Properites"; calls must keep that spelling.
        ACT_HOST_PRODUCT_LICENSE_MANAGER = addAction(actionList, systemSetupActions.getProductLicenseManagerAction());
        ACT_IDENTITY_MAP = addAction(actionList, systemSetupActions.getIdentityMapProperitesAction());
        ACT_SECURITY = addAction(actionList, systemSetupActions.getSecurityPropertiesAction());
        ACT_NETWORK_PROFILES = addAction(actionList, systemSetupActions.getNetworkProfilesPropertiesAction());
    }
    
    /**
     * Starts at 32, after the four system setup actions. The product license manager action is
     * appended last and gets 38, although its field is declared before configure.
     */
    private void createNodeActions(ArrayList actionList)
    {
        NodeActions nodeActions = new NodeActions();
        ACT_PROPERTIES_NODE = addAction(actionList, nodeActions.getPropertiesAction());
        ACT_NODE_START = addAction(actionList, nodeActions.getStartAction());
        ACT_NODE_STOP = addAction(actionList, nodeActions.getStopAction());
        ACT_CONFIGURE_NODE = addAction(actionList, nodeActions.getConfigureAction());
        ACT_VIEW_NODE_STATUSES = addAction(actionList, nodeActions.getViewStatusesAction());
        ACT_NODE_PERFORMANCE_CENTER_DETAILS = addAction(actionList, nodeActions.getPerformanceCenterDetailsAction());
        ACT_NODE_PRODUCT_LICENSE_MANAGER = addAction(actionList, nodeActions.getProductLicenseManagerAction());
    }

    /**
     * Nine actions from 39 to 47. Resend is appended last.
     */
    private void createPacketActions(ArrayList actionList)
    {
        PacketActions packetActions = new PacketActions();
        ACT_PROPERTIES_PACKET = addAction(actionList, packetActions.getPropertiesAction());
        ACT_INSTALL_NOW = addAction(actionList, packetActions.getInstallNowAction());
        ACT_CHANGE_INSTALL_DATETIME = addAction(actionList, packetActions.getChangeInstallTimeAction());
        ACT_DELETE_PACKET = addAction(actionList, packetActions.getDeleteAction());
        ACT_REVERSE = addAction(actionList, packetActions.getReverseAction());
        ACT_HISTORY = addAction(actionList, packetActions.getViewHistoryAction());
        ACT_HISTORY_ALL = addAction(actionList, packetActions.getViewHistoryAllAction());
        ACT_PURGE_HISTORY = addAction(actionList, packetActions.getPurgeHistoryAction());
        ACT_RESEND = addAction(actionList, packetActions.getReSendAction());
    }

    private void createProductActions(ArrayList actionList)
    {
        ProductActions productActions = new ProductActions();
        ACT_PROPERTIES_PRODUCT = addAction(actionList, productActions.getPropertiesAction());
        ACT_VIEW_PRODUCT_STATUSES = addAction(actionList, productActions.getViewStatusesAction());
        ACT_VIEW_PRODUCT_DASHBOARD = addAction(actionList, productActions.getViewDashboardDetailAction());
    }

    /**
     * The local variable is named productActions here and in the two report methods, but it holds
     * a different class in each.
     */
    private void createProductMasterActions(ArrayList actionList)
    {
        ProductMasterActions productActions = new ProductMasterActions();
        ACT_PROPERTIES_PRODUCT_MASTER = addAction(actionList, productActions.getPropertiesAction());
        ACT_EXPLORE = addAction(actionList, productActions.getExploreAction());
    }

    private void createReportActions(ArrayList actionList)
    {
        ReportActions productActions = new ReportActions();
        ACT_SETUP_REPORT = addAction(actionList, productActions.getSetupAction());
    }

    /**
     * The variable's declared type is ReportActions but it holds a ConsolidatedReportActions, so
     * the getSetupAction call runs that class's version. This gives ACT_SETUP_CONSOLIDATED_REPORT
     * 54, next to ACT_SETUP_REPORT at 53.
     */
    private void createConsolidatedReportActions(ArrayList actionList)
    {
        ReportActions productActions = new ConsolidatedReportActions();
        ACT_SETUP_CONSOLIDATED_REPORT = addAction(actionList, productActions.getSetupAction());
    }

    private void createServerActions(ArrayList actionList)
    {
        ServerActions serverActions = new ServerActions();
        ACT_PROPERTIES_SERVER = addAction(actionList, serverActions.getPropertiesAction());
        ACT_OPEN_TELNET_SESSION = addAction(actionList, serverActions.getTelnetAction());
        ACT_VIEW_DISK_STATUS = addAction(actionList, serverActions.getViewDiskStatusAction());
        ACT_VIEW_SYSTEM_STATUS = addAction(actionList, serverActions.getViewSystemStatusAction());
        ACT_VIEW_ACTIVE_JOBS = addAction(actionList, serverActions.getActiveJobListAction());
        ACT_VIEW_SPOOL_FILE_LIST = addAction(actionList, serverActions.getSpooledFileListAction());
        ACT_NODE_PROPERTIES_SERVER = addAction(actionList, serverActions.getNodePropertiesAction());
        ACT_NODE_OPEN_TELNET_SESSION = addAction(actionList, serverActions.getNodeTelnetAction());
        ACT_NODE_VIEW_SYSTEM_STATUS = addAction(actionList, serverActions.getNodeViewSystemStatusAction());
        ACT_NODE_VIEW_ACTIVE_JOBS = addAction(actionList, serverActions.getNodeActiveJobListAction());
        ACT_NODE_VIEW_SPOOL_FILE_LIST = addAction(actionList, serverActions.getNodeSpooledFileListAction());
        ACT_NODE_VIEW_DISK_STATUS = addAction(actionList, serverActions.getNodeViewDiskStatusAction());
    }
    
    private void createUserApplicationActions(ArrayList actionList) 
    {

        UserApplicationActions userApplicationtActions = new UserApplicationActions();
        ACT_PROPERTIES_USER_APPLICATION = addAction(actionList, userApplicationtActions.getPropertiesAction());
        ACT_DELETE_USER_APPLICATION = addAction(actionList, userApplicationtActions.getDeleteAction());
        ACT_NEW_USER_APPLICATION = addAction(actionList, userApplicationtActions.getNewAction());
        ACT_VIEW_USER_APPLICATION_STATUSES = addAction(actionList, userApplicationtActions.getViewStatusesAction());
    }

    /**
     * Uses the frame stored at construction, which the constructor checks before storing it.
     */
    public void actionNotDone()
    {
        actionNotDone(exFrame);
    }

    /**
     * Static so callers without an instance can pass their own parent window. showMessageDialog is
     * modal and returns only once the user closes it.
     */
    public static void actionNotDone(Frame exFrame)
    {
        // The message and title are fixed literals, not texts from the resource bundle.
        JOptionPane.showMessageDialog(exFrame, "This feature is not implemented yet.", "Not Done Yet!", JOptionPane.INFORMATION_MESSAGE);
    }

    // Appends the action and returns its index in the list.
    private int addAction(ArrayList actionList, HSAction action)
    {
        // The size before insertion is the slot the new element takes. A list holding 3 actions
        // returns 3, and adding at that position is the same as appending.
        int index = actionList.size();
        actionList.add(index, action);
        return index;
    }

    /**
     * Marks the action as needing a server connection and gives it the properties icon, then
     * applies the shared id-based setup. The same action object is returned, so the calls can be
     * chained.
     */
    public static HSAction propertiesActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/properties_16.png"));
        action.setServerConnectionRequired(true);

        return standardActionSetup(action, id, setName, setMnemonic, setDescription);
    }

    /**
     * Same pattern as propertiesActionSetup with a different icon: a server connection is required
     * before the id-based setup.
     */
    public static HSAction renameActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));
        action.setServerConnectionRequired(true);

        return standardActionSetup(action, id, setName, setMnemonic, setDescription);
    }

    public static HSAction deleteActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/delete_16.png"));
        action.setServerConnectionRequired(true);

        return standardActionSetup(action, id, setName, setMnemonic, setDescription);
    }

    /**
     * The only helper that also enables multiple row selection, besides marking the action as
     * needing a server connection.
     */
    public static HSAction newActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/document_new.png"));
        action.setServerConnectionRequired(true);
        action.setAllowsMultipleRowSelection(true);

        return standardActionSetup(action, id, setName, setMnemonic, setDescription);
    }

    /**
     * Unlike the properties, rename, delete and new helpers, start and stop set the
     * server-connection flag to false.
     */
    public static HSAction startActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/start_16.png"));
        action.setServerConnectionRequired(false);

        return standardActionSetup(action, id, setName, setMnemonic, setDescription);
    }

    public static HSAction stopActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/stop_16.png"));
        action.setServerConnectionRequired(false);

        return standardActionSetup(action, id, setName, setMnemonic, setDescription);
    }

    /**
     * Called last by every helper above. The three booleans let the caller skip any bundle text it
     * sets some other way, and each false flag avoids one bundle lookup.
     */
    public static HSAction standardActionSetup(HSAction action, String id, boolean setName, boolean setMnemonic, boolean setDescription)
    {
        // The command string is derived from the id alone and is set in every case. For example,
        // id "delete" gives "delete-command".
        action.setActionCommand(id + "-command");

        // For id "delete" the keys are "delete_name", "delete_mnemonic" and "delete_desc".
        if (setName) action.setName(rbh.getText(id + "_name"));
        // Only the first character of the mnemonic text is used, so when setMnemonic is true the
        // text must be at least one character long.
        if (setMnemonic) action.setMnemonicKey(rbh.getText(id + "_mnemonic").charAt(0));
        if (setDescription) action.setLongDescription(rbh.getText(id + "_desc"));

        return action;
    }
}

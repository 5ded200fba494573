/*
 * Runs a modal dialog that edits a map's name, the hosts and nodes it shows, and an optional
 * background image. The result is written back to an HSTreeGraph, or the main frame is asked to
 * create one. buildTree fills a checkbox tree from the frame's hosts and their connected nodes,
 * ticks what the graph already holds, and records that starting selection; jbInit then lays out
 * the form and wires the buttons. The graph's key picks the mode: 0 creates a new map, keys below
 * -1 edit the existing graph in place, and any other key leaves the tree and name read-only so
 * only the background is applied. On OK, getSelectedRootMap turns the checked rows into a
 * host-to-node-list map, and updateTreeGraph compares it with the recorded selection to add or
 * remove graph cells.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraph;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCell;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class MapCenterMapPropertiesDialog extends HSJDialog{

    /**
     * Labels, titles and error messages all come from this handler, keyed by the dialog's class
     * name.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MapCenterMapPropertiesDialog.class.getName());
    private JLabel nameLabel = new JLabel(rbh.getText("map_name"));
    /**
     * Only one of nameTextField and nameDataLabel is placed in the layout: the field for keys 0
     * and below -1, the label otherwise. The OK handler always reads the field, and jbInit fills
     * it with the graph's name in every mode.
     */
    private RestrictedInputTextField nameTextField = new RestrictedInputTextField(30,true);
    private DataLabel nameDataLabel = new DataLabel();
    private JTree tree = new JTree();
    private JLabel backgroundLabel = new JLabel(rbh.getText("background"));
    private HSJTextField backgroundTextField = new HSJTextField();

    private JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
    private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));

    private FinderButton finderButton = new FinderButton();

    private MapCenterMainFrame frame;
    private HSTreeGraph hsTreeGraph;
    /**
     * Wrappers behind the host rows (in alias order) and behind the node rows of every host; their
     * selected flags are the live state the checkboxes change and getSelectedRootMap reads.
     */
    private List selectableHostList = new ArrayList();
    private List selectableNodeList = new ArrayList();
    /**
     * Snapshot taken in buildTree of the hosts and host/node pairs the graph held when the dialog
     * opened; updateTreeGraph compares the new selection against these to decide what to add and
     * remove.
     */
    private List prevSelectedHostList = new ArrayList();
    private List prevSelectedNodeList = new ArrayList();

    /**
     * Starts from a freshly constructed graph, so the dialog's mode follows whatever key that new
     * HSTreeGraph reports.
     */
    public MapCenterMapPropertiesDialog(MapCenterMainFrame frame) {
        super(frame, true);

        this.frame = frame;
        this.hsTreeGraph = new HSTreeGraph();

        // buildTree runs first so the tree model and the selection lists exist before jbInit lays
        // out the form and wires the buttons that read them.
        buildTree();
        jbInit();
    }

    /**
     * Edits the given graph; for keys below -1 this same object is changed in place on OK.
     */
    public MapCenterMapPropertiesDialog(MapCenterMainFrame frame, HSTreeGraph hsTreeGraph) {
        super(frame, true);

        this.frame = frame;
        this.hsTreeGraph = hsTreeGraph;

        buildTree();
        jbInit();
    }

    /**
     * Builds a three-level model: a root label, one row per host, and that host's node rows
     * beneath it. Hosts already present as graph cells start checked. Node rows come from the
     * frame's live root map (marked connected), plus any extra nodes the graph's own root map
     * lists for the host; those extras are added unconnected but checked.
     */
    private void buildTree(){
        HostInfo[] hostInfos = frame.getAllHosts();
        // Case-insensitive ascending alias order; e.g. aliases "beta", "Alpha" and null sort as
        // null (treated as empty), "Alpha", "beta".
        Arrays.sort(hostInfos, new HostInfoComparator(true));

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rbh.getText("my_network"));
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        tree.setModel(model);
        tree.setShowsRootHandles(true);

        for (int i=0; i < hostInfos.length; i++){
            SelectableHostInfo selectableHostInfo = new SelectableHostInfo(hostInfos[i]);
            selectableHostList.add(selectableHostInfo);
            DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(selectableHostInfo);
            rootNode.add(hostNode);
        }

        HostInfo autoGraphHostInfo = null;

        // Walks the graph's elements to tick hosts already on the map; non-cell elements and cells
        // whose user object is not a HostInfo are ignored.
        HSTreeGraphElement[] graphElements = hsTreeGraph.getObjects();
        for(int i = 0; i < graphElements.length; i++)
        {
            if (graphElements[i] instanceof HSTreeGraphCell){
                HSTreeGraphCellObject userObject = ((HSTreeGraphCell) graphElements[i]).getUserObject();
                if (userObject != null && userObject instanceof HostInfo){
                    // For a positive key, each host cell overwrites autoGraphHostInfo, so the last
                    // host cell found decides whose custom nodes are merged below.
                    if (hsTreeGraph.getKey() > 0)
                        autoGraphHostInfo = (HostInfo) userObject;
                    // The break means only the first matching wrapper is ticked and recorded; a
                    // graph host that is not among frame.getAllHosts() is neither ticked nor
                    // recorded.
                    Iterator iter = selectableHostList.iterator();
                    while (iter.hasNext()){
                        SelectableHostInfo selectableHostInfo = (SelectableHostInfo) iter.next();
                        if (userObject.equals(selectableHostInfo.getHostInfo())){
                            selectableHostInfo.setSelected(true);
                            prevSelectedHostList.add(selectableHostInfo.getHostInfo());
                            break;
                        }
                    }
                }
            }
        }

        for (int i=0; i < rootNode.getChildCount(); i++){
            DefaultMutableTreeNode hostNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
            SelectableHostInfo selectableHostInfo = (SelectableHostInfo) hostNode.getUserObject();
            HostInfo hostInfo = selectableHostInfo.getHostInfo();
            // The frame's root map gives the nodes currently connected to this host; a host with
            // no entry gets no connected node rows.
            List nodeInfoList = (List) frame.getRootMap().get(hostInfo);
            if (nodeInfoList != null){
                Iterator iter = nodeInfoList.iterator();
                while (iter.hasNext()){
                    SelectableNodeInfo selectableNodeInfo = new SelectableNodeInfo(selectableHostInfo, (NodeInfo) iter.next());
                    selectableNodeInfo.setConnected(true);
                    selectableNodeList.add(selectableNodeInfo);
                    selectableHostInfo.addSelectableNodeInfo(selectableNodeInfo);
                    hostNode.add(new DefaultMutableTreeNode(selectableNodeInfo));
                }
            }

            // With no auto host, every host's custom nodes are merged; for a positive key, only
            // the recorded host's are.
            if (autoGraphHostInfo == null || autoGraphHostInfo.equals(hostInfo)){
                Map customRootMap = hsTreeGraph.getRootMap();
                if (customRootMap != null){
                    List nodeInfoListFromGraph = (List) customRootMap.get(hostInfo);
                    if (nodeInfoListFromGraph != null){
                        Iterator iter = nodeInfoListFromGraph.iterator();
                        while (iter.hasNext()){
                            boolean found = false;
                            NodeInfo nodeInfoFromGraph = (NodeInfo) iter.next();
                            // Every node the graph lists for this host is recorded as previously
                            // selected, whether or not it was already a tree row.
                            prevSelectedNodeList.add(new HostInfoNodeInfoPair(hostInfo, nodeInfoFromGraph));
                            for (int j=0; j < hostNode.getChildCount(); j++){
                                DefaultMutableTreeNode nodeNode = (DefaultMutableTreeNode) hostNode.getChildAt(j);
                                SelectableNodeInfo selectableNodeInfo = (SelectableNodeInfo) nodeNode.getUserObject();
                                NodeInfo nodeInfoFromTree = selectableNodeInfo.getNodeInfo();
                                if (nodeInfoFromGraph.equals(nodeInfoFromTree)){
                                    selectableNodeInfo.setSelected(true);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found){
                                // This node is currently not connected - but it should be shown in this editor
                                // because it is connected in a custom graph
                                SelectableNodeInfo selectableNodeInfo = new SelectableNodeInfo(selectableHostInfo, nodeInfoFromGraph);
                                selectableNodeList.add(selectableNodeInfo);
                                selectableHostInfo.addSelectableNodeInfo(selectableNodeInfo);
                                selectableNodeInfo.setSelected(true);
                                hostNode.add(new DefaultMutableTreeNode(selectableNodeInfo));
                            }
                        }
                    }
                }
            }
        }

        // Checkboxes are enabled and the tree editable only for key 0 or keys below -1; in other
        // modes the renderer shows disabled boxes, and only on checked rows.
        tree.setCellRenderer(new CheckBoxTreeNodeRenderer(hsTreeGraph.getKey() == 0 || hsTreeGraph.getKey() < -1));
        if (hsTreeGraph.getKey() == 0 || hsTreeGraph.getKey() < -1){
            tree.setCellEditor(new CheckBoxTreeNodeEditor());
            tree.setEditable(true);
        }

    }

    /**
     * Lays out the form and attaches listeners; the name field, name label and background field
     * start from the graph's current values.
     */
    private void jbInit(){

        setTitle(rbh.getText("title"));

        setDefaultButton(okButton);
        setCancelButton(cancelButton);

        nameTextField.setText(hsTreeGraph.getName());
        nameDataLabel.setText(hsTreeGraph.getName());
        backgroundTextField.setText(hsTreeGraph.getGraphBackground());

        // Host rows are expanded once the window opens, so every node row is visible without a
        // click.
        WindowListener treeWindowListener = new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // expand tree so children are visible
                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
                for (int i=0; i < rootNode.getChildCount(); i++){
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
                    tree.expandPath(new TreePath(childNode.getPath()));
                }
            }
        };

        addWindowListener(treeWindowListener);

        // Opens a file chooser limited to jpg, gif and png files, starting in the maps folder
        // under the working directory.
        finderButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setCurrentDirectory(new File(System.getProperty("user.dir"),"maps"));

                ImageFileFilter filter = new ImageFileFilter();
                filter.addExtension("jpg");
                filter.addExtension("gif");
                filter.addExtension("png");
                filter.setDescription(rbh.getText("set_background_image_filter_desc"));
                chooser.setFileFilter(filter);
                chooser.setDialogTitle(rbh.getText("set_background_image_title"));
                chooser.setMultiSelectionEnabled(false);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setApproveButtonText(rbh.getText("set_background_image_approve_button"));

                // reopen the chooser until it is cancelled or an existing file is chosen
                int returnVal = 0;
                do {
                    returnVal = chooser.showOpenDialog(frame);
                } while (returnVal != JFileChooser.CANCEL_OPTION && !chooser.getSelectedFile().exists());

                // The loop exits only on cancel or on an existing file, so this copies that file's
                // absolute path into the background field.
                if (returnVal != JFileChooser.CANCEL_OPTION){
                    if (chooser.getSelectedFile().exists()){
                        backgroundTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                    }
                }
            }
        });

        okButton.addActionListener(new ActionListener(){

            // Validates the name, then its uniqueness, then the background; the first failing
            // check shows its error, moves focus to the offending field and returns, leaving the
            // dialog open.
            public void actionPerformed(ActionEvent e) {
                String mapName = nameTextField.getText();

                String background = backgroundTextField.getText();
                File backgroundFile = new File(background);

                // The name is trimmed first, so a name of only spaces counts as empty; the trimmed
                // value is then written back into the field.
                mapName = mapName.trim();
                if (mapName == null || mapName.length() == 0){
                    JOptionPane.showMessageDialog(MapCenterMapPropertiesDialog.this, rbh.getMsg("no_map_name"),
                        rbh.getStdMsg("error_noun") , JOptionPane.ERROR_MESSAGE);
                    nameTextField.requestFocusInWindow();
                    return;
                }

                nameTextField.setText(mapName);

                // Uniqueness against the frame's existing maps is checked only when creating a map
                // (key 0).
                if (hsTreeGraph.getKey() == 0 && frame.mapExists(mapName)){

                    JOptionPane.showMessageDialog(MapCenterMapPropertiesDialog.this, rbh.getMsg("invalid_map_name", mapName),
                        rbh.getStdMsg("error_noun") , JOptionPane.ERROR_MESSAGE);
                    nameTextField.requestFocusInWindow();
                    return;
                }

                // A non-empty background must name an existing regular file; a directory path
                // fails isFile and is rejected.
                if (background != null && background.length() > 0){
                    if (!backgroundFile.isFile()){
                        JOptionPane.showMessageDialog(MapCenterMapPropertiesDialog.this, rbh.getMsg("invalid_background"),
                            rbh.getStdMsg("error_noun") , JOptionPane.ERROR_MESSAGE);
                        backgroundTextField.requestFocusInWindow();
                        return;
                    }
                }

                // An empty background is passed on as null rather than as an empty string.
                if (background != null && background.length() == 0)
                    background = null;

                // Key 0 hands the name and checked map to the frame, which returns the new graph;
                // reassigning hsTreeGraph here makes the background below land on that new graph
                // rather than on the blank one.
                if (hsTreeGraph.getKey() == 0){
                    hsTreeGraph = frame.addHSTreeGraph(mapName, getSelectedRootMap());
                }
                else if (hsTreeGraph.getKey() < -1){
                    hsTreeGraph.setName(mapName);
                    hsTreeGraph.setRootMap(getSelectedRootMap());
                    updateTreeGraph();
                    frame.setSelectedTabTitle(mapName);
                }

                hsTreeGraph.setGraphBackground(background);
                // Finishes through cancelButtonAction, the same call the Cancel button makes, once
                // the changes are applied.
                cancelButtonAction();

            }
        });

        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });

        // Row 0 holds the name, row 1 the tree spanning five columns and taking all extra space,
        // row 2 the background label, field and finder button, and row 3 OK and Cancel; anchor 17
        // is GridBagConstraints.WEST.
        setMinimumSize(new Dimension(600,400));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(nameLabel,     // Name Label
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,17, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Editable modes get the text field; other modes show the name as a fixed label with 100
        // pixels of extra horizontal padding.
        if (hsTreeGraph.getKey() == 0 || hsTreeGraph.getKey() < -1)
            panel.add(nameTextField,     // Name TextField
            new GridBagConstraints(1, 0, 2, 1, 1, 0.0
            ,17, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        else
            panel.add(nameDataLabel,     // Name DataLabel
            new GridBagConstraints(1, 0, 2, 1, 1, 0.0
            ,17, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 100, 0));

        panel.add(new JScrollPane(tree),     // Tree with nodes and hosts
                new GridBagConstraints(0, 1, 5, 1, 1.0, 1.0
                ,17, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        panel.add(backgroundLabel,     // Background Label
                new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                ,17, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        panel.add(backgroundTextField,     // Background TextField
                new GridBagConstraints(2, 2, 1, 1, 1, 0.0
                ,17, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        finderButton.setFinderButtonSize();
        panel.add(finderButton,     // Finder Button
                new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
                ,17, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));

        panel.add(okButton,     // OK Button
                new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        panel.add(cancelButton,     // Cancel Button
                new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));

        getContentPane().add(panel);
    }

    /**
     * Brings the graph's cells in line with the checkboxes by comparing them with the snapshot
     * from buildTree: newly checked hosts and nodes are added, and unchecked ones are removed. New
     * cells go on a row at y 0, each 200 pixels right of the last one added in this call.
     */
    private void updateTreeGraph(){

        // Running x offset. E.g. a new host with two checked nodes, plus one new node on an old
        // host, gives x 200, 400, 600 and 800, in the HashMap's iteration order.
        int x = 0;
        // Each getSelectedRootMap call builds a fresh map from the same checkbox state, so the
        // keys walked here and the lists fetched below agree.
        Iterator iter = getSelectedRootMap().keySet().iterator();
        while (iter.hasNext()){
            HostInfo newHostInfo = (HostInfo) iter.next();
            boolean found = false;
            {
                Iterator iter2 = prevSelectedHostList.iterator();
                while (iter2.hasNext())
                    if (newHostInfo.equals((HostInfo) iter2.next())){
                        found = true;
                        break;
                    }
            }
            // A host that was not on the map before is added together with all its checked nodes.
            if (!found){
                x += 200;
                hsTreeGraph.add(newHostInfo, x, 0);
                List newNodeList = (List) getSelectedRootMap().get(newHostInfo);
                Iterator iter3 = newNodeList.iterator();
                while (iter3.hasNext()){
                    NodeInfo newNodeInfo = (NodeInfo) iter3.next();
                    x += 200;
                    hsTreeGraph.add(newNodeInfo, x, 0);
                }
            }else{
                // For a host already on the map, only nodes not recorded under this same host are
                // added.
                List newNodeList = (List) getSelectedRootMap().get(newHostInfo);
                Iterator iter3 = newNodeList.iterator();
                while (iter3.hasNext()){
                    NodeInfo newNodeInfo = (NodeInfo) iter3.next();
                    boolean foundNode = false;
                    Iterator iter4 = prevSelectedNodeList.iterator();
                    while (iter4.hasNext()){
                        HostInfoNodeInfoPair prevNodeInfo = (HostInfoNodeInfoPair) iter4.next();
                        if (newNodeInfo.equals(prevNodeInfo.nodeInfo) && newHostInfo.equals(prevNodeInfo.hostInfo))
                            foundNode = true;
                    }

                    if (!foundNode){
                        x += 200;
                        hsTreeGraph.add(newNodeInfo, x, 0);
                    }
                }
            }
        }

        {
            // A previously present host is removed when its wrapper is now unchecked; host removal
            // runs before node removal.
            Iterator iter1 = prevSelectedHostList.iterator();
            while (iter1.hasNext()){
                HostInfo prevHostInfo = (HostInfo) iter1.next();
                boolean foundHost = false;
                {
                    Iterator iter2 = selectableHostList.iterator();
                    while (iter2.hasNext()){
                        SelectableHostInfo selectableHostInfo = (SelectableHostInfo) iter2.next();
                        if (prevHostInfo.equals(selectableHostInfo.getHostInfo())){
                            if (selectableHostInfo.isSelected())
                                foundHost = true;
                            break;
                        }
                    }
                }
                if (!foundHost){
                    hsTreeGraph.remove(prevHostInfo);
                }
            }
        }
        {
            // Each recorded host/node pair is removed unless its row is still checked; matching
            // uses both node and host, so the same node under two hosts is handled separately.
            Iterator iter2 = prevSelectedNodeList.iterator();
            while (iter2.hasNext()){
                HostInfoNodeInfoPair prevNodeInfo = (HostInfoNodeInfoPair) iter2.next();
                boolean foundNode = false;
                {
                    Iterator iter21 = selectableNodeList.iterator();
                    while (iter21.hasNext()){
                        SelectableNodeInfo selectableNodeInfo = (SelectableNodeInfo) iter21.next();
                        if (prevNodeInfo.nodeInfo.equals(selectableNodeInfo.getNodeInfo()) && prevNodeInfo.hostInfo.equals(selectableNodeInfo.getHostInfo())){
                            if (selectableNodeInfo.isSelected())
                                foundNode = true;
                            break;
                        }
                    }
                }
                if (!foundNode){
                    hsTreeGraph.remove(prevNodeInfo.hostInfo, prevNodeInfo.nodeInfo);
                }
            }
        }
    }

    /**
     * Builds a new map from each checked host to a list of its checked nodes. A checked node whose
     * host is unchecked is left out, a checked host with no checked nodes maps to an empty list,
     * and a node already in the list is not added twice.
     */
    private Map getSelectedRootMap(){
        Map selectedRootMap = new HashMap();

        Iterator iter = selectableHostList.iterator();
        while (iter.hasNext()){
            SelectableHostInfo selectableHostInfo = (SelectableHostInfo) iter.next();
            if (selectableHostInfo.isSelected())
                selectedRootMap.put(selectableHostInfo.getHostInfo(), new ArrayList());
        }

        Iterator iter1 = selectableNodeList.iterator();
        while (iter1.hasNext()){
            SelectableNodeInfo selectableNodeInfo = (SelectableNodeInfo) iter1.next();
            if (selectableNodeInfo.isSelected()){
                Iterator iter2 = selectedRootMap.keySet().iterator();
                while (iter2.hasNext()){
                    HostInfo hostInfo = (HostInfo) iter2.next();
                    if (hostInfo.equals(selectableNodeInfo.getHostInfo())){
                        List nodeInfoList = (List) selectedRootMap.get(selectableNodeInfo.getHostInfo());
                        if (!nodeInfoList.contains(selectableNodeInfo.getNodeInfo()))
                            nodeInfoList.add(selectableNodeInfo.getNodeInfo());
                        break;
                    }
                }
            }
        }
        return selectedRootMap;
    }

    /**
     * Records which host a previously shown node sat under, so updateTreeGraph can match on both
     * host and node.
     */
    private class HostInfoNodeInfoPair {

        private HostInfo hostInfo;
        private NodeInfo nodeInfo;

        public HostInfoNodeInfoPair(HostInfo hostInfo, NodeInfo nodeInfo){
            this.hostInfo = hostInfo;
            this.nodeInfo = nodeInfo;
        }
    }

    /**
     * Draws each row as the default label (icon and text) in the left cell of a panel with a
     * checkbox on the right; the tree paints the returned panel, not this label alone.
     */
    private class CheckBoxTreeNodeRenderer extends DefaultTreeCellRenderer{

        private JPanel panel = new JPanel(new GridBagLayout());
        private JCheckBox checkBox = new JCheckBox();
        private boolean enabled;

        public CheckBoxTreeNodeRenderer(boolean enabled){
            this.enabled = enabled;
            // A disabled box still shows the selection but cannot be clicked; this is how the
            // read-only modes are drawn.
            checkBox.setEnabled(enabled);
            checkBox.setOpaque(false);
            panel.setOpaque(false);
            panel.setBackground(UIManager.getColor("Tree.textBackground"));
            panel.add(this,
                    new GridBagConstraints(0, 0, 1, 1, 1, 0.0
                    ,17, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // Anchor 13 is GridBagConstraints.EAST, which keeps the box at the right edge.
            panel.add(checkBox,
                    new GridBagConstraints(1, 0, 1, 1, 1, 0.0
                    ,13, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // Every row panel gets the same fixed size of 120 by 20.
            panel.setMinimumSize(new Dimension(120,20));
            panel.setPreferredSize(new Dimension(120,20));
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Row 0 is the root label, a plain string, so it gets a document icon and no checkbox;
            // this relies on the root being drawn as the first row.
            if (row == 0) {
                setIcon(NETImages.getImage("com/elratia/network/gui/images/document.png"));
                checkBox.setVisible(false);
            }else{
                // Other rows hold SelectableInfo wrappers; the icon depends on whether the wrapper
                // is a host or a node and on its connected flag.
                SelectableInfo selectableInfo = (SelectableInfo) ((DefaultMutableTreeNode) value).getUserObject();
                if (selectableInfo instanceof SelectableHostInfo){
                    if (selectableInfo.isConnected()){
                        setIcon(NETImages.getImage("com/elratia/network/gui/images/host.png"));
                    }else{
                        setIcon(NETImages.getImage("com/elratia/network/gui/images/host-not-connected-16.png"));
                    }
                }else if (selectableInfo instanceof SelectableNodeInfo){
                    if (selectableInfo.isConnected()){
                        setIcon(NETImages.getImage("com/elratia/network/gui/images/node_indiv.png"));
                    }else{
                        setIcon(NETImages.getImage("com/elratia/network/gui/images/node_indiv_not_connected.png"));
                    }
                }
                // A disabled renderer hides unchecked boxes, so read-only maps show ticks only on
                // their members.
                checkBox.setVisible(enabled || selectableInfo.isSelected());
                checkBox.setSelected(selectableInfo.isSelected());
            }
            return panel;
        }

        public JCheckBox getCheckBox(){
            return checkBox;
        }
    }

    /**
     * Lets a click on a host or node row toggle that wrapper's selected flag; it paints with its
     * own always-enabled renderer, so the box being edited responds to clicks.
     */
    private class CheckBoxTreeNodeEditor extends AbstractCellEditor implements TreeCellEditor{

        private SelectableInfo selectableInfo;
        private CheckBoxTreeNodeRenderer renderer = new CheckBoxTreeNodeRenderer(true);

        public CheckBoxTreeNodeEditor(){
            renderer.getCheckBox().addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // Copies the new checkbox state to the wrapper bound in
                    // getTreeCellEditorComponent, then ends editing so the tree goes back to its
                    // own renderer.
                    selectableInfo.setSelected(renderer.getCheckBox().isSelected());
                    stopCellEditing();
                }
            });
        }

        public boolean isCellEditable(EventObject e){
            // The root label is a plain string, so only host and node rows can be edited.
            TreePath path = (e instanceof MouseEvent) ? tree.getPathForLocation(((MouseEvent) e).getX(), ((MouseEvent) e).getY()) : tree.getLeadSelectionPath();
            return path != null && path.getPathCount() > 1;
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row){
            // Remembers the row's wrapper so the checkbox listener knows which object to update;
            // hasFocus is forced to true for the edited row.
            selectableInfo = (SelectableInfo) ((DefaultMutableTreeNode) value).getUserObject();
            return renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
        }

        /**
         * Returns the same wrapper the row already holds, so when the tree stores the edited value
         * back, the row keeps its object.
         */
        public Object getCellEditorValue(){
            return selectableInfo;
        }
    }

    /**
     * Orders HostInfo objects by alias, ignoring case and treating null aliases as empty; when
     * ascending is false, the order is reversed.
     */
    private static class HostInfoComparator implements java.util.Comparator
    {
        boolean ascending;

        HostInfoComparator(boolean ascending)
        {
            super();
            this.ascending = ascending;
        }

        public int compare(Object o1, Object o2)
        {
            HostInfo p1 = (HostInfo) o1;
            HostInfo p2 = (HostInfo) o2;
            return sortByString(p1.getAlias(), p2.getAlias());
        }

        private int sortByString(String s1, String s2)
        {
            if(s1 == null)
                s1 = "";
            if(s2 == null)
                s2 = "";

            // Uppercasing before compareTo makes "alpha" and "ALPHA" equal; e.g. "beta" against
            // "Alpha" compares "BETA" with "ALPHA" and returns a positive value, so Alpha sorts
            // first.
            String S1 = s1.toUpperCase();
            String S2 = s2.toUpperCase();
            if(ascending)
                return S1.compareTo(S2);
            else
                return S2.compareTo(S1);
        }

        public boolean equals(Object obj)
        {
            return(false);
        }
    }
}

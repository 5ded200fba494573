/*
 * Builds a two-level tree of hosts and the products of one product code that run on them.
 * setupTree asks the info manager for the product proxies, resolves each product's network node,
 * system and host, and keeps one host per distinct alias name. A second pass gives each host a
 * child node per product whose node resolves to that host. The constructor stores infoManager and
 * productCode before jbInit, because jbInit builds the tree from them. Callers read the user's
 * pick from the public tml listener.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeFinderPanel extends JPanel {
    private final static Logger logger = LogManager.getLogger(NodeFinderPanel.class);
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeFinderPanel.class.getName());

    private INetworkHostInfoManager infoManager;
    private ProductProxy[] productProxyList;
    /**
     * Scratch fields overwritten on each pass of setupTree's loops; after construction they hold
     * only the last values handled.
     */
    private ProductProxy productProxy;
    private ProductProxy hostProxy;
    private ProductProxy nodeProxy;
    private ProductProxy prodProxy;
    private SystemProxy systProxy;
    private int nodeProductIID;
    private String productCode;

    private JTree tree = new JTree();
    /**
     * Public so callers can read getSelectedText once the user has picked a node.
     */
    public NodeFinderTreeMouseListener tml;

    private JPanel contentPane;
    private JLabel infoLabel = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();

    protected boolean node = false;

    //Construct the panel
    public NodeFinderPanel(INetworkHostInfoManager infoManager, String productCode) {
        this.infoManager = infoManager;
        this.productCode = productCode;
        // Must come after both assignments above, since jbInit hands infoManager and productCode
        // to setupTree.
        jbInit();
    }

    //Component initialization
    private void jbInit() {
        tml = new NodeFinderTreeMouseListener();

        contentPane = this;
        contentPane.setLayout(gridBagLayout1);

        infoLabel.setText(rbh.getText("selection"));
        infoLabel.setLayout(flowLayout1);
        infoLabel.setFont(infoLabel.getFont().deriveFont(Font.BOLD));
        flowLayout1.setAlignment(FlowLayout.LEFT);
        contentPane.setPreferredSize(new Dimension(485, 400));
        // The tree is filled before the listener and single-selection mode are set, so building
        // the model fires no listener work.
        setupTree(infoManager, productCode);
        tree.addMouseListener(tml);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // The label sits in row 0 across three columns at its natural size, and the scroll pane in
        // row 1 takes all spare space in both directions through its 1.0 weights and BOTH fill.
        contentPane.add(infoLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        contentPane.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        jScrollPane1.getViewport().add(tree, null);

    }

    /**
     * First pass gathers one NodeProduct per product and the distinct hosts. Second pass inserts
     * host nodes under the root and product nodes under their host.
     */
    private void setupTree(INetworkHostInfoManager infoManager, String ProductCode) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("/");
        DefaultTreeModel model = new DefaultTreeModel(root);
        model = new DefaultTreeModel(root);
        NodeFinderTreeCellRenderer renderer = new NodeFinderTreeCellRenderer();
        tree.setCellRenderer(renderer);

        Vector<NodeProduct> nodeList = new Vector<NodeProduct>();
        Vector<ProductProxy> hostList = new Vector<ProductProxy>();
        try{
            productProxyList = infoManager.listProducts(ProductCode);
            // A null result skips both passes, leaving a tree with only the "/" root.
            if(productProxyList != null){
                for(int i = 0; i < productProxyList.length; i++){
                    productProxy = productProxyList[i];
                    nodeProductIID = productProxy.getNodeProductIID();
                    // Failures for a single product are logged and that product is left out, while
                    // the loop goes on with the rest.
                    try{

                        boolean found = false;
                        ProductProxy networkNode = infoManager.get(new ProductIID(nodeProductIID));
                        SystemProxy system = infoManager.get(new SystemIID(productProxy.getSystemIID()));
                        NodeProduct np = new NodeProduct(networkNode, productProxy, system);
                        nodeList.addElement(np);
                        hostProxy = infoManager.getHost(networkNode);
                        // Hosts are compared by alias name, not by identity. Products on hosts A,
                        // A and B yield hostList [A, B], in first-seen order.
                        if(hostList.size() > 0){
                            for(int j = 0; j < hostList.size(); j++){
                                ProductProxy h = hostList.elementAt(j);
                                if(h.getAliasName().compareTo(hostProxy.getAliasName()) == 0){
                                    found = true;
                                }
                            }
                        }
                        if(!found){
                            hostList.addElement(hostProxy);
                        }
                    }catch(Exception ex){
                        logger.info(ex.getMessage());
                    }
                }
                for(int i = 0; i < hostList.size(); i++){
                    hostProxy = hostList.elementAt(i);
                    DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(hostProxy.getAliasName());
                    // Index i matches the host's place in hostList, so hosts appear in first-seen
                    // order.
                    model.insertNodeInto(hostNode, root, i);
                    int nodeCount = 0;
                    for(int j = 0; j < nodeList.size(); j++){
                        NodeProduct np = nodeList.elementAt(j);
                        nodeProxy = np.getNode();
                        prodProxy = np.getProd();
                        systProxy = np.getSystem();
                        try{
                            // The host is resolved again for each node and matched by alias name,
                            // as in the first pass. nodeCount keeps children in nodeList order
                            // under each host.
                            ProductProxy thisHostProxy = infoManager.getHost(nodeProxy);
                            if(thisHostProxy.getAliasName().compareTo(hostProxy.getAliasName()) == 0){
                                // Label is the system alias, a spaced dash, then the product
                                // location.
                                DefaultMutableTreeNode myNode = new DefaultMutableTreeNode(systProxy.getAliasName() + " - " + prodProxy.getLocation());
                                model.insertNodeInto(myNode, hostNode, nodeCount);
                                nodeCount++;
                            }
                        }catch(Exception ex){
                            logger.info(ex.getMessage());
                        }
                    }
                }
            }

        }catch(Exception ex){
            // An outer failure shows a dialog but does not stop the model from being set below, so
            // any nodes inserted so far still appear.
            ThrowableDialog.showThrowable(this.getParent(), rbh.getText("node_finder"), ex.getMessage(), ex);
        }
        tree.setModel(model);
        // Expanding and selecting the root shows the host level at once and makes "/" the first
        // selection.
        TreePath tp = new TreePath(model.getPathToRoot(root));
        if(tp != null)
        {
            if(!tree.isExpanded(tp))
            {
                tree.expandPath(tp);
            }
            tree.setSelectionPath(tp);
        }
    }

    /**
     * Holds the network node, product and system resolved for one listed product, so the second
     * pass need not query them again.
     */
    class NodeProduct{
        final ProductProxy networkNode;
        final ProductProxy prod;
        final SystemProxy system;

        public NodeProduct(ProductProxy node, ProductProxy prod, SystemProxy system){
            this.networkNode = node;
            this.prod = prod;
            this.system = system;
        }

        public ProductProxy getNode(){
            return networkNode;
        }

        public ProductProxy getProd(){
            return prod;
        }

        public SystemProxy getSystem(){
            return system;
        }

        /**
         * Seeded with 19 and multiplied by 23 before each field is added, so field order affects
         * the result.
         */
        public int hashCode(){
            int hashCode = 19;
            hashCode = hashCode * 23 + networkNode.hashCode();
            hashCode = hashCode * 23 + prod.hashCode();
            hashCode = hashCode * 23 + system.hashCode();
            return hashCode;
        }

        public boolean equals(Object o){
            // Requires the exact same class, so no subclass instance ever equals a NodeProduct.
            if(o == null || !o.getClass().equals(getClass())){
                return false;
            }
            NodeProduct other = (NodeProduct) o;
            return prod.equals(other.prod) && networkNode.equals(other.networkNode) && system.equals(other.system);
        }

    }

}

/*
 * Shows product master properties without allowing edits: name, description, release level and
 * product master location. loadObject reads the name, version and installed flag from a
 * ProductMasterProxy and fetches the product defaults by that name. setObject fills the labels
 * from those defaults, except the release level, which comes from the version stored by
 * loadObject. The OK button is hidden, the cancel button is labelled close, and saveObject does
 * nothing.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductMasterProxy;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMasterPropertiesPanel extends PropertiesPanel {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMasterPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(ProductMasterPropertiesPanel.class);

    /**
     * name and version are filled by loadObject. setObject displays version, so the release level
     * only shows once loadObject has run.
     */
    private String name;
    private String version;
    private ProductDefaults productDefaults;

    private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun") + ":");
    private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description") + ":");
    private JLabel versionLabel = new JLabel(rbh.getStdMsg("release_level") + ":");
    private JLabel pmLocationLabel = new JLabel(rbh.getText("product_master_location") + ":");
    private DataLabel nameDataLabel = new DataLabel();
    private DataLabel descriptionDataLabel = new DataLabel();
    private DataLabel versionDataLabel = new DataLabel();
    private DataLabel pmLocationDataLabel = new DataLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    boolean isProductMasterInstalled;

    public ProductMasterPropertiesPanel(BasicIdentifier routingID) {

        super(routingID);
        jbInit();
    }

    @Override
    protected String getPreferredTitle() {
        return rbh.getText("title");
    }

    /**
     * Labels the cancel button as "Close", since this panel is read-only.
     */
    @Override
    protected String getCancelButtonText() {
        return rbh.getStdMsg("close_verb");
    }

    @Override
    protected void loadOptions(Object object) throws Exception {
        ProductDefaults productDefaults = (ProductDefaults) object;
    }

    @Override
    protected boolean allowResizing() {
        return false;
    }

    @Override
    protected Object loadObject(Proxy routeInfo) throws Exception {
        // The cast through Object turns the Proxy into a ProductMasterProxy. A routeInfo of any
        // other type throws ClassCastException here.
        ProductMasterProxy pmProxy = (ProductMasterProxy) (Object) routeInfo;

        name = pmProxy.getName();
        version = pmProxy.getVersion();
        isProductMasterInstalled = pmProxy.isProductMasterInstalled();
        // The defaults are fetched by name, so the returned object depends on the names of product
        // defaults being unique.
        return NetworkMRHelper.getProductDefaultsDM(getRoutingID()).getByName(name);
    }

    @Override
    protected void resetFields() {
        // Clearing shows empty defaults. version is not reset here, so setObject still shows the
        // version that loadObject last stored.
        name = null;
        setObject(new ProductDefaults());
    }

    @Override
    public void setObject(Object data) {
        productDefaults = (ProductDefaults) data; // keep reference for getObject

        nameDataLabel.setText(productDefaults.getName());
        descriptionDataLabel.setText(productDefaults.getDescription());
        pmLocationDataLabel.setText(productDefaults.getProductMasterLibrary());
        versionDataLabel.setText(version);
    }

    @Override
    public Object getObject() {
        // Copies the three displayed texts back onto the held defaults and returns that same
        // object.
        productDefaults.setName(nameDataLabel.getText());
        productDefaults.setDescription(descriptionDataLabel.getText());
        productDefaults.setProductMasterLibrary(pmLocationDataLabel.getText());
        return productDefaults;
    }

    @Override
    protected void saveObject(Object data) throws Exception {

    }

    private void jbInit() {
        // With OK hidden, the only button left to close the dialog is cancel, relabelled by
        // getCancelButtonText.
        this.setOKButtonHidden(true);
        BorderFactory
                .createEtchedBorder(Color.white, new Color(148, 145, 140));

        this.setLayout(gridBagLayout1);

        // Labels sit in column 0 with a left inset of 8, and values sit in column 1 with a right
        // inset of 10. Only the location value has weight in both directions, so extra space
        // collects after the last row instead of spreading the rows apart.
        this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        6, 8, 6, 6), 0, 0));
        this.add(nameDataLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        6, 6, 6, 10), 0, 0));
        this.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        6, 8, 6, 6), 0, 0));
        this.add(descriptionDataLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        6, 6, 6, 10), 0, 0));

        this.add(versionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        6, 8, 6, 6), 0, 0));
        this.add(versionDataLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        6, 6, 6, 10), 0, 0));
        this.add(pmLocationLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                        6, 8, 6, 6), 0, 0));
        this.add(pmLocationDataLabel, new GridBagConstraints(1, 3, 1, 1, 1.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 10), 0, 0));

        setHelpMapID(NETHelpManager.NET_PRODUCT_MASTER_PROPS);
    }
}

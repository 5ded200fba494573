/*
 * Shows the same centred image for every explorer node. The constructor lays out a single centred
 * label, and loadData sets that label's icon without using the node or the identifier.
 */
package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.QuickViewable;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.network.gui.images.NETImages;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The default NET quick view GUI. It displays the standard NET logo.
 */
public class DefaultQuickView extends JPanel implements QuickViewable {

	private Logger logger = LogManager.getLogger(DefaultQuickView.class);

	private JLabel imageLabel = new JLabel();

	
	public DefaultQuickView() {
		jbInit();
	}

	
	private void jbInit() {
		setLayout(new BorderLayout());
		this.imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		add(this.imageLabel, BorderLayout.CENTER);
	}
	
	
	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		// The image is fetched again on every loadData call, whatever node or identifier is
		// passed.
		ImageIcon image = NETImages.getImageOrFail("com/elratia/network/gui/images/Network_qv.png");
		this.imageLabel.setIcon(image);
	}

}

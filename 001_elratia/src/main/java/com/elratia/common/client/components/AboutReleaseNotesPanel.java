/*
 * Wraps an HTMLFilePane for the given path in a scroll pane that fills the panel inside a raised
 * bevel border. The pane is created before jbInit adds it.
 */
package com.elratia.common.client.components;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AboutReleaseNotesPanel extends JPanel {
    private BorderLayout borderLayout1 = new BorderLayout();

    private HTMLFilePane filePane;

    private JScrollPane sp = new JScrollPane();

    public AboutReleaseNotesPanel(String filePath) {
	this.filePane = new HTMLFilePane(filePath);

	jbInit();
    }

    void jbInit() {
	this.setLayout(borderLayout1);

	this.setBorder(BorderFactory.createRaisedBevelBorder());

	this.add(sp, BorderLayout.CENTER);

	sp.setViewportView(filePane);
    }

}

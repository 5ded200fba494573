/*
 * Shows one classpath image in a label inside a raised bevel border, and reports the icon's size
 * as its preferred size, which AboutDialog uses to size its tabs.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.ImageHandling;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutImagePanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();

    String imagePath;

    public AboutImagePanel(String imagePath) {
	this.imagePath = imagePath;
	jbInit();
    }

    void jbInit() {
	this.setLayout(borderLayout1);

	JLabel picture = null;
	ImageIcon image = ImageHandling.getIconFromClasspath(imagePath);
	picture = new JLabel(image);
	picture.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));

	this.setBorder(BorderFactory.createRaisedBevelBorder());

	this.add(picture, BorderLayout.CENTER);
	// The preferred size is the icon size alone; the border's insets are not added to it.
	setPreferredSize(picture.getPreferredSize());
    }
}

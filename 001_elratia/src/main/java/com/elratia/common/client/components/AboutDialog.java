/*
 * Modal About dialog with three tabs: a product image, a name/value table of AboutInfoList
 * entries, and release notes from ReleaseNotes.html, plus a Close button. Both constructors store
 * their inputs and then call jbInit, which builds the layout and sizes the tabs from the image.
 * The static showAboutDialog helpers create the dialog and show it centred. Close is registered as
 * both the cancel and the default button, and a click on it runs cancelButtonAction.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.AboutInfoList;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class AboutDialog extends HSJDialog {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AboutDialog.class.getName());

    private String prodName;

    private String imagePath;

    private JPanel contentPane;

    private JTabbedPane jTabbedPane1 = new JTabbedPane();

    private JButton closeButton = new JButton();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private AboutInfoList info;

    public AboutDialog(String prodName, String imagePath, AboutInfoList info, Frame parent) {
	super(parent, true);
	this.info = info;
	this.prodName = prodName;
	this.imagePath = imagePath;
	jbInit();
    }

    public AboutDialog(String prodName, String imagePath, AboutInfoList info, Dialog parent) {
	super(parent, true);
	this.info = info;
	this.prodName = prodName;
	this.imagePath = imagePath;
	jbInit();
    }

    public static void showAboutDialog(Dialog parent, String prodName, String imagePath, AboutInfoList info) {
	AboutDialog about = new AboutDialog(prodName, imagePath, info, parent);
	about.showCentered();
    }

    public static void showAboutDialog(Frame parent, String prodName, String imagePath, AboutInfoList info) {
	AboutDialog about = new AboutDialog(prodName, imagePath, info, parent);
	about.showCentered();
    }

    /**
     * The fields must be set before this runs, because the title and the first tab use prodName
     * and the image tab uses imagePath.
     */
    private void jbInit() {
	contentPane = (JPanel) getContentPane();
	contentPane.setLayout(gridBagLayout1);

	setModal(true);
	setResizable(true);
	setTitle(rbh.getMsg("About_Title", prodName));
	setCancelButton(closeButton);
	setDefaultButton(closeButton);

	closeButton.setText(rbh.getText("Close"));
	closeButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jButton1_actionPerformed();
	    }
	});

	AboutImagePanel aboutImage = new AboutImagePanel(imagePath);
	jTabbedPane1.addTab(prodName, aboutImage);
	jTabbedPane1.addTab(rbh.getText("Info"), new AboutInfoPanel(info));
	jTabbedPane1.addTab(rbh.getText("release_notes"), new AboutReleaseNotesPanel("./ReleaseNotes.html"));

	// The tab pane takes all extra space in row 0, while the button keeps its natural size in the
	// bottom-right corner of row 1.
	contentPane.add(jTabbedPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
	contentPane.add(closeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
		GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

	// Size the panel to the size of the image
	int preferredWidth = (int) aboutImage.getPreferredSize().getWidth() + 5;
	// The width pads the image by 5 and the height by 35, then each is raised to at least 200. For
	// example, a 150 by 300 image gives a 200 by 335 tab pane.
	if (preferredWidth < 200) {
	    preferredWidth = 200;
	}

	int preferredHeight = (int) aboutImage.getPreferredSize().getHeight() + 35;
	if (preferredHeight < 200) {
	    preferredHeight = 200;
	}

	jTabbedPane1.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
	setupHelp();
    }

    /**
     * Close dismisses the dialog through cancelButtonAction rather than a separate accept path.
     */
    void jButton1_actionPerformed() {
	cancelButtonAction();
    }

    private void setupHelp() {
	setDefaultHelp(CommonHelpManager.ID_ABOUT);
    }
}

/*
 * A modal dialog that shows a MultiParameterPanel inside a scroll pane, with a button row to add
 * another value or close. Each add asks the panel for one more renderer, then re-packs the dialog,
 * caps its height at 500px and keeps it on screen. Closing only hides the dialog. applyValue
 * passes straight through to the panel, so values reach the parameter only when a caller invokes
 * it.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class MultiParameterDialog
    extends HSJDialog
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MultiParameterDialog.class);

    private MultiParameterPanel dialogPanel = null;
    private JScrollPane sp = null;

    /**
     * Constructs a new modal dialog showing the given panel.
     *
     * @param parent The parent dialog.
     * @param panel The MultiParameterPanel to show in this dialog.
     */
    public MultiParameterDialog(Dialog parent, MultiParameterPanel panel)
    {
        // Passing true makes the dialog modal, so showing it blocks the caller until it is hidden
        // again.
        super(parent, true);

        // Checked before setTitle, which would dereference the panel anyway.
        if(panel == null)
            throw new NullPointerException("The panel passed in is null.");

        dialogPanel = panel;
        setTitle(panel.getParameter().getPrompt());

        setResizable(false);

        buildStuff();
    }

protected void buildStuff()
{
    setDefaultHelp(CommonHelpManager.ID_MULTI_PARAMETER_ENTRY);

    Container c = getContentPane();
    c.setLayout(new GridBagLayout());


    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;

    // The panel scrolls because the dialog height is capped when values are added.
    sp = new JScrollPane(dialogPanel);
    sp.getVerticalScrollBar().setUnitIncrement(25);
    c.add(sp, constraints);

//Add_Another
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    final JButton addButton = new JButton(rbh.getText("add_another"));

    // Starts disabled if the panel already holds as many renderers as the maximum occurrence
    // allows.
    addButton.setEnabled(dialogPanel.canAddAnotherParameter());

    addButton.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent ev)
        {
            // Passing -1 asks for a renderer that appends a new value after the existing ones.
            dialogPanel.addAnotherInnerPanel(-1);
            addButton.setEnabled(dialogPanel.canAddAnotherParameter());

            // can accommodate up to 500px high
            invalidate();
            // The size is captured before pack so the old width survives the height cap. For
            // example, 400x300 packs to 420x560 and is then set to 400x500.
            Dimension d = getSize();
            pack();
            if(getHeight() > 500)
            {
                // set the height to 500px, but don't change the width
                // (yes, I know this side-steps layout manager rules)
                d.height = 500;
                setSize(d);
            }

            WindowSizing.fitWindowInScreen(MultiParameterDialog.this);
        }
    });

    buttonPanel.add(addButton);

//Cancel
    JButton button = new JButton(rbh.getStdMsg("close_verb"));
    setCancelButton(button);
    buttonPanel.add(button);

    button.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelButtonAction();
        }
    });

    constraints.anchor = GridBagConstraints.SOUTHEAST;
    // A large gridy puts the button row below the scroll pane, which sits in the first row, and
    // zero weighty keeps the extra height in the pane.
    constraints.gridy = 20;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;

    c.add(buttonPanel, constraints);

    pack();
}


/**
 * Hides without applying values.
 */
public void cancelButtonAction()
{
    // just close up shop
    setVisible(false);
}



protected void applyValue()
{
    dialogPanel.applyValue();
}



}

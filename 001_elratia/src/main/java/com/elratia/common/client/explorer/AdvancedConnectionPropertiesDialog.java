/*
 * Modal dialog for editing the ASP group of a ConnectionInfo. The constructor builds the layout,
 * fills the field from the connection (showing *CURUSR when the stored group is blank), then
 * centres the dialog over its parent. On OK the trimmed text is validated: a value containing an
 * asterisk must exactly match one of the allowed special values, otherwise an error box appears
 * and the dialog stays open. A valid value is written to the ConnectionInfo before the dialog
 * finishes through cancelButtonAction. Cancel calls cancelButtonAction without writing anything.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AdvancedConnectionPropertiesDialog extends HSJDialog
{
    private static final long serialVersionUID = -6974212521077918376L;
    public static final String DEFAULT = "*DEFAULT";
    
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AdvancedConnectionPropertiesDialog.class.getName());

    private JLabel aspGroupLabel = new JLabel();
    private HSJTextField aspGroupTextField;

    private JPanel connectionPropertiesPanel = new JPanel();
    private JPanel advancedOptionsPanel = new JPanel();
    private JPanel okCancelPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    private boolean isHostModeSelected = false;

    private ConnectionInfo connectionInfo;

    /**
     * The only special values accepted; *SYSBAS passes, while *ALL and ABC*D fail, because any
     * asterisk at all triggers the check.
     */
    private String[] validAspValues = { "*CURUSR", "*SYSBAS"};

    public AdvancedConnectionPropertiesDialog(ConnectionPropertiesDialog parent, ConnectionInfo connectionInfo,
            boolean isHostModeSelected)
    {
        super(parent, true);

        this.connectionInfo = connectionInfo;
        this.isHostModeSelected = isHostModeSelected;

        // jbInit must run first because it creates aspGroupTextField, which loadConnectionInfo
        // writes to; the other order would throw NullPointerException.
        jbInit();

        loadConnectionInfo(this.connectionInfo);

        WindowSizing.centerWindowOverWindow(parent, this, true);
    }

    private void loadConnectionInfo(ConnectionInfo ci)
    {
        // Null, empty or whitespace-only groups fall back to *CURUSR; any other stored value is
        // shown untrimmed.
        if (ci.getASPGroup() != null && ci.getASPGroup().trim().length() >= 1)
        {
            aspGroupTextField.setText(ci.getASPGroup());
        }
        else
        {
            aspGroupTextField.setText("*CURUSR");
        }
    }

    private void jbInit()
    {
        setDefaultHelp(CommonHelpManager.ID_ADVANCED_CONNECTION_PROPERTIES);

        setResizable(false);
        setTitle(rbh.getText("title"));

        aspGroupLabel.setText(rbh.getText("asp_group"));
        aspGroupTextField = new RestrictedInputTextField(10, true, RestrictedInputTextField.FORCE_UPPERCASE);

        okButton.setText(rbh.getStdMsg("ok_verb"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AdvancedConnectionPropertiesDialog.this.okButton_actionPerformed();
            }
        });

        cancelButton.setText(rbh.getStdMsg("cancel_verb"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AdvancedConnectionPropertiesDialog.this.cancelButtonAction();
            }
        });

        connectionPropertiesPanel.setLayout(new GridBagLayout());
        okCancelPanel.setLayout(new GridBagLayout());

        // OK sits at gridx 0 and Cancel at gridx 1, so OK is on the left; the two 6-pixel insets
        // leave 12 pixels between the buttons.
        okCancelPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        okCancelPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 6), 0, 0));

        advancedOptionsPanel.setMinimumSize(new Dimension(275, 85));
        advancedOptionsPanel.setPreferredSize(new Dimension(275, 85));

        advancedOptionsPanel.setLayout(new GridBagLayout());

        advancedOptionsPanel.add(aspGroupLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        advancedOptionsPanel.add(aspGroupTextField, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Empty filler panel with weight 1.0 takes up the spare space so the label and field stay
        // pinned to the top-left.
        advancedOptionsPanel.add(new JPanel(), new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0,
                0));

        connectionPropertiesPanel.add(advancedOptionsPanel, new GridBagConstraints(0, 1, 2, 1,
                0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                0, 0), 0, 0));
        connectionPropertiesPanel.add(okCancelPanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        connectionPropertiesPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        getContentPane().add(connectionPropertiesPanel);
        setDefaultButton(okButton);
        setCancelButton(cancelButton);
    }

    void okButton_actionPerformed()
    {
        try
        {
            // Validation runs before anything is written, so a rejected value leaves
            // connectionInfo untouched; an empty field passes and is stored as an empty string.
            validateSpecialValues(aspGroupTextField.getText().trim(), validAspValues);
            String aspGrp = aspGroupTextField.getText().trim();

            connectionInfo.setASPGroup(aspGrp);
        }
        catch (IllegalStateException ex)
        {
            // Shows the validation message, and the return keeps the dialog open so the user can
            // correct the value.
            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rbh
                .getStdMsg("error_verb"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Reached only after a successful write; OK ends through the same cancelButtonAction that
        // Cancel uses.
        cancelButtonAction();
    }
    
    private String listVals(String[] validValues)
    {
        StringBuffer sb = new StringBuffer();
        // A null or empty list gives a fixed message instead of an empty string.
        if (validValues == null || validValues.length < 1)
        {
            return "No Values Exist";
        }
        
        
        final String LIST_SEP = ", ";
        final String LIST_AND = " and ";
        for (int i = 0; i < validValues.length; i++)
        {
            // Joins with commas and puts " and " before the last item: {A, B, C} gives "A, B and
            // C", {A, B} gives "A and B", and a single item gives just that item.
            if (i > 0 && i < validValues.length - 1)
            {
                sb.append(LIST_SEP);
            }
            else if (i == (validValues.length - 1) && i > 0)
            {
                sb.append(LIST_AND);
            }
            
            sb.append(validValues[i]);
        }
                
        return sb.toString();
    }

    private void validateSpecialValues(String aspGroup, String[] validValues)
    {
        // Blank input is accepted without any check.
        if (aspGroup == null || aspGroup.trim().length() < 1)
        {
            return;
        }

        String grp = aspGroup.trim();

        // Only text containing an asterisk is treated as a special value; plain group names pass
        // without further checks.
        if (grp.contains("*"))
        {
            boolean mkay = false;
            if (validValues == null || validValues.length < 1)
            {
                throw new IllegalStateException("Special value of " + grp
                    + " is not allowed; no special values exist.");
            }

            // Exact, case-sensitive comparison, so *curusr would not match *CURUSR.
            for (int i = 0; i < validValues.length; i++)
            {
                if (grp.equals(validValues[i]))
                {
                    mkay = true;
                    break;
                }
            }

            if (!mkay)
            {
                throw new IllegalStateException("Special value of " + grp
                    + " is not one of the acceptable special values: ("
                    + listVals(validValues) + ")");
            }
        }
    }
}

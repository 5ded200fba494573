package com.elratia.common.client.lnf;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.AbstractActionList;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Action indexes double as theme numbers: the menu passes an action's index straight to
 * LookAndFeelAdjustments.setTheme.
 */
public class LookAndFeelActionList
extends AbstractActionList
{

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.common.client.lnf.LookAndFeelActionList");

	// constants for the actions that set Alloy themes
	public static final int loadAlloyDefaultTheme = 0;
	public static final int loadAlloyGlassTheme = 1;
	public static final int loadAlloyBedouinTheme = 2;
	public static final int loadAlloyAcidTheme = 3;

	/**
	 * This id has no action here; setTheme treats any value of 4 or more as a non-Alloy theme.
	 */
	public static final int loadWindowsTheme = 4;

    /**
     * The constructor uses the {@link AbstractActionList#setActions setActions} method to setup the actions.
     */
    public LookAndFeelActionList() {

        super.setActions(setupActions());

    } // constructor LookAndFeelActionList


    /**
     * Procedure that sets the Actions for this Action Group.
     * The following is a list of the Actions of the group.  They are
     * represented by constants to use when looking up the Action from a given index/command:
	 * <table>
	 * <tr><td>Constant</td><td>Action</td></tr>
	 * <tr><td>{@link #loadAlloyDefaultTheme}</td><td>Sets the look and feel to Alloy Default theme</td></tr>
	 * <tr><td>{@link #loadAlloyGlassTheme}</td><td>Sets the look and feel to Alloy Glass theme</td></tr>
	 * <tr><td>{@link #loadAlloyBedouinTheme}</td><td>Sets the look and feel to Alloy Bedouin theme</td></tr>
	 * <tr><td>{@link #loadAlloyAcidTheme}</td><td>Sets the look and feel to Alloy Acid theme</td></tr>
	 * </table>
     *
     * @return The Actions for this Action Group
     */
    public HSAction[] setupActions() {

        // Only indexes 0 to 3 are filled, and slots 4 to 9 stay null, so a lookup of those indexes
        // returns null.
        int size = 10;
        HSAction[] actions = new HSAction[size];

        actions[loadAlloyDefaultTheme] = setuploadAlloyDefaultThemeAction();
        actions[loadAlloyGlassTheme] = setuploadAlloyGlassThemeAction();
        actions[loadAlloyBedouinTheme] = setuploadAlloyBedouinThemeAction();
        actions[loadAlloyAcidTheme] = setuploadAlloyAcidThemeAction();

        return actions;

    } // setupActions


    /**
     * Returns the Alloy Default Theme action
     *
     * @return the Alloy Default Theme action
     */
    private HSAction setuploadAlloyDefaultThemeAction() {

        HSAction action;
        action = new HSAction();
        // Command strings differ per action, which is presumably what getActionIndex uses to map
        // an event back to its index.
        action.setActionCommand("hslaf-default-command");
        action.setLongDescription(rbh.getText("AlloyDesc"));
        action.setName(rbh.getText("Alloy"));
        // Switching appearance is a local operation, so the action stays enabled without a server
        // connection.
        action.setServerConnectionRequired(false);
        return action;

    } // setuploadAlloyDefaultThemeAction


    /**
     * Returns the Alloy Glass Theme action
     *
     * @return the Alloy Glass Theme action
     */
    private HSAction setuploadAlloyGlassThemeAction() {

        HSAction action;
        action = new HSAction();
        action.setActionCommand("hslaf-glass-command");
        action.setLongDescription(rbh.getText("GlassDesc"));
        action.setName(rbh.getText("Glass"));
        action.setServerConnectionRequired(false);
        return action;

    } // setuploadAlloyGlassThemeAction


    /**
     * Returns the Alloy Bedouin Theme action
     *
     * @return the Alloy Bedouin Theme action
     */
    private HSAction setuploadAlloyBedouinThemeAction() {

        HSAction action;
        action = new HSAction();
        action.setActionCommand("hslaf-bedouin-command");
        action.setLongDescription(rbh.getText("BedouinDesc"));
        action.setName(rbh.getText("Bedouin"));
        action.setServerConnectionRequired(false);
        return action;

    } // setuploadAlloyBedouinThemeAction


    /**
     * Returns the Alloy Acid Theme action
     *
     * @return the Alloy Acid Theme action
     */
    private HSAction setuploadAlloyAcidThemeAction() {

        HSAction action;
        action = new HSAction();
        action.setActionCommand("hslaf-acid-command");
        action.setLongDescription(rbh.getText("AcidDesc"));
        action.setName(rbh.getText("Acid"));
        action.setServerConnectionRequired(false);
        return action;

    } // setuploadAlloyAcidThemeAction


} // class LookAndFeelActionList

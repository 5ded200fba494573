/*
 * Builds the two time zone actions, local GUI and server. They are stored in an array at the
 * positions given by localGUITime and serverTime, so other code can fetch each action by those
 * constants.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.AbstractActionList;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * An extension of the AbstractActionList holding the local GUI time zone and
 * server time zone actions.
 */

public class TimeZoneRadioActionList extends AbstractActionList {
    
    private static ResourceBundleHandler rbh =
       ResourceBundleHandler.getHandler(TimeZoneRadioActionList.class.getName());
    
    public static final int localGUITime = 0;
    public static final int serverTime   = 1;

    private String ltz;

    public TimeZoneRadioActionList(String ltz) {
        this.ltz = ltz;
        // ltz is assigned first because setupActions reads it to name the local action.
        setActions(setupActions());
    }

    public HSAction[] setupActions(){

        // The size of two matches the two index constants.
        HSAction[] actions = new HSAction[2];

        actions[localGUITime] = setuplocalGUITimeAction();
        actions[serverTime] = setupserverTimeAction();

        return actions;

    }

    private HSAction setuplocalGUITimeAction(){

        HSAction action = new HSAction();
        action.setActionCommand("localtz-command");
        // The label is the prefix plus ltz exactly as passed in, so an ltz of "[UTC]" yields
        // "Local GUI [UTC]", and a null ltz yields "Local GUI null".
        action.setLongDescription("Local GUI " + ltz);
        action.setName("Local GUI " + ltz);
        action.setServerConnectionRequired(false);
        return action;
    }

    private HSAction setupserverTimeAction(){

        HSAction action = new HSAction();
        action.setActionCommand("servertz-command");
        action.setLongDescription("Server Time Zone");
        action.setName("Server's Time Zone");
        action.setServerConnectionRequired(false);
        return action;

    }
}

/*
 * Shows a popup with two mutually exclusive radio items, one for the local GUI zone and one for
 * the server zone, built from a TimeZoneRadioActionList. Clicking either item runs one shared
 * listener. The listener reads which item is now selected, turns that into a TimeZone or null,
 * stores it in the LocalizedRenderer and repaints the target component. The constructor must build
 * the action list before the menu, because each item is created from an action looked up in that
 * list.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
* A menu of actions displayed as radiobuttons in a JPopupMenu
*/
public class TimeZoneRadioMenu extends JPopupMenu {

    private static final long serialVersionUID = 8503292873968616891L;

    private static ResourceBundleHandler rbh =
       ResourceBundleHandler.getHandler(TimeZoneRadioMenu.class.getName());

    private TimeZoneRadioActionList actionList;

    ButtonGroup selectionGroup = new ButtonGroup();
    private JRadioButtonMenuItem[] items;
    Component repaintTarget;
    String timezoneID;
    LocalizedRenderer lr;
    
    public TimeZoneRadioMenu(String timezoneID, Component component, LocalizedRenderer lr){
        super(timezoneID);
        this.timezoneID = timezoneID;
        repaintTarget = component;
        this.lr = lr;
        items = new JRadioButtonMenuItem[2];
        setupActionList();
        setupMenu();
        
        // The starting selection mirrors the renderer's zone. Selecting through the ButtonGroup
        // fires no ActionEvent, so the renderer is not changed here.
        if (lr.getCurrentTimeZone() != null)
        	setSelectedMenuItem(TimeZoneRadioActionList.localGUITime);
        else
        	setSelectedMenuItem(TimeZoneRadioActionList.serverTime);

    }

    public void setSelectedMenuItem(int index)
    {
         JRadioButtonMenuItem mi = items[index];

            if (mi != null)
            {
                selectionGroup.setSelected(mi.getModel(), true);
            }
    }
    
    private void setupActionList(){
	    this.actionList = new TimeZoneRadioActionList(timezoneID);
	    this.actionList.setupListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	TimeZone tz = null;
	    		if(items[TimeZoneRadioActionList.localGUITime].isSelected()){
	    			// The ID is the text between the first [ and the first ], so "[Europe/Paris]"
	    			// gives "Europe/Paris". If a bracket is missing, substring throws
	    			// StringIndexOutOfBoundsException, and an unknown ID makes
	    			// TimeZone.getTimeZone return GMT.
	    			if (timezoneID != null){
	    				// the time zone id is enclosed in brackets
	    				String tzID = timezoneID.substring(timezoneID.indexOf("[") + 1, timezoneID.indexOf("]"));
	    				tz = TimeZone.getTimeZone(tzID);
	    				
	    			}
	    		}
	    		
	    		if(items[TimeZoneRadioActionList.serverTime].isSelected())
	    			tz = null;
	    		
	    		// tz stays null both for the server item and when timezoneID is null, so those two
	    		// cases reach the renderer in the same way.
	    		lr.setCurrentTimeZone(tz);
	    		if (repaintTarget != null){
	    			repaintTarget.repaint();
	    		}
	        }
	    	});
	    
    }
    
    private void setupMenu(){
        setupTzMenu();
    }
    
    private void setupTzMenu(){
        items[TimeZoneRadioActionList.localGUITime] = addActionToRadioButtonMenu(this, TimeZoneRadioActionList.localGUITime, 'L');
        items[TimeZoneRadioActionList.serverTime] = addActionToRadioButtonMenu(this,TimeZoneRadioActionList.serverTime, 'S');
    }
    
    private JRadioButtonMenuItem addActionToRadioButtonMenu(JPopupMenu menu, int index, char _mnemonic){
        HSAction action=actionList.getAction(index);
        action.setMnemonicKey(_mnemonic);
        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(action);
        selectionGroup.add(menuItem);
        menu.add(menuItem);
        return menuItem;
    }

}

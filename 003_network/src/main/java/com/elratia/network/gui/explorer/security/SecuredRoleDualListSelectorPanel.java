/*
 * Extends a dual-list selector so users can be moved onto the role being edited in a
 * RolePropertiesDialog, asking for confirmation when a user belongs to a different role. Setting
 * either data manager rebuilds two maps: users by name, and roles by boxed object ID. Once both
 * maps load, canShiftItems finds each moved user's current role from them; otherwise it queries
 * the managers item by item. cacheLock guards both maps, and canUseCache becomes true only after
 * both loads succeed. Manually typed entries are trimmed and upper-cased before they are used.
 */
package com.elratia.network.gui.explorer.security;

import com.elratia.common.client.components.DualListSelectorPanel;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.dm.SecuredRoleDM;
import com.elratia.network.core.dm.SecuredUserDM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPopupMenu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuredRoleDualListSelectorPanel extends DualListSelectorPanel
{
    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuredRoleDualListSelectorPanel.class.getName());
    private final static Logger logger = LogManager.getLogger(SecuredRoleDualListSelectorPanel.class);
    
    private SecuredUserDM secUserDM;
    private SecuredRoleDM secRoleDM;

    private RolePropertiesDialog rolePropertiesDialog;
    
    /**
     * User name to SecuredUser, filled by loadUserCache.
     */
    private HashMap userCache;
    /**
     * Role object ID, boxed as Integer, to SecuredRole; canShiftItems must look up with an Integer
     * key for entries to match.
     */
    private HashMap roleCache;
    private Object cacheLock;
    private boolean canUseCache;
    
    /**
     * Each list gets a popup menu holding that list's action; manual entry is switched on.
     */
    public SecuredRoleDualListSelectorPanel(RolePropertiesDialog rolePropertiesDialog)
    {        
        super();
        
        this.rolePropertiesDialog = rolePropertiesDialog;

        // Add listeners to selectable list
    	JPopupMenu leftPopup = new JPopupMenu();
    	leftPopup.add(getLeftListAction());
    	leftList.addMouseListener(new PopupMouseListener(leftList, leftPopup, null));
    	
        // Add listeners to selected list
        JPopupMenu rightPopup = new JPopupMenu();
        rightPopup.add(getRightListAction());
        rightList.addMouseListener(new PopupMouseListener(rightList, rightPopup, null));
        
        allowManualInput(true);
        manualInput.setup(128, false);

        userCache = new HashMap();
        roleCache = new HashMap();

        cacheLock = new Object();
    }

    public void setSecuredUserDM(SecuredUserDM secUserDM)
    {
        this.secUserDM = secUserDM;
        rebuildCache();
    }
    
    public void setSecuredRoleDM(SecuredRoleDM secRoleDM)
    {
        this.secRoleDM = secRoleDM;
        rebuildCache();
    }

    /**
     * Items moving in direction 2 pass through unchanged. For any other direction, each item's
     * string is treated as a user name, the user's current role is found, and isOKToChangeUserRole
     * decides the item's fate. A reply of 1 drops the item, 2 cancels the whole move by returning
     * an empty array, and any other value keeps it. An item whose user or role can't be found is
     * kept without asking.
     */
    protected Object[] canShiftItems(Object[] array, int direction)
    {
        if(direction == 2)
            return array;
        
       ArrayList list = new ArrayList(Arrays.asList(array));

       for(Iterator iterator = list.iterator(); iterator.hasNext();)
       {
            Object object = iterator.next();

            String username = object.toString();
            SecuredUser user = null;
            SecuredRole currentRole = null;

            // Reads happen under cacheLock so rebuildCache can't clear the maps partway through a
            // lookup.
            if(canUseCache)
            {
                synchronized(cacheLock)
                {
                    user = (SecuredUser)userCache.get(username);

                    if(user != null)
                    {
                        // Boxed to match the Integer keys stored by loadRoleCache.
                        Integer oid = new Integer(user.getRoleOID());
                        currentRole = (SecuredRole)roleCache.get(oid);
                    }
                }
            }
            else
            {
                // Fallback when the maps aren't usable: look the user up by name, then the role by
                // the user's role OID. Any exception leaves user or currentRole null, so the item
                // is kept unprompted.
                try
                {
                    user = secUserDM.getByName(username);
                    currentRole = secRoleDM.get(new ObjectID(user.getRoleOID()));
                }
                catch(NoDataException e)
                {
                }
                catch(Exception e)
                {
                }
            }
            
            // Skip users without a known current role
            if (user == null || currentRole == null)
            {
                continue;
            }

            int returnVal = isOKToChangeUserRole(user, currentRole.getName());
            
            if(returnVal == 2)     // cancelled, don't change anything
                return new Object[0];                
            
            if(returnVal == 1)     // they said No, just skip this one
                iterator.remove();
       }

        return list.toArray();
    }

    /**
     * Compares role names case-insensitively. The new role name comes from the dialog, or from the
     * bundle's "this_role" text when the dialog name is null or empty. Old role "ADMIN" against
     * dialog name "admin" returns 0 with no prompt. Otherwise a question is assembled from bundle
     * fragments, and the confirmation pane's answer is returned for canShiftItems to act on.
     */
    private int isOKToChangeUserRole(SecuredUser user, String oldRoleName)
    {
        String currentRoleName = rbh.getText("this_role");

        if (rolePropertiesDialog.getRoleName() != null && rolePropertiesDialog.getRoleName().length() > 0)
        {
            currentRoleName = rolePropertiesDialog.getRoleName();
        }

        if (!oldRoleName.equalsIgnoreCase(currentRoleName))
        {     
            String confirmText = rbh.getText("do_you_want_to_change") + user + rbh.getText("from")
                + oldRoleName + rbh.getText("to") + currentRoleName + "?";
                     
            return DspMsgPane.showConfirmationCancel(getParent(), confirmText);
        }
        
        return 0;     // same role, keep the item
    }
    
    /**
     * Normalises a typed entry: "  user1 " becomes "USER1", and null or blank input gives null.
     */
    protected Object createManualItem(String name)
    {
        if(name == null)
            return null;
        
        // Constrain input to uppercase characters
        name = name.trim().toUpperCase();
        
        if(name.length() == 0)
            return null;
        
        return name;
    }

    /**
     * canUseCache is cleared first so readers fall back to direct queries while the maps are
     * rebuilt. Both maps are emptied, but they are reloaded only when both managers are set. If a
     * load fails, the error is logged, canUseCache stays false, and the maps may be left partly
     * filled.
     */
    private void rebuildCache()
    {
        canUseCache = false;
        
        synchronized(cacheLock)
        {
            roleCache.clear();
            userCache.clear();
            
            if(secRoleDM == null || secUserDM == null)
                return;

            try
            {
                loadUserCache();
                loadRoleCache();
                canUseCache = true;
            }
            catch(Exception ex)
            {
                logger.debug("Unable to cache secured users/roles", ex);
            }
        }        
    }

    /**
     * If getList returns two users with the same name, the one later in the array replaces the
     * earlier one.
     */
    private void loadUserCache()
        throws Exception
    {
        if(secUserDM == null)
            throw new NullPointerException("User Manager is missing");
        
        SecuredUser[] array = secUserDM.getList();
        
        for(int i = 0; i < array.length; i++)
        {
            userCache.put(array[i].getName(), array[i]);
        }
    }
    
    /**
     * Keyed by boxed object ID, so a later role with the same ID replaces an earlier one.
     */
    private void loadRoleCache()
        throws Exception
    {
        if(secRoleDM == null)
            throw new NullPointerException("Role Manager is missing");

        SecuredRole[] array = secRoleDM.getList();
        
        for(int i = 0; i < array.length; i++)
        {
            roleCache.put(new Integer(array[i].getObjectIDInt()), array[i]);
        }
    }
}

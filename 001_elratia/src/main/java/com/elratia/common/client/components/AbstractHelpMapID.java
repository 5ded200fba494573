/*
 * Base for help map IDs that holds a non-null map ID, checked through setMapID both in the
 * constructor and on later updates. Subclasses supply the HelpInfo.
 */
package com.elratia.common.client.components;

import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ValidationHelper;

public abstract class AbstractHelpMapID implements HelpMapID {
    private String mapID = null;

    public AbstractHelpMapID(String mapID) {
	this.setMapID(mapID);
    }

    @Override
    public String getMapID() {
	return this.mapID;
    }

    public void setMapID(String mapID) {
	ValidationHelper.checkForNull("Map ID", mapID);

	this.mapID = mapID;
    }

    @Override
    public abstract HelpInfo getHelpInfo();
}

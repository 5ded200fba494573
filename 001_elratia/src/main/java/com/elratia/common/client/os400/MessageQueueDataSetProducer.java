/*
 * Supplies the data set for one message queue, identified by name and library, on the system
 * reached through routingID. If ds has been set, the next getDataSet returns a copy of it once and
 * clears it. Otherwise it loads the queue's messages through the message data manager.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400MessageDM;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;

class MessageQueueDataSetProducer implements DataSetProducer
{
	private String messageQueue;
	private String messageQueueLibrary;
	private BasicIdentifier routingID;
	
	/**
	 * A package-visible preset that the next getDataSet call consumes. Null means the data is
	 * loaded from the system instead.
	 */
	DataSet ds;
	
	MessageQueueDataSetProducer(String name, String library, BasicIdentifier routingID)
	{
		this.routingID = routingID;
		messageQueue = name;
		messageQueueLibrary = library;
	}
	
	DataSet buildDataSet() throws DataSetException, ResourceUnavailableException
	{
		// The identity comes from CurrentUser, not from the identity passed to getDataSet, and
		// that method's filter and sort arguments are not used either.
		OS400MessageDM dm = AS400MRHelper.getOS400MessageDM(this.routingID);
		return dm.getFromMessageQueue(CurrentUser.getInstance().getIdentity(), this.messageQueue, this.messageQueueLibrary);
	}
	
	public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException
	{
		// A preset, even an empty one, is used instead of a fresh load.
		if(ds != null)
		{
			try
			{
				// The preset is copied into a new ArrayDataSet. A BadDataException during the copy
				// surfaces as a ResourceUnavailableException carrying its message.
				Object[] array = ArrayDataSet.toArray(ds, true);
				ds = new ArrayDataSet(array);
			}
			catch(BadDataException e)
			{
				throw new ResourceUnavailableException(e.getMessage());
			}
			
			DataSet dsToUse = ds;
			// Clearing the field makes the preset single-use, so the following call loads fresh
			// data.
			ds = null;
			return dsToUse;
		}
		
		return buildDataSet();
	}
}

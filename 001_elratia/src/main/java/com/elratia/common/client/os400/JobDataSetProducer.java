/*
 * Supplies the messages of one job as a DataSet, taken either from its job log or from QHST
 * history, chosen when the producer is built. An optional start and end time narrow the QHST
 * query. buildDataSet queries OS400MessageDM afresh each time. getDataSet first hands out any set
 * held in ds, once.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400MessageDM;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Date;

class JobDataSetProducer implements DataSetProducer {
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(JobDataSetProducer.class.getName());

  private String jobName;
  private String jobUser;
  private String jobNumber;
  private BasicIdentifier routingID;
  /**
   * Only FETCH_LOG or FETCH_QHST; the constructor rejects every other value.
   */
  private int what2fetch;
  static final int FETCH_LOG = 1;
  static final int FETCH_QHST = 2;
  private Date startTime;
  private Date endTime;

  /**
   * A one-shot preset: getDataSet returns it once and clears it, so the following call builds a
   * fresh set.
   */
  DataSet ds;

  /**
   * No time range, so a QHST fetch takes the unbounded query.
   */
  JobDataSetProducer(String jobName, String jobUser, String jobNumber, BasicIdentifier routingID, int what2fetch) {
    this(jobName, jobUser, jobNumber, routingID, what2fetch, null, null);
    
  }
  
  JobDataSetProducer(String jobName, String jobUser, String jobNumber, BasicIdentifier routingID, int what2fetch, Date startTime, Date endTime) {

    this.jobName = jobName;
    this.jobUser = jobUser;
    this.jobNumber = jobNumber;
    this.routingID = routingID;
    this.startTime = startTime;
    this.endTime = endTime;


    // For example, a value of 3 hits the default branch and throws before the object can be used.
    switch (what2fetch) {
    case FETCH_LOG:
      // Fall through
    case FETCH_QHST:
      this.what2fetch = what2fetch;
      break;
    default:
      throw new IllegalArgumentException("The fetch parameter is invalid.");
    }
  }

  DataSet buildDataSet() throws DataSetException, ResourceUnavailableException {
    OS400MessageDM dm = AS400MRHelper.getOS400MessageDM(routingID);

    if (what2fetch == FETCH_QHST) {
    	// Both bounds are required for the ranged query; if only one is set, the unbounded query
    	// runs.
    	if(startTime != null && endTime != null){
    		return dm.getQHST(CurrentUser.getInstance().getIdentity(), startTime, endTime, jobName, jobUser, jobNumber);
    	} else {
    		return dm.getQHST(CurrentUser.getInstance().getIdentity(), jobName, jobUser, jobNumber);
    	}
    } else if (what2fetch == FETCH_LOG) {
      try {
        return dm.getFromJobLog(CurrentUser.getInstance().getIdentity(), jobName, jobUser, jobNumber);
      } catch (DataException ex) {
        throw new ResourceUnavailableException(rbh.getMsg("job_ended"), ex);
      }
    } else {
      throw new IllegalStateException("The fetch parameter in the constructor was invalid.");
    }
  }

  /**
   * All three arguments are ignored; the identity always comes from CurrentUser.
   */
  public DataSet getDataSet(UserIdentity ignore1, DataFilter ignore2, SortField ignore3)
      throws DataSetException, ResourceUnavailableException {

    // If ds holds set A, this call returns A and nulls the field, so the next call goes to
    // buildDataSet.
    if (ds != null) {
      DataSet dsToUse = ds;
      ds = null;
      return dsToUse;
    }

    return buildDataSet();
  }

}

/*
 * Declares the service that works through queued communication entries for a processing thread and
 * appends dependent job status and comm queue records.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;

public interface LegacyDQProcessingAM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.LegacyDQProcessingAM";

   /**
    * The caller supplies the parent thread, every data manager and the character converter, so
    * this service looks none of them up itself.
    */
   public void processCommQueueEntries(LegacyDQProcessingThreadDM parent, DependentReactiveJobStatusDM dependentStatus,
                                       QueuedCommunicationsDM commQueue, CommQueueRequestDM commQueueReq, CharConverterAM charConverter,
                                       boolean replicating, boolean reprocessing, String library, int noise);
   
   /**
    * Both add methods report success as a boolean instead of throwing, and take the creation date
    * as raw bytes.
    */
   public boolean addDependentStatusEntry(DependentReactiveJobStatusDM dependentStatus, String entryName, String status, byte[] dateCreated);
   public boolean addCommQueueEntry(QueuedCommunicationsDM commQueueMgr, String parms, String data, byte[] dateCreated);
   
}

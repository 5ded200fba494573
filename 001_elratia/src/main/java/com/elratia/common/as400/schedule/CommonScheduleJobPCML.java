/*
 * Reads and saves scheduler jobs on the AS400 host by calling host programs through the shared
 * pcml document inherited from AbstractProgramCallManager, and sends schedule data with a CL
 * command. A read calls RBT872 with the application code and XR key and copies its output fields
 * into a CommonScheduleJob. A save checks the installed product's release to choose RBT873 or
 * RBT875, which both write the job's fields. Each then reads the job back through
 * getScheduleJobByXR to learn its job number, and runs RBTBCHUPD when the job has more than one
 * command. Every program call sets the system, path and values on the one pcml object inside a
 * synchronized block, and each borrowed connection is released in a finally block.
 */
package com.elratia.common.as400.schedule;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.CcsidManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.ex.CommandExecutionResponse;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.busobj.InstalledProducts;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.schedule.CommonScheduleJob;
import com.elratia.common.core.schedule.CommonScheduleJobDM;
import com.elratia.common.core.schedule.SchedulePCMLException;
import com.elratia.common.core.schedule.SendRobotData;
import com.elratia.common.core.util.PlatformSpecificNameValidator;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonScheduleJobPCML extends AbstractProgramCallManager implements CommonScheduleJobDM
{
   private static final Logger logger = LogManager.getLogger(CommonScheduleJobPCML.class);

   /**
    * Loads the PCML document named in the super call, so every program referenced below (RBT872,
    * RBT873, RBT875) must be defined in that document; the pool name selects where connections are
    * borrowed from, and the application library becomes productLibrary, which each call uses to
    * build its program path.
    */
   public CommonScheduleJobPCML(final String poolName, final String appLibrary) throws PcmlException
   {
      super("com.elratia.common.as400.schedule.commonschedjob", poolName, appLibrary);

      setName("COMMON.CommonScheduleJobDM");
   }

   /**
    * will return a fully populated schedule job object based upon an applicationID and an XR field
    * The xrField must uniquely identify a job in the schedule program. Another word for this is the
    * keyfield of the schedule. It is also known in this software as the XR Field.
    */
   @Override
   public CommonScheduleJob getScheduleJobByXR(String app, String xrField, String jobName, String jobDesc, String scheduleJobApplicationName, UserIdentity userID) throws SchedulePCMLException
   {
      // A failed program call is held here, not thrown at once, so that the finally block releases
      // the connection before the checked exception leaves the method.
      SchedulePCMLException pcmlEx = null;

      validateApp(app);
      validateXR(xrField);

      WrappedAS400 as400 = null;
      CommonScheduleJob scheduleJob = null;

      try
      {
         // Created before the connection is borrowed; on a failed call it is never filled, but
         // pcmlEx is thrown in its place, so callers never receive it half populated.
         scheduleJob = new CommonScheduleJob();

         as400 = borrowConnection(userID);

         // The pcml object is shared by every thread using this manager, so setting the system,
         // path, inputs and then calling and reading outputs must happen as one locked unit, or
         // another thread could swap the system or values mid-call.
         synchronized (pcml)
         {
            if (as400 instanceof WrappedAS400Secure)
            {
               pcml.setSystem((SecureAS400) as400);
            }
            else
            {
               pcml.setSystem((AS400) as400);
            }

            // The program is looked up in productLibrary, for example library LIBX gives
            // /QSYS.LIB/LIBX.LIB/RBT872.PGM.
            String pgmPath = QSYSObjectPathName.toPath(productLibrary, "RBT872", "PGM");
            pcml.setPath("RBT872", pgmPath);

            // populate p1xref (XR key field) and p1appl (Application)
            pcml.setValue("RBT872.p1xref", xrField);
            pcml.setValue("RBT872.p1appl", app);

            // A false result means the host reported failure; the message texts are gathered into
            // the exception, while IDs and texts go to the debug log.
            boolean rc = pcml.callProgram("RBT872");
            if (!rc)
            {
               AS400Message[] msgList = pcml.getMessageList("RBT872");
               String[] messages = new String[msgList.length];

               for (int i = 0; i < msgList.length; i++)
               {
                  messages[i] = msgList[i].getText();
                  String msgID = msgList[i].getID();
                  String msgText = msgList[i].getText();
                  logger.debug("   " + msgID + "  -  " + msgText);
               }

               pcmlEx = new SchedulePCMLException("Error calling RBT872.", messages);
            }
            else
            {
               // populate CommonScheduleJob based on return

               String msgID = (String) pcml.getValue("RBT872.p1msid");

               // A non-empty message ID means the program ran but refused the request; the
               // RuntimeException thrown here is caught below and wrapped as "Error retrieving
               // Robot job.", so callers see it as the cause, not as a SchedulePCMLException.
               int msgLength = msgID.length();
               if (msgLength != 0)
               {
                  if (msgID.equals("RB85301") || msgID.equals("RB85302"))
                  {
                     throw new RuntimeException(msgID + " - Not authorized.");
                  }
                  else
                  {
                     throw new RuntimeException(msgID);
                  }
               }

               String pcmlJobName = (String) pcml.getValue("RBT872.p1jbnm");
               // The host value wins when present; an empty job name or description falls back to
               // the caller's value, so a job not yet in the schedule still carries the name the
               // caller intends to save.
               if (pcmlJobName.length() > 0)
               {
                  scheduleJob.setJobName(pcmlJobName);
               }
               else
               {
                  scheduleJob.setJobName(jobName);
               }

               String pcmlJobDesc = (String) pcml.getValue("RBT872.p1desc");
               if (pcmlJobDesc.length() > 0)
               {
                  scheduleJob.setDescription(pcmlJobDesc);
               }
               else
               {
                  scheduleJob.setDescription(jobDesc);
               }
               scheduleJob.setJobNumber((String) pcml.getValue("RBT872.p1jbnb"));
               // Every job read through this path is marked with type "C"; nothing returned by
               // RBT872 changes it.
               scheduleJob.setJobType("C");

               // Eight time slots are read, matching the eight p1time fields written on save, so
               // the array length must stay 8 for a read-modify-save round trip.
               int[] runTimes = new int[8];
               runTimes[0] = pcml.getIntValue("RBT872.p1tim1");
               runTimes[1] = pcml.getIntValue("RBT872.p1tim2");
               runTimes[2] = pcml.getIntValue("RBT872.p1tim3");
               runTimes[3] = pcml.getIntValue("RBT872.p1tim4");
               runTimes[4] = pcml.getIntValue("RBT872.p1tim5");
               runTimes[5] = pcml.getIntValue("RBT872.p1tim6");
               runTimes[6] = pcml.getIntValue("RBT872.p1tim7");
               runTimes[7] = pcml.getIntValue("RBT872.p1tim8");
               scheduleJob.setRunTimes(runTimes);

               // an empty value leaves that day unset

               String runDay = (String) pcml.getValue("RBT872.p1mon");
               char[] runDays = new char[7];

               if (runDay.length() > 0)
                  runDays[0] = runDay.charAt(0);

               runDay = (String) pcml.getValue("RBT872.p1tue");
               if (runDay.length() > 0)
                  runDays[1] = runDay.charAt(0);

               runDay = (String) pcml.getValue("RBT872.p1wed");
               if (runDay.length() > 0)
                  runDays[2] = runDay.charAt(0);

               runDay = (String) pcml.getValue("RBT872.p1thur");
               if (runDay.length() > 0)
                  runDays[3] = runDay.charAt(0);

               runDay = (String) pcml.getValue("RBT872.p1fri");
               if (runDay.length() > 0)
                  runDays[4] = runDay.charAt(0);

               runDay = (String) pcml.getValue("RBT872.p1sat");
               if (runDay.length() > 0)
                  runDays[5] = runDay.charAt(0);

               runDay = (String) pcml.getValue("RBT872.p1sun");
               if (runDay.length() > 0)
                  runDays[6] = runDay.charAt(0);

               scheduleJob.setRunDays(runDays);

               // A non-blank job number means the schedule already holds this XR key, so the job
               // is persistent; for example "   " trims to empty and marks it new.
               if (scheduleJob.getJobNumber().trim().length() > 0)
               {
                  scheduleJob.setPersistent(true);
               }
               else
               {
                  // 872 does not return this information, so
                  // just return what was passed by the caller of this method
                  scheduleJob.setScheduleJobApplicationName(scheduleJobApplicationName);
                  scheduleJob.setPersistent(false);
               }
            }
         }
      }
      catch (Exception ex)
      {
         // Any failure inside the try, including the message-ID checks above and connection
         // errors, surfaces as this one RuntimeException with the original as its cause.
         throw new RuntimeException("Error retrieving Robot job.", ex);
      }
      finally
      {
         releaseConnection(as400, true);
      }

      if (pcmlEx != null)
         throw pcmlEx;

      return scheduleJob;
   }

   /**
    * Saves the Robot job, through RBT873 for R09 and earlier, otherwise through RBT875.
    */
   @Override
   public boolean saveScheduleJob(String app, String xrField, CommonScheduleJob scheduleJob, UserIdentity userID) throws SchedulePCMLException
   {
      boolean result = false;

      validateApp(app);
      validateXR(xrField);

      // Validation of the job object runs before any connection or product lookup, so an invalid
      // job costs no host round trip.
      scheduleJob.validate();

      InstalledProducts ip = InstalledProducts.getInstance();
      // The scheduler's own installed product record is looked up to learn its release and
      // modification level.
      InstalledProduct schedule = ip.getInstalledProduct(InstalledProduct.getApplCode(1), ProductIID.DIRECT_CONNECT);

      String relmod = schedule.getRelMod();

      // Plain string comparison on the trimmed release code: "R09M05" compares below "R09M99" and
      // goes to the RBT873 path, while "R10M00" compares above it and goes to RBT875; this only
      // orders correctly while codes keep the same fixed-width form.
      if (relmod.trim().compareTo("R09M99") <= 0)
      {
         result = saveJobInSchedule9(app, xrField, scheduleJob, userID);
      }
      else
      {
         result = saveJobInSchedule(app, xrField, scheduleJob, userID);
      }
      return result;
   }

   /**
    * Saves the Robot job through RBT875, for releases after R09.
    */
   private boolean saveJobInSchedule(String app, String xrField, CommonScheduleJob scheduleJob, UserIdentity userID) throws SchedulePCMLException
   {
      SchedulePCMLException pcmlEx = null;

      CcsidManager ccsidManager = new CcsidManager();
      // The job name is checked against host naming rules before anything is sent; only this
      // RBT875 path runs this check.
      PlatformSpecificNameValidator nameValidatorCHECKVN = new CommonNameValidatorCHECKVN(ccsidManager);
      nameValidatorCHECKVN.validateName("Schedule Job Name", scheduleJob.getJobName());

      WrappedAS400 as400 = null;

      try
      {
         as400 = borrowConnection(userID);

         boolean rc;
         synchronized (pcml)
         {
            if (as400 instanceof WrappedAS400Secure)
            {
               pcml.setSystem((SecureAS400) as400);
            }
            else
            {
               pcml.setSystem((AS400) as400);
            }

            String pgmPath = QSYSObjectPathName.toPath(productLibrary, "RBT875", "PGM");
            pcml.setPath("RBT875", pgmPath);

            // Only the first command goes into p1cmd, so getCommandStr must return at least one
            // entry; any further commands are sent later through RBTBCHUPD.
            String firstCommand = scheduleJob.getCommandStr()[0];

            pcml.setValue("RBT875.p1cmd", firstCommand);
            pcml.setValue("RBT875.p1jbnb", scheduleJob.getJobNumber());
            pcml.setValue("RBT875.p1jbnm", scheduleJob.getJobName());
            pcml.setValue("RBT875.p1xref", xrField);
            pcml.setValue("RBT875.p1appl", app);
            pcml.setValue("RBT875.p1jobd", scheduleJob.getJobD());
            pcml.setValue("RBT875.p1jobdlib", scheduleJob.getJobDLib());
            pcml.setValue("RBT875.p1outq", scheduleJob.getOutQ());
            pcml.setValue("RBT875.p1outqlib", scheduleJob.getOutQLib());
            pcml.setValue("RBT875.p1desc", scheduleJob.getDescription());
            String notes = scheduleJob.getNotes();
            if (notes == null)
               notes = " ";
            pcml.setValue("RBT875.p1note", notes);

            // The run-time array must hold at least eight entries, one per p1time field.
            int[] runTimes = scheduleJob.getRunTimes();
            pcml.setIntValue("RBT875.p1time1", runTimes[0]);
            pcml.setIntValue("RBT875.p1time2", runTimes[1]);
            pcml.setIntValue("RBT875.p1time3", runTimes[2]);
            pcml.setIntValue("RBT875.p1time4", runTimes[3]);
            pcml.setIntValue("RBT875.p1time5", runTimes[4]);
            pcml.setIntValue("RBT875.p1time6", runTimes[5]);
            pcml.setIntValue("RBT875.p1time7", runTimes[6]);
            pcml.setIntValue("RBT875.p1time8", runTimes[7]);

            // The run-days array must hold exactly seven entries: more overflows runWeek, and
            // fewer leave null slots that fail at toString.
            String blankRDay = " ";
            Character[] runWeek = new Character[7];

            char[] runDays = scheduleJob.getRunDays();
            for (int i = 0; i < runDays.length; i++)
            {
               runWeek[i] = new Character(runDays[i]);
            }

            // A blank day is sent as "N"; any other character, such as "Y", is sent as given.
            String runDay = runWeek[0].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1mon", runDay);

            runDay = runWeek[1].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1tue", runDay);

            runDay = runWeek[2].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1wed", runDay);

            runDay = runWeek[3].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1thur", runDay);

            runDay = runWeek[4].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1fri", runDay);

            runDay = runWeek[5].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1sat", runDay);

            runDay = runWeek[6].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT875.p1sun", runDay);

            // RBT875 accepts the schedule job application name, which RBT873 has no field for.
            pcml.setValue("RBT875.p1schappl", scheduleJob.getScheduleJobApplicationName());

            // rc is read after the lock is released, which is why it is declared outside the
            // synchronized block.
            rc = pcml.callProgram("RBT875");
            if (!rc)
            {
               AS400Message[] msgList = pcml.getMessageList("RBT875");
               String[] messages = new String[msgList.length];

               for (int i = 0; i < msgList.length; i++)
               {
                  String messageID = msgList[i].getID();
                  String msgText = msgList[i].getText();
                  messages[i] = msgList[i].getText();
                  logger.debug(messageID + " - " + msgText);
               }

               pcmlEx = new SchedulePCMLException("Error calling RBT875.", messages);
            }
         }

         // The job is read back only after the pcml lock and the connection are given up:
         // getScheduleJobByXR borrows its own connection, and RBTBCHUPD below borrows a
         // connection again.
         if (rc)
         {
            // Setting as400 to null after release lets the finally block and the later borrow
            // check tell that this connection is already returned.
            releaseConnection(as400, true);
            as400 = null;

            // 875 and 873 will be the same for updating the scheduler object.
            String[] commands = scheduleJob.getCommandStr();
            // The job is read back to learn the job number the schedule assigned, which
            // RBTBCHUPD needs. This call takes the pcml lock itself, and it borrows and releases
            // its own connection.
            CommonScheduleJob savedJob = getScheduleJobByXR(app, xrField, scheduleJob.getJobName(), scheduleJob.getDescription(), scheduleJob.getScheduleJobApplicationName(), userID);
            // The command list is copied from the caller's job because RBT872 does not return
            // commands.
            savedJob.setCommandStr(commands);
            /*
             * Update Scheduler object
             */

            logger.debug("PCML call to RBT875 succeeded.");
            // The read-back and its log lines run whether or not there are extra commands; only
            // RBTBCHUPD depends on the count.
            logger.debug("Retrieving job info for app:" + app + " xrField:" + xrField);
            logger.debug("Got job info...job name [" + savedJob.getJobName() + "] description [" + savedJob.getDescription() + "]");
            logger.debug("Command is " + commands);
            // With a single command, RBT875 already stored it through p1cmd, so no RBTBCHUPD call
            // is made.
            if (commands != null && commands.length > 1)
            {
               // The job number comes from the read-back, not from the caller, so a newly created
               // job gets the number the schedule assigned. For example, commands {"CALL PGMA",
               // "SNDMSG MSG('hi')"} for job NIGHTLY numbered 123 build RBTBCHUPD JOBNAME(NIGHTLY)
               // JOBNUMBER(123) CMD('CALL PGMA' 'SNDMSG MSG(''hi'')').
               StringBuffer updateCommandStr = new StringBuffer("RBTBCHUPD JOBNAME(" + savedJob.getJobName() + ") JOBNUMBER(" + savedJob.getJobNumber() + ") CMD(");
               for (int x = 0; x < commands.length; x++)
               {
                  if (x > 0)
                  {

                     updateCommandStr.append(" ");
                  }
                  // Each command is wrapped in single quotes, so its inner quotes must be doubled
                  // to stay one CL string value.
                  updateCommandStr.append("'" + doubleQuotes(commands[x].trim()) + "'");
               }
               updateCommandStr.append(")");
               logger.trace(updateCommandStr);
               /*
                * Run the RBTBCHUPD call to update the scheduler scheduler data
                */
               try
               {
                  // The connection was returned before the read-back, so a fresh one is borrowed
                  // for the command and released by the finally block.
                  if (as400 == null)
                  {
                     as400 = borrowConnection(userID);
                  }

                  CommandCall commandCall = null;
                  if (as400 instanceof WrappedAS400Secure)
                  {
                     commandCall = new CommandCall((SecureAS400) as400);
                  }
                  else
                  {
                     commandCall = new CommandCall((AS400) as400);
                  }

                  // The messages are logged, and a false result is then raised as an error.
                  boolean updated = runCommand(updateCommandStr.toString(), commandCall, as400);
                  // Host messages are logged in both the success and failure cases, before any
                  // error is raised.
                  AS400Message[] messagelist = commandCall.getMessageList();
                  for (int i = 0; i < messagelist.length; i++)
                  {
                     logger.debug(messagelist[i].getText());
                  }
                  if (!updated)
                  {
                     throw new RuntimeException("RBTBCHUPD did not complete successfully.");
                  }
               }
               catch (Exception ex)
               {
                  throw new RuntimeException("Error updating the schedule job object.", ex);
               }
            }
         }

      }
      catch (Exception ex)
      {
         // Errors from the nested try arrive wrapped twice, once as "Error updating the schedule
         // job object." and again here; a SchedulePCMLException from the read-back is also wrapped
         // here rather than rethrown as is.
         throw new RuntimeException("Error saving Robot job.", ex);
      }
      finally
      {
         releaseConnection(as400, true);
      }

      if (pcmlEx != null)
         throw pcmlEx;
      // The result is true whenever no exception escapes; failures are reported only by throwing.
      return true;
   }

   /**
    * Saves the Robot job through RBT873, for R09 and earlier.
    */
   private boolean saveJobInSchedule9(String app, String xrField, CommonScheduleJob scheduleJob, UserIdentity userID) throws SchedulePCMLException
   {
      SchedulePCMLException pcmlEx = null;

      WrappedAS400 as400 = null;

      try
      {
         // Unlike saveJobInSchedule, this path does not validate the job name before borrowing the
         // connection.
         as400 = borrowConnection(userID);

         boolean rc;
         synchronized (pcml)
         {
            if (as400 instanceof WrappedAS400Secure)
            {
               pcml.setSystem((SecureAS400) as400);
            }
            else
            {
               pcml.setSystem((AS400) as400);
            }

            String pgmPath = QSYSObjectPathName.toPath(productLibrary, "RBT873", "PGM");
            pcml.setPath("RBT873", pgmPath);

            String firstCommand = scheduleJob.getCommandStr()[0];

            pcml.setValue("RBT873.p1cmd", firstCommand);
            pcml.setValue("RBT873.p1jbnb", scheduleJob.getJobNumber());
            pcml.setValue("RBT873.p1jbnm", scheduleJob.getJobName());
            pcml.setValue("RBT873.p1xref", xrField);
            pcml.setValue("RBT873.p1appl", app);
            pcml.setValue("RBT873.p1jobd", scheduleJob.getJobD());
            pcml.setValue("RBT873.p1jobdlib", scheduleJob.getJobDLib());
            pcml.setValue("RBT873.p1outq", scheduleJob.getOutQ());
            pcml.setValue("RBT873.p1outqlib", scheduleJob.getOutQLib());
            pcml.setValue("RBT873.p1desc", scheduleJob.getDescription());
            String notes = scheduleJob.getNotes();
            if (notes == null)
               notes = " ";
            pcml.setValue("RBT873.p1note", notes);

            int[] runTimes = scheduleJob.getRunTimes();
            pcml.setIntValue("RBT873.p1time1", runTimes[0]);
            pcml.setIntValue("RBT873.p1time2", runTimes[1]);
            pcml.setIntValue("RBT873.p1time3", runTimes[2]);
            pcml.setIntValue("RBT873.p1time4", runTimes[3]);
            pcml.setIntValue("RBT873.p1time5", runTimes[4]);
            pcml.setIntValue("RBT873.p1time6", runTimes[5]);
            pcml.setIntValue("RBT873.p1time7", runTimes[6]);
            pcml.setIntValue("RBT873.p1time8", runTimes[7]);

            String blankRDay = " ";
            Character[] runWeek = new Character[7];

            char[] runDays = scheduleJob.getRunDays();
            for (int i = 0; i < runDays.length; i++)
            {
               runWeek[i] = new Character(runDays[i]);
            }

            String runDay = runWeek[0].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1mon", runDay);

            runDay = runWeek[1].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1tue", runDay);

            runDay = runWeek[2].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1wed", runDay);

            runDay = runWeek[3].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1thur", runDay);

            runDay = runWeek[4].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1fri", runDay);

            runDay = runWeek[5].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1sat", runDay);

            runDay = runWeek[6].toString();
            if (runDay.equals(blankRDay))
               runDay = "N";
            pcml.setValue("RBT873.p1sun", runDay);

            // RBT873 takes the same fields as RBT875 except the schedule job application name,
            // which is not set here.
            rc = pcml.callProgram("RBT873");
            if (!rc)
            {
               AS400Message[] msgList = pcml.getMessageList("RBT873");
               String[] messages = new String[msgList.length];

               for (int i = 0; i < msgList.length; i++)
               {
                  String messageID = msgList[i].getID();
                  String msgText = msgList[i].getText();
                  messages[i] = msgList[i].getText();
                  logger.debug(messageID + " - " + msgText);
               }
               pcmlEx = new SchedulePCMLException("Error calling RBT873.", messages);
            }
         }

         // The job is read back only after the pcml lock and the connection are given up:
         // getScheduleJobByXR borrows its own connection, and RBTBCHUPD below borrows a
         // connection again.
         if (rc)
         {
            releaseConnection(as400, true);
            as400 = null;

            // 875 and 873 will be the same for updating the scheduler object.
            String[] commands = scheduleJob.getCommandStr();
            // The job is re-read to get its assigned job number. It takes the pcml lock and
            // borrows its own connection.
            CommonScheduleJob savedJob = getScheduleJobByXR(app, xrField, scheduleJob.getJobName(), scheduleJob.getDescription(), scheduleJob.getScheduleJobApplicationName(), userID);
            // The read-back passes the caller's schedule job application name, which becomes its
            // value when the job number comes back blank.
            savedJob.setCommandStr(commands);
            /*
             * Update Scheduler object
             */

            logger.debug("PCML call to RBT873 succeeded.");
            logger.debug("Retrieving job info for app:" + app + " xrField:" + xrField);
            logger.debug("Got job info...job name [" + savedJob.getJobName() + "] description [" + savedJob.getDescription() + "]");
            logger.debug("Command is " + commands);
            // As on the RBT875 path, extra commands go through RBTBCHUPD only when there are at
            // least two; a single command was already sent in p1cmd.
            if (commands != null && commands.length > 1)
            {
               // The quoting matches saveJobInSchedule, so both release paths build identical
               // RBTBCHUPD text for the same job.
               StringBuffer updateCommandStr = new StringBuffer("RBTBCHUPD JOBNAME(" + savedJob.getJobName() + ") JOBNUMBER(" + savedJob.getJobNumber() + ") CMD(");
               for (int x = 0; x < commands.length; x++)
               {
                  if (x > 0)
                  {

                     updateCommandStr.append(" ");
                  }
                  updateCommandStr.append("'" + doubleQuotes(commands[x].trim()) + "'");
               }
               updateCommandStr.append(")");
               logger.trace(updateCommandStr);
               /*
                * Run the RBTBCHUPD call to update the scheduler scheduler data
                */
               try
               {
                  if (as400 == null)
                  {
                     as400 = borrowConnection(userID);
                  }

                  CommandCall commandCall = null;
                  if (as400 instanceof WrappedAS400Secure)
                  {
                     commandCall = new CommandCall((SecureAS400) as400);
                  }
                  else
                  {
                     commandCall = new CommandCall((AS400) as400);
                  }
                  // Unlike saveJobInSchedule, this calls CommandCall.run directly. The messages
                  // are logged, and a false result is then raised as an error.
                  boolean updated = commandCall.run(updateCommandStr.toString());
                  AS400Message[] messagelist = commandCall.getMessageList();
                  for (int i = 0; i < messagelist.length; i++)
                  {
                     logger.debug(messagelist[i].getText());
                  }
                  if (!updated)
                  {
                     throw new RuntimeException("RBTBCHUPD did not complete successfully.");
                  }
               }
               catch (Exception ex)
               {
                  throw new RuntimeException("Error updating the schedule job object.", ex);
               }
            }
         }
      }
      catch (Exception ex)
      {
         throw new RuntimeException("Error saving Robot job.", ex);
      }
      finally
      {
         releaseConnection(as400, true);
      }

      if (pcmlEx != null)
         throw pcmlEx;
      // The result is true whenever no exception escapes, matching the RBT875 path.
      return true;
   }

   /**
    * Doubles each lone single quote so the text can sit inside a quoted CL value, and leaves
    * quotes that are already paired as they are. For example "A'B" becomes "A''B", while "A''B"
    * stays "A''B".
    */
   private String doubleQuotes(String cmdIn)
   {
      StringBuffer sb = new StringBuffer();
      char quote = "'".charAt(0);
      // Text with no quote is returned at once, untrimmed.
      int firstQuote = cmdIn.indexOf(quote);
      if (firstQuote == -1)
         return cmdIn;

      // The loop runs to the trimmed length; callers pass text already trimmed, so this equals its
      // full length.
      int lastChar = cmdIn.trim().length();
      // Everything before the first quote is copied unchanged.
      sb.append(cmdIn.substring(0, firstQuote));

      for (int x = firstQuote; x < lastChar; x++)
      {
         sb.append(cmdIn.charAt(x));

         // On a quote, the next character decides: another quote means an existing pair, so it is
         // copied and skipped by advancing x; anything else, or the end of the text, means a lone
         // quote, so a second one is added. For example a trailing quote in "A'" becomes "A''".
         if (cmdIn.charAt(x) == quote)
         {
            int nextChar = x + 1;
            if (nextChar >= lastChar || cmdIn.charAt(nextChar) != quote)
            {
               sb.append(quote);
            }
            else
               sb.append(cmdIn.charAt(x = nextChar));
         }
      }
      // The result is trimmed again before it is quoted by the caller.
      return sb.toString().trim();
   }

   /**
    * The application code may be empty but not null, and at most three characters after trimming;
    * for example "AB " trims to two and passes, while "ABCD" fails.
    */
   private void validateApp(String app)
   {
      if (app == null)
      {
         throw new RuntimeException("Robot Job Application cannot be null.");
      }
      if (app.trim().length() > 3)
      {
         throw new RuntimeException("Robot Job Application length cannot exceed 3 chartacters.");
      }
   }

   /**
    * The XR key may be empty but not null, and at most fifty characters after trimming;
    * surrounding spaces do not count toward the limit.
    */
   private void validateXR(String xrFirld)
   {
      if (xrFirld == null)
      {
         throw new RuntimeException("Robot Job XR field cannot be null.");
      }
      if (xrFirld.trim().length() > 50)
      {
         throw new RuntimeException("Robot Job XR field length cannot exceed 50 chartacters.");
      }
   }

   /**
    * Runs SNDRBTDTA
    * 
    * @param rbtDta
    * @return the command string
    * @throws ResourceUnavailableException if the command fails
    */
   @Override
   public String sendRobotData(SendRobotData rbtDta) throws ResourceUnavailableException
   {
      // The command text is built before borrowing, so a failure in building it leaves no
      // connection to release.
      String command = rbtDta.buildSndMsgCommand();
      // This borrow takes no user identity, unlike the read and save paths.
      WrappedAS400 as400 = borrowConnection();
      try
      {
         logger.trace("SNDRBTDTA Command: " + command);
         // Success is read from the response object, not from a thrown error.
         CommandExecutionResponse cer = runCommand(command, as400);
         if (!cer.isSuccessful())
         {
            // The ResourceUnavailableException thrown here is caught by the handler below and
            // replaced by one that carries the command text, with this one as its cause.
            String errMsg = "An error occurred sending the Robot Schedule Data.\n" + cer.getMessageString(1);
            throw new ResourceUnavailableException(errMsg);
         }
      }
      catch (Exception ccex)
      {
         // The logged and rethrown message carries the full command, so a failure can be traced to
         // the exact data that was sent.
         String errorMsg = "An error occurred sending the Robot Schedule data: " + command;
         logger.debug(errorMsg, ccex);
         throw new ResourceUnavailableException(errorMsg, ccex);
      }
      finally
      {
         releaseConnection(as400, true);
      }

      // Returns the command text that ran, which is also what was written to the trace log.
      return command;
   }
}

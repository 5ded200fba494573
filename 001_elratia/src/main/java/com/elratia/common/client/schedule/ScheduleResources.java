/*
 * Supplies the default English strings for the schedule client as a ListResourceBundle that maps
 * keys to display text for help settings, job setup dialog labels and messages, the job chooser
 * and the job finder title. Callers look values up by key through the standard ResourceBundle API,
 * so each key here must exactly match the key a caller asks for, or the lookup throws
 * MissingResourceException.
 */
package com.elratia.common.client.schedule;

import java.util.ListResourceBundle;

public class ScheduleResources extends ListResourceBundle
{

   /**
    * Each row is a {key, value} pair whose key follows a component_kind_name pattern, with kind
    * being text or msg. Keys must stay unique, since a repeated key would leave only one of its
    * values in the bundle. The three help rows hold a help path, a help set file and a window
    * title rather than on-screen labels.
    */
   private static final Object[][] contents = {
         {"ScheduleHelpManager_text_HelpPath", "file:../Help/scheduleapihelp.jar"},
         {"ScheduleHelpManager_text_HelpFile", "sched.hs"},
         {"ScheduleHelpManager_text_HelpTitle", "Robot Schedule Help"},

         {"ScheduleJobSetupDialog_text_RDEveryWeek", "Every Week"},
         {"ScheduleJobSetupDialog_text_RDFirstWeek", "1st Week of the Month"},
         {"ScheduleJobSetupDialog_text_RDSecondWeek", "2nd Week of the Month"},
         {"ScheduleJobSetupDialog_text_RDThirdWeek", "3rd Week of the Month"},
         {"ScheduleJobSetupDialog_text_RDFourthWeek", "4th Week of the Month"},
         {"ScheduleJobSetupDialog_text_RDFifthWeek", "5th Week of the Month"},
         {"ScheduleJobSetupDialog_text_RDLastWeek", "Last Week of the Month"},
         {"ScheduleJobSetupDialog_text_TitleError", "ROBOT Job Entry Error"},
         {"ScheduleJobSetupDialog_text_RunDays", "Run Days"},
         {"ScheduleJobSetupDialog_text_RunTimes", "Run Times"},
         {"ScheduleJobSetupDialog_text_JobInfo", "Job Information"},
         {"ScheduleJobSetupDialog_text_Monday", "Monday:"},
         {"ScheduleJobSetupDialog_text_Tuesday", "Tuesday:"},
         {"ScheduleJobSetupDialog_text_Wednesday", "Wednesday:"},
         {"ScheduleJobSetupDialog_text_Thursday", "Thursday:"},
         {"ScheduleJobSetupDialog_text_Friday", "Friday:"},
         {"ScheduleJobSetupDialog_text_Saturday", "Saturday:"},
         {"ScheduleJobSetupDialog_text_Sunday", "Sunday:"},
         {"ScheduleJobSetupDialog_text_JobName", "Name:"},
         {"ScheduleJobSetupDialog_text_Description", "Description:"},
         {"ScheduleJobSetupDialog_text_JobNumber", "Number:"},
         {"ScheduleJobSetupDialog_text_Cancel", "Cancel"},
         {"ScheduleJobSetupDialog_text_OK", "OK"},
         {"ScheduleJobSetupDialog_text_Title", "Robot Schedule - Job Setup"},
         {"ScheduleJobSetupDialog_msg_RunTimeTooLate", "Run times may not be greater than 23:57."},
         {"ScheduleJobSetupDialog_msg_RunTimeInvalid", "Invalid Run Time entered."},
         {"ScheduleJobChooser_text_job_name", "Job Name:"},
         {"ScheduleJobChooser_text_job_number", "Job Number:"},
         {"ScheduleJobChooser_text_title", "Robot Schedule Job Information"},
         {"ScheduleJobFinderDialog_text_title", "Robot Schedule - Job Finder"},
         {"ScheduleJobSetupDialog_text_errSavingJob", "Error Saving Robot Job."}

   };

   /**
    * ListResourceBundle calls this to build its key lookup, so this static array is the single
    * source of every string in the bundle.
    */
   protected Object[][] getContents()
   {
      return contents;
   }
}

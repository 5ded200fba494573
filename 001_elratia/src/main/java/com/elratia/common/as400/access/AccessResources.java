/*
 * Holds the default English texts for this package's messages and labels, looked up by key through
 * the standard ResourceBundle mechanism. Each key starts with the name of the class that uses it,
 * followed by msg for messages or text for labels. Texts containing {0} or {1} expect arguments to
 * be filled in when the message is formatted.
 */
package com.elratia.common.as400.access;

import java.util.ListResourceBundle;

public class AccessResources extends ListResourceBundle {

	/**
	 * Each row is a key and its text. Keys ending in _r1, _r2 or _r3 are further texts tied to the
	 * key before the suffix, for example the three checks listed after the verify_fail message.
	 */
	private static final Object[][] contents = {
	   	{ "stdMsg_asp_error", "ASP Group {0} does not exist." },
		{ "AS400LoginHandlerAM_msg_missing_user_name", "Username is missing" },
		{ "AS400LoginHandlerAM_msg_password_too_long", "Password length too long" },
		{ "LibraryManager_msg_rsl038failed", "Program call to RSL038 failed." },
		{ "LibraryManager_msg_rsl038notfound", "Program RSL038 is missing." },
		{ "OS400CommandInfoPCML_msg_user_not_authorized", "Current User is not authorized to the command {0}." },
        { "OS400DiskStatusDMAS400_text_error_processing_disk_unit_list", "Error processing disk unit list." },
        { "OS400DiskStatusDMAS400_text_error_opening_object_list", "Error opening object list." },
   	    { "OS400DiskStatusDMAS400_text_error_processing_disk_unit", "Error processing disk unit." },
        { "OS400DiskStatusDMAS400_text_error_processing_object_list_segment", "Error processing object list segment." },
	  	{ "OS400SpooledFileDMAS400_text_current_user", "Current User" },
	   	{ "OS400SpooledFileDMAS400_text_all_spooled_files", "All Spooled Files" },
	   	{ "OS400SpooledFileDMAS400_text_output_queue", "Output Queue" },
	   	{ "OS400SpooledFileDMAS400_text_job_information", "Job Information" },
	   	{ "OS400SpooledFileDMAS400_text_user_data", "User Data" },
	   	{ "OS400SpooledFileDMAS400_text_current_user", "Current User" },
	   	{ "OS400SpooledFileDMAS400_msg_output_queue_not_exist", "Output Queue {0}/{1} does not exist." },
	   	{ "ValidateAS400Connection_msg_unable_signon", "Unable to signon to {0} with user profile {1}." },
	   	{ "ValidateAS400Connection_msg_asp_group_not_available", "Unable to set the ASP Group to {0}." },
	   	{ "ValidateAS400Connection_msg_invalid_product_library", "The product library {0} could not be found." },
	   	{ "ValidateAS400Connection_msg_verify_fail", "Unable to set the ASP Group using *CURUSR." },
	   	{ "ValidateAS400Connection_msg_verify_fail_r1", "Verify that your user profile JOBD does not have an invalid INLASPGRP." },
	   	{ "ValidateAS400Connection_msg_verify_fail_r2", "Verify that user profile JOBD is not missing." },
	   	{ "ValidateAS400Connection_msg_verify_fail_r3", "Attempt to sign in to a terminal session using this system, user, password." },
	   	{ "ValidateAS400Connection_text_no-default-lib", "Unable to retrieve the default library." },
	   	{ "ValidateAS400Connection_text_no-cur-product", "No current product is defined." },
	   	{ "ValidateAS400Connection_msg_invalid_product_library_default", "The Product library could not be found." },
	   	{ "ValidateAS400Connection_msg_invalid_product_library_default_r1", "Verify that RBTSYSLIB/RSL038 exists." },
	   	{ "ValidateAS400Connection_msg_invalid_product_library_default_r2", "Verify that the Product is installed." }
	};

	/**
	 * ListResourceBundle reads this array to build its lookup; the same static array is returned
	 * every time, not a copy.
	 */
	protected Object[][] getContents() {
	   	return contents;
	}
}

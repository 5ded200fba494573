/*
 * Holds one alert message for a device and turns it into a single command string. The two-argument
 * constructor and the setters check and normalize each value as it is stored. buildSndMsgCommand
 * therefore only has to guard against the two required fields still being null, which happens
 * after the no-argument constructor. Subject and attachment path are optional, and a null keeps
 * each of them out of the command. The responseRequired code selects the RSP value, and every
 * quoted parameter has its single quotes doubled so the text cannot close the quoted value early.
 */
package com.elratia.common.core.alert;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ValidationHelper;

public class AlertMessageInfo extends CommonVersionedObject {
	
	public static final int MAXLEN_DEVICE_NAME			=  10;		/*  Device name.					*/
	public static final int MAXLEN_MESSAGE_TEXT			= 1000;		/*  Message text.					*/
	public static final int MAXLEN_SUBJECT				=  256;		/*  Message subject.				*/
	public static final int MAXLEN_ATTACH_PATH			=  256;		/*  Attachment path.				*/

	/**
	 * Codes for setResponseRequired: buildSndMsgCommand maps 1 to *NO, 2 to *YES, and 0 or any
	 * other int to *SETUP.
	 */
	public static final int RESP_REQ_SETUP				= 0;  		/*  Defaults based on recipient setup       */
	public static final int RESP_REQ_NO					= 1;  		/*  Do not request reply.                   */
	public static final int RESP_REQ_YES				= 2;  		/*  Require a reply.                        */

	private String  deviceName 			= null;
    private String  messageText 		= null;
    private String  subject             = null;
    private String  attachmentPath      = null;
    private int	    responseRequired  	= RESP_REQ_SETUP;

    public AlertMessageInfo() {
        super();
    }

    /**
     * Goes through the setters, so these values get the same checks and normalization as later
     * setter calls, including upper-casing of the device name.
     */
    public AlertMessageInfo(String deviceName, String messageText) {
        this.setDeviceName(deviceName);
        this.setMessageText(messageText);
    }

	/**
	 *  Builds the RBASNDMSG command string for this alert message.
	 * @return					the built command
	 * @throws IllegalStateException
	 *		This exception is thrown if the alert device name or message text are null
	 */
	public String buildSndMsgCommand() {
	    
		if (this.deviceName == null)
			throw new IllegalStateException("Alert device name is null.");
	    
	    if (this.messageText == null)
	    	throw new IllegalStateException("Alert message text is null.");
	    
	    // Example: message text It's full with device pager1 gives MSG('It''s full')
	    // TOPG('PAGER1'), because setDeviceName has already upper-cased the device.
	    String command = "RBASNDMSG MSG('" + this.messageText.replaceAll("'", "''") + "') TOPG('" + this.deviceName.replaceAll("'", "''") + "')";
	    
	    String responseRequiredValue = "*SETUP";
	    
        // The setter accepts any int, so any value other than RESP_REQ_NO or RESP_REQ_YES falls
        // through to the default and keeps *SETUP.
        switch(this.responseRequired) {
            case RESP_REQ_NO:
                responseRequiredValue = "*NO";
                break;
            case RESP_REQ_YES:
                responseRequiredValue = "*YES";
                break;
            default:
                /*  RESP_REQ_SETUP  */
                break;
        }
        
        command = command + " RSP(" + responseRequiredValue + ")";

        command = command + " TRUNCATE(*YES)";
        
        // Optional parameters are appended only when set, and always after RSP and TRUNCATE, so a
        // full command ends with SUBJECT('...') ATTACH('...').
        if (this.subject != null)
            command = command + " SUBJECT('" + subject.replaceAll("'", "''") + "')";
        
        if (this.attachmentPath != null)
            command = command + " ATTACH('" + attachmentPath.replaceAll("'", "''") + "')";
        	        
    	return command;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		
		final String fldName = "Alert Device Name";
        // The null check sees the raw argument. The blank and length checks are given the
        // Convert.trimR result, so trailing blanks do not count toward MAXLEN_DEVICE_NAME.
        ValidationHelper.checkForNull(fldName, deviceName);
        String wrkName = Convert.trimR(deviceName);
        ValidationHelper.checkForBlankIgnoreNull(fldName, wrkName);
        ValidationHelper.validateLength(fldName, MAXLEN_DEVICE_NAME, wrkName);
        // The device name is stored upper-cased, while message text keeps the case it was given.
        this.deviceName = wrkName.toUpperCase();
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		
		final String fldName = "Message Text";
        ValidationHelper.checkForNull(fldName, messageText);
        String wrkText = Convert.trimR(messageText);
        ValidationHelper.checkForBlankIgnoreNull(fldName, wrkText);
        ValidationHelper.validateLength(fldName, MAXLEN_MESSAGE_TEXT, wrkText);
        this.messageText = wrkText;
	}

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        
        final String fldName = "Message Subject";
        // A null clears the subject without any validation, which keeps SUBJECT out of the built
        // command.
        if (subject == null) {
            this.subject = null;
        } else {
            String wrkSubject = Convert.trimR(subject);
            ValidationHelper.validateLength(fldName, MAXLEN_SUBJECT, wrkSubject);
            this.subject = wrkSubject;
        }
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        
        final String fldName = "Alert Message Attachment Path";
        if (attachmentPath == null) {
            this.attachmentPath = null;
        } else {
            // The path is length-checked and stored as given, without the Convert.trimR step used
            // for the other text fields.
            ValidationHelper.validateLength(fldName, MAXLEN_ATTACH_PATH, attachmentPath);
            this.attachmentPath = attachmentPath;
        }
    }

    public int getResponseRequired() {
        return responseRequired;
    }

    public void setResponseRequired(int responseRequired) {
        // There is no range check, so any int is stored; buildSndMsgCommand renders unknown codes
        // as *SETUP.
        this.responseRequired = responseRequired;
    }

}

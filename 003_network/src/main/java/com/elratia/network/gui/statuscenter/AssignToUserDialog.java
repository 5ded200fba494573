/*
 * Presents a form for assigning one or more statuses to a user, with optional ticket and notes,
 * and checks the chosen user against the selected hosts before a save may go on. The constructor
 * lays out the user field with a finder button, the ticket field and a notes area. setObject
 * preloads them when exactly one status is selected. When given a Status, prepareForSave asks each
 * host at version 11 or later whether the user exists and may be used. For a single selection with
 * changed notes, it then asks whether to replace or append them and stores the answer in
 * howtosave. getObject validates the fields and copies them into user, ticket and notes for
 * reading through the getters.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.CommonFinders;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AssignToUserDialog extends PropertiesPanel {
    private static final long serialVersionUID = 8570080987653469636L;
    static Logger logger = LogManager.getLogger(AssignToUserDialog.class);
    /**
     * Input cap of the user field, which also forces upper case.
     */
    public static final int MAX_USER_LENGTH = 10;
    public static final int MAX_TICKET_LENGTH = 50;
    /**
     * Checked on notes and on the ticket in getObject, and on the joined notes when appending in
     * prepareForSave.
     */
    public static final int MAX_NOTES_LENGTH = 1024;
    
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AssignToUserDialog.class);
    /**
     * Static, so every instance shares it and each new dialog's constructor overwrites it. jbInit
     * reads it to decide whether the user finder is enabled.
     */
    private static BasicIdentifier routingID;
    private String user, ticket;
    
    
    
    private JLabel lblAssignToUser = new JLabel(rbh.getText("label_assign_to_user"));
    private RestrictedInputTextField fldAssignToUser = new RestrictedInputTextField();
    private FinderButton btnUserFinder = new FinderButton();
    private RestrictedInputTextField fldTicket = new RestrictedInputTextField();
    
    private HSJTextArea notesTA = null; 
    
    
    private String notes = null;
    private Status status = null;
    private int numberSelected;
    /**
     * Index of the button picked in the replace, append or cancel prompt: 0 replace, 1 append. It
     * stays 0 when the prompt is not shown.
     */
    private int howtosave = 0;

    /**
     * prepareForSave reads its length, so it must not be null. An empty array skips the user check
     * entirely.
     */
    private HostRecord[] hostList = null;
    
    
    public int getHowtosave() {
		return howtosave;
	}
    
    /** Getter for property user.
     * @return Value of property user.
     */
    public String getUser() {
        return user;
    }
    
    /** Setter for property user.
     * @param user New value of property user.
     */
    public void setUser(String user) {
        this.user = user;
    }
    
    /** Getter for property ticket.
     * @return Value of property ticket.
     */
    public String getTicket() {
        return ticket;
    }
    
    /** Setter for property ticket.
     * @param text New value of property ticket.
     */
    private void setTicket(String text) {
        this.ticket = text;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    
    /**
     * Notes loaded by setObject for a single selection, otherwise empty. prepareForSave compares
     * the edited notes with it to decide whether to prompt.
     */
    private String savedNotes;
    private JScrollPane notesScrollPane = null;

    
    
    /**
     * routingID is stored before jbInit runs because jbInit sets up the finder button from it.
     */
    public AssignToUserDialog(BasicIdentifier identifier, int numberSelected, HostRecord[] hostList) {
        super(identifier);
        this.routingID = identifier;
        this.numberSelected = numberSelected;
        this.hostList = hostList;
        
        jbInit();
    }
    
    protected String getPreferredTitle() {
        return rbh.getText("assign_to_user");
    }

    protected boolean allowResizing() {
        return false;
    }

    /**
     * Builds a three-row grid: the user field with its finder, the ticket field, and a notes area
     * that takes all extra space.
     */
    private void jbInit() {
        setLayout(new GridBagLayout());
        

        // Without a routing identifier the finder is only sized and disabled, so the user name
        // must be typed.
        if (routingID != null) {
            
            btnUserFinder.setup(fldAssignToUser,CommonFinders.getUserProfileFinderDef(routingID));
            
            btnUserFinder.setToolTipText(rbh.getText("user_finder"));
        }
        else {
            btnUserFinder.setFinderButtonSize();
            btnUserFinder.setEnabled(false);
            
            btnUserFinder.setToolTipText(rbh.getText("disabled_user_finder"));
        }
        
        // Both fields are sized as 15- and 30-column text fields, independent of their input caps.
        fldAssignToUser.setPreferredSize((new HSJTextField(15)).getPreferredSize());  
        // User input is capped at 10 characters and forced to upper case; ticket input is capped
        // at 50 with case untouched.
        fldAssignToUser.setup(MAX_USER_LENGTH, false, RestrictedInputTextField.FORCE_UPPERCASE);

        fldTicket.setPreferredSize((new HSJTextField(30)).getPreferredSize());
        fldTicket.setup(MAX_TICKET_LENGTH, false, RestrictedInputTextField.FORCE_NEITHER);

        
        add(lblAssignToUser,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(12, 6, 6, 6), 0, 0));
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(fldAssignToUser,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(12, 6, 6, 6), 0, 0));
        panel.add(btnUserFinder,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(12, 6, 6, 6), 0, 0));
        
        add(panel,
            new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(0, 0, 0, 0), 0, 0));
        
        add(new JLabel(rbh.getStdMsg("ticket")),
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(6, 6, 6, 6), 0, 0));
        add(fldTicket,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(6, 6, 6, 6), 0, 0));
        
        // Vertical weight with a north-west anchor keeps this label at the top as the notes row
        // grows.
        add(new JLabel(rbh.getStdMsg("notes")),
            new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                   new Insets(6, 6, 6, 6), 0, 0));
        
        notesTA = new HSJTextArea(8,40);
        notesTA.setEditable(true);
        notesTA.setWrapStyleWord(true);
        notesTA.setLineWrap(true);
        
        notesScrollPane = new JScrollPane(notesTA,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Keeps the scroll bar out of the focus cycle so tabbing moves between fields.
        notesScrollPane.getVerticalScrollBar().setFocusable(false);
        
        add(notesScrollPane,
            new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(6, 6, 6, 6), 0, 0));
        
        setHelpMapID(NETHelpManager.NET_ASSIGN_TO_USER_DIALOG);
    }

    
    /**
     * Empty: the fields are filled by setObject instead.
     */
    protected void loadOptions(Object object) throws Exception {}
    
    protected void resetFields() {}
    
    
    /**
     * Checks run before any field is copied, so if one throws, user, ticket and notes keep their
     * old values. The user text is stored untrimmed while ticket and notes are trimmed. Returns
     * the status given to setObject.
     */
    public Object getObject() {
        ValidationHelper.checkForNullAndBlank("Assigned To User", this.fldAssignToUser.getText());
        ValidationHelper.validateLength("Notes", AssignToUserDialog.MAX_NOTES_LENGTH, this.notesTA.getText().trim());
        ValidationHelper.validateLength("Ticket", AssignToUserDialog.MAX_NOTES_LENGTH, this.fldTicket.getText().trim());
        
        this.setUser(fldAssignToUser.getText());
        this.setTicket(fldTicket.getText().trim());
        this.setNotes(notesTA.getText().trim());
        
        return status;
    }
    
    
    
    /**
     * Only a single selection preloads the fields. With several statuses they start blank and
     * savedNotes stays empty.
     */
    public void setObject(Object obj) {
        status = (Status) obj;
        savedNotes = "";
        
        if(numberSelected == 1) {
            fldAssignToUser.setText(status.getAssignedTo());
            fldTicket.setText(status.getTicket());
            notesTA.setText(status.getNotes());
            
            savedNotes = status.getNotes();
        }
    }
    
    
    /**
     * Returning a SavePrepareStatus with stopSave set cancels the save. An argument that is not a
     * Status passes through unchecked.
     */
    protected SavePrepareStatus prepareForSave(Object object) throws Exception {
        if (object instanceof Status) {
            Status status = (Status) object;
            
          try {
                     
            if(hostList.length > 0) {
                int validCount = 0;
                String result = null;
                boolean userExists = false;
                boolean userAuthorized = false;
                
                // Hosts below version 11 are skipped. For each checked host, a null result from
                // chkObjectExistence counts the user as valid. If that call throws,
                // chkObjectExistenceAndAuthority is tried, and the host counts only if its result
                // is neither STD0021 nor STD0022.
                for(int ii=0;ii<hostList.length;ii++) {
                    if(hostList[ii].getVersion() >= 11) {
                        userExists = true;
                        userAuthorized = false;
                        
                        StatusAM statusAM = NetworkMRHelper.getStatusAM(hostList[ii].getHostProductIID());
                    
                        try {
                            result = statusAM.chkObjectExistence("User Profile","*USRPRF",fldAssignToUser.getText(),"QSYS");
                            if(result!=null) {
                                userExists = false;
                            }
                        
                            if(userExists) validCount++;
                        
                        } catch (Exception ex) {
                            userExists = true;
                            
                            userAuthorized = true;
                            result = statusAM.chkObjectExistenceAndAuthority("*USRPRF",fldAssignToUser.getText(),"QSYS",  CurrentUser.getInstance().getIdentity());
                            if(result.compareTo("STD0021")==0) userExists = false;
                            else if(result.compareTo("STD0022")==0) userAuthorized = false;
                         
                            if(userExists && userAuthorized) validCount++;
                        }
                                      
                    } 
                }
                
                // Errors appear only when no host validated the user, and they come from the flags
                // of the last host checked. For example, host A valid and host B not gives
                // validCount 1 and no error. With no host at version 11 or later, userExists stays
                // false, so the does-not-exist message stops the save.
                if(validCount == 0) {
                    if(!userExists) {
                        JOptionPane.showMessageDialog(null, "User " + fldAssignToUser.getText() + " does not exist.", rbh.getText("error"), JOptionPane.ERROR_MESSAGE);
                        SavePrepareStatus status1 = new SavePrepareStatus(this);
                        status1.setStopSave(true);
                        return status1;
                    }
                    else if(!userAuthorized) {
                        JOptionPane.showMessageDialog(null, "You are not authorized to profile " + fldAssignToUser.getText() + " for status assignment.", rbh.getText("error"), JOptionPane.ERROR_MESSAGE);
                      
                        SavePrepareStatus status2 = new SavePrepareStatus(this);
                        status2.setStopSave(true);
                        return status2;
                    }
                }
            }
            
                        
			// Prompts only for a single selection whose trimmed notes are non-empty and differ,
			// ignoring case, from the notes loaded.
			if(notesTA.getText().trim().length()>0 && !notesTA.getText().trim().equalsIgnoreCase(savedNotes.trim()) && numberSelected == 1) {
				Object[] options = {rbh.getText("replace"), rbh.getText("append"), rbh.getText("cancel")};
				howtosave = JOptionPane.showOptionDialog(this, rbh.getText("replace_or_append_notes"), getPreferredTitle(),
							   JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				// Cancel (index 2) or closing the prompt stops the save.
				if(howtosave == 2 || howtosave == JOptionPane.CLOSED_OPTION) {
                    SavePrepareStatus status3 = new SavePrepareStatus(this);
                    status3.setStopSave(true);
                    return status3;
                }					
				else if (howtosave==1 && numberSelected == 1 && status.getNotes().length()>0 && notesTA.getText().trim().length()>0) {
					// The joined length is old notes plus a two-character line break plus the new
					// trimmed notes. For example, 1000 + 2 + 30 = 1032 exceeds 1024, so the joined
					// text goes to validateLength; if that throws, the catch below stops the save.
					// The check is skipped when routingID is null.
					if(notesTA.getText().trim().length()+2+status.getNotes().length()>MAX_NOTES_LENGTH && routingID != null) {
						String notestuff = status.getNotes() + "\r\n" + notesTA.getText();
						ValidationHelper.validateLength("Notes", AssignToUserDialog.MAX_NOTES_LENGTH, notestuff);
					}
				}				
			}
          } catch ( Exception ex  ) {
              // Any exception in the checks is shown and the save is stopped. A message ending in
              // does not exist. is shown from its 19th character on, prefixed with User Profile.
              String newmessage = "";

              if(ex.getMessage() != null && ex.getMessage().endsWith("does not exist.")) {
                  newmessage = "User Profile " + ex.getMessage().substring(18);
		          ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), newmessage, ex);
              } else if(ex.getMessage() != null) {
                  ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), ex.getMessage(), ex);
              } else {
                  ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), "Exception", ex);
              }
              
              SavePrepareStatus returnStatus = new SavePrepareStatus(this);
              returnStatus.setStopSave(true);
              return returnStatus;
          }
        }
                
        return null; // "null" return value means proceed with the save
    }
    
    
    /**
     * Loading and saving do nothing here; data moves only through setObject, getObject and the
     * getters.
     */
    protected Object loadObject(Proxy proxy) throws Exception {
        return null;
    }
    
    protected void saveObject(Object object) throws Exception {}
    
}

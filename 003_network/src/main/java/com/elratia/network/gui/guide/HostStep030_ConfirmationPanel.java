/*
 * Confirmation step of the host guide. It shows the alias, address, port and user of the guide's
 * host connection, and whether user info will be saved. It lets the user test the connection and
 * then saves it. Each entry into the step runs refresh, which recomputes the hasUserInfo and
 * hasFullCredentials flags and resets the status label to not checked. The Verify button hands a
 * SwingWorkerTarget to the guide dialog, and its construct calls verify. Verify logs in through
 * the guide's GUI peer when both user name and password are non-blank; otherwise it only opens a
 * plain socket to the host and port. Known failures become IllegalArgumentException messages from
 * the resource bundle and are shown in a ThrowableDialog. Before a save, the credentials are
 * blanked unless the user chose to keep them.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerAlreadyConnectedException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerNotLicensedException;
import com.elratia.common.tl.ex.UnknownPeerException;
import com.elratia.common.tl.network.HostStartingException;
import com.elratia.network.gui.images.NETImages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HostStep030_ConfirmationPanel extends GuideStepPanel
{
	/**
	 * Resource bundle handler keyed by this class name. It supplies the labels, status texts and
	 * error messages used below, including the texts that verifyServer and verify match against
	 * exception messages.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostStep030_ConfirmationPanel.class.getName());

	// Status text
	private String STS_NOT_CHECKED = rbh.getText("status_not_checked");
	/**
	 * Status texts shown in lblStatus: checking while the worker runs, not validated on failure,
	 * server validated when only a socket was opened, and connection validated when a login with
	 * full credentials succeeded.
	 */
	private String STS_CHECKING = rbh.getText("status_checking");
	private String STS_NOT_VALID = rbh.getText("status_not_validated");
	private String STS_SERVER_VALID = rbh.getText("status_server_validated");
	private String STS_CONN_VALID = rbh.getText("status_connection_validated");

	// Status icons
	private Icon ICON_VALID = NETImages.getImage("com/elratia/network/gui/images/connection_valid_16.png");
	private Icon ICON_INVALID = NETImages.getImage("com/elratia/network/gui/images/connection_invalid_16.png");
	/**
	 * The unchecked and checking icons are loaded through HSImages, while the valid and invalid
	 * ones come through NETImages.
	 */
	private Icon ICON_NONE = HSImages.getImage("com/elratia/network/gui/images/connection_unchecked_16.png");
	private Icon ICON_CHECKING = HSImages.getImage("com/elratia/network/gui/images/connection_checking_16.png");

	//   Assign object
	private JLabel lblStatus = new JLabel(STS_NOT_CHECKED);
	private DataLabel fldAlias = new DataLabel();
	private DataLabel fldAddress = new DataLabel();
	private DataLabel fldPort = new DataLabel();
	private DataLabel fldUser = new DataLabel();
	private JLabel lblSaveUserInfo = new JLabel();
	private DataLabel fldSaveUserInfo = new DataLabel();
	private JButton btnVerify = new JButton(rbh.getStdMsg("verify"));;
	/**
	 * Set by setInitialValues: true when the host's user name is non-blank after trimming.
	 */
	private boolean hasUserInfo = false;
    /**
     * True only when both the trimmed user name and the trimmed password are non-blank. The
     * worker's finished() reads it to choose between the server-validated and connection-validated
     * status.
     */
    private boolean hasFullCredentials = false;

	public HostStep030_ConfirmationPanel(GuideDialog mainFrame, GuideControl control, int ID)
	{
		super(mainFrame, control, ID);
		setHasSave(true);
		init();
	}

	//   Component initialization
	private void init()
	{
		setStepDescription(rbh.getText("desc"));
		setStepName(rbh.getText("name"));
		initPanel();
	}

	//   Build panel
	protected void jbInit()
	{
		JLabel lblAlias = new JLabel(rbh.getStdMsg("alias"));
		JLabel lblAddress = new JLabel(rbh.getStdMsg("address"));
		JLabel lblPort = new JLabel(rbh.getStdMsg("port"));
		JLabel lblUser = new JLabel(rbh.getStdMsg("user"));
		JLabel lblStatusTxt = new JLabel(rbh.getText("status_txt"));

		lblStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		lblStatus.setIcon(ICON_NONE);
		// Shows yes or no from the guide's current save-user-info flag; setInitialValues sets it
		// again at the end of the build.
		setSaveUserInfoText(getGuide().isSaveUserInfo());
		lblSaveUserInfo.setText(rbh.getStdMsg("save_user_info") + ":");

		HSJTextArea lblDesc = new HSJTextArea(getStepName());
		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());
		getStepPanel().setLayout(new GridBagLayout());

		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(getStepDescription());
		lblDesc.setLineWrap(true);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);

		btnVerify.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Verifies the guide's live host object, so credentials already blanked by
				// updateJobFromGUI are what get tested.
				verifyAction(getGuide().getHost());
			}
		});

		jp.add(lblDesc, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6,
				0, 6, 6), 0, 0));
		// Field labels sit in column 1 with a 26 pixel left inset, which indents them under the
		// description; their values go in column 2.
		jp.add(lblAlias, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26,
				6, 6), 0, 0));
		jp.add(fldAlias, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6,
				6, 6, 6), 0, 0));
		jp.add(lblAddress, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26,
				6, 6), 0, 0));
		jp.add(fldAddress, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
				6, 6, 6, 6), 0, 0));
		jp.add(lblPort, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldPort, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(lblUser, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldUser, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		// This label spans columns 1 and 2, so its yes/no value lands in column 3, unlike the
		// other rows.
		jp.add(lblSaveUserInfo, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldSaveUserInfo, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		JPanel pnlVerify = new JPanel(new GridBagLayout());
		pnlVerify.setBorder(BorderFactory.createTitledBorder(rbh.getText("validate_connection")));
		pnlVerify.add(lblStatusTxt, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlVerify.add(lblStatus, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		pnlVerify.add(btnVerify, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// The verify panel spans three columns and takes all the spare vertical weight, which
		// keeps the rows above it packed at the top.
		jp.add(pnlVerify, new GridBagConstraints(1, 7, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Fills the value labels and resets the status once all components exist.
		setInitialValues(getGuide().getHost());
	}

	private void setSaveUserInfoText(boolean yesNo)
	{
		if (yesNo)
		{
			fldSaveUserInfo.setText(rbh.getStdMsg("yes"));
		}
		else
		{
			fldSaveUserInfo.setText(rbh.getStdMsg("no"));
		}
	}

	public void performAction(int action)
	{
		// Only action code 3 triggers a save; this step ignores every other code.
		if (action == 3)
		{
			saveData();
		}
	}

	private void saveData()
	{
		// Credentials are stripped before saving, so they are not stored when the user chose not
		// to keep them.
		updateJobFromGUI(getGuide().getHost());

		try
		{
			getGuide().save();
		}
		catch (ResourceUnavailableException ex)
		{
			ThrowableDialog.showThrowable(getGuide().getDialog(), rbh.getMsg("error_msg"), ex);
			// After a failed save, the error is shown and the guide's refresh-required flag is
			// cleared.
			getGuide().setrefreshRequired(false);
		}
		
	}

	public void updateJobFromGUI(ConnectionInfo ci)
	{
		// This changes the host object itself. After this runs without save-user-info, the guide's
		// host has an empty user name and password, so a later verify only opens a socket.
		if (!getGuide().isSaveUserInfo())
		{
			ci.setUserName("");
			ci.setPassword("");
		}
	}

	//-------------------------------------------------------------------------
	// Return a reference to the current guide
	//
	public HostGuide getGuide()
	{
		return (HostGuide)getGuideControl();
	}

	//-------------------------------------------------------------------------
	// Actions performed upon entry into this step
	//
	//  - Initialize
	//
	public void refresh()
	{
		setInitialValues(getGuide().getHost());
	}

	//-------------------------------------------------------------------------
	// Set initial values
	//
	public void setInitialValues(ConnectionInfo ci)
	{
		// The user name is read from the guide's host rather than from ci. A name of "   " trims
		// to length 0, so hasUserInfo is false and save-user-info is forced off.
		hasUserInfo = getGuide().getHost().getUserName().trim().length() > 0;
        // We cannot have a false userinfo and save user info
        if (!hasUserInfo)
        {
        	getGuide().setSaveUserInfo(false);
        }

        // Example: user "admin" with a blank password gives false, so a successful verify reports
        // only server validated.
        hasFullCredentials = (getGuide().getHost().getPassword().trim().length() > 0) && hasUserInfo;

		fldAddress.setText(ci.getSystemName());
		fldAlias.setText(ci.getSystemAlias());
		fldPort.setText(Integer.toString(ci.getPort()));
		fldUser.setText(ci.getUserName());
		setSaveUserInfoText(getGuide().isSaveUserInfo());
		// Every call, including each refresh on entry, discards any earlier verification result.
		lblStatus.setText(STS_NOT_CHECKED);
		lblStatus.setIcon(ICON_NONE);
	}

	//-------------------------------------------------------------------------
	// Performed subordinate actions
	//
	public void enableSubPanel(boolean enable)
	{
		//  Set button
		getGuide().getDialog().setDefaultButton(btnVerify);
	}

	//-------------------------------------------------------------------------
	// Verify connection information
	//
	private static boolean verifyConnection(ConnectionInfo ci, HostGuide guide)
		throws PeerConnectException
	{
		// Builds a peer descriptor and a credential tagged with the UI name NETWORK, then connects
		// and immediately disconnects. No session is left open; the result is only whether a peer
		// ID came back.
		PeerDescriptor pd = ci.makePeerDescriptor();
		UserCredential cred = new UserCredential(ci.getUserName(), ci.getPassword().toCharArray());
		cred.setUIName("NETWORK");
		PeerID peer = null;
		try
		{
			peer = guide.getGuiPeer().connectToPeer(pd, cred);
			guide.getGuiPeer().disconnectFromPeer(peer);

			if (peer != null)
				return true;
			else
				return false;
		}
		catch (HostStartingException ex)
		{
			// Each known refusal is rethrown as an IllegalArgumentException carrying a localized
			// message that names the system alias, and verify treats that type as a ready-made
			// user message. Other PeerConnectException subtypes propagate unchanged to verify's
			// generic handler.
			if (peer != null)
				guide.getGuiPeer().disconnectFromPeer(peer);
			StringBuffer errMsg = new StringBuffer(rbh.getMsg("system_starting", ci.getSystemAlias()));
			throw new IllegalArgumentException(errMsg.toString());
		}
		catch (PeerNotLicensedException ex)
		{
			if (peer != null)
				guide.getGuiPeer().disconnectFromPeer(peer);
			StringBuffer errMsg = new StringBuffer(rbh.getMsg("not_licensed", ci.getSystemAlias()));
			throw new IllegalArgumentException(errMsg.toString());
		}
		catch (PeerAlreadyConnectedException ex)
		{
			StringBuffer errMsg = new StringBuffer(rbh.getMsg("system_connected", ci.getSystemAlias()));
			throw new IllegalArgumentException(errMsg.toString());
		}
		catch (InvalidCredentialsException  ex)
		{
			StringBuffer errMsg = new StringBuffer(rbh.getMsg("rejected_credentials", ci.getSystemAlias()));
			throw new IllegalArgumentException(errMsg.toString());
		}
	}

    //-----------------------------------------------------------------------------------
    // Simply try to open a connection to the host server (as ourselves)
    //
    public static boolean verifyServer(ConnectionInfo ci, BasicIdentifier routingID)
    	throws UnknownHostException, IOException
    {
        Socket s = null;

        try
        {
            // The Socket constructor resolves the name and connects, so reaching the next line
            // means the host accepted a TCP connection on that port.
            s = new Socket(ci.getSystemName(), ci.getPort());
            return true;
        }
        catch (NoRouteToHostException ex)
        {
            String errMsg = rbh.getMsg("no_route_host", ci.getSystemName()) + rbh.getMsg("recovery");
            throw new IllegalArgumentException(errMsg);
        }
        catch (UnknownHostException ex)
        {
            String errMsg = rbh.getMsg("unknown_host", ci.getSystemName()) + rbh.getMsg("recovery_unknown", ci.getSystemName());
            throw new IllegalArgumentException(errMsg);
        }
        catch (ConnectException ex)
        {
            // Timed-out and refused cases are told apart by matching the start of the exception
            // message against bundle texts. Any other ConnectException message is passed on with
            // the recovery hint appended.
            if ((ex.getMessage() != null) && ex.getMessage().startsWith(rbh.getText("connection_timed_out")))
            {
                String errMsg = rbh.getMsg("timed_out", ci.getSystemName()) + rbh.getMsg("recovery");
                throw new IllegalArgumentException(errMsg);
            }
            else if ((ex.getMessage() != null) && ex.getMessage().startsWith(rbh.getText("connection_refused")))
            {
                String errMsg = rbh.getMsg("refused", ci.getSystemName()) + rbh.getMsg("recovery", ci.getSystemName());
                throw new IllegalArgumentException(errMsg);
            }
            else
            	throw new IllegalArgumentException(ex.getMessage() + rbh.getMsg("recovery"));
        }
        finally
        {
            try
            {
                // The empty catch also absorbs the failure of close when the constructor threw and
                // s is still null.
                s.close();
            }
            catch (Exception e)
            {
            	// Ignore
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // Verify the connection information specified in the pane
    //
    //  Returns true if valid, false otherwise
    //
	public static boolean verify(ConnectionInfo ci, HostGuide guide, boolean beLoud)
	{
		// Chooses the check. User "admin" with password "secret" logs in through verifyConnection.
		// If either field is blank after trimming, it falls back to verifyServer, which does not
		// use the credentials.
		boolean hasFullCredentials = ((ci.getUserName().trim().length() > 0) && (ci.getPassword().trim().length() > 0));
		try
		{
			if (hasFullCredentials)
				return verifyConnection(ci, guide);
			else
				return verifyServer(ci, guide.getRoutingID());
		}
		catch (IllegalArgumentException ex)
        {
			// With beLoud true, the message goes to the caller. With false, it is shown in a
			// dialog and false is returned, which is how verifyAction calls it.
			if (beLoud)
				throw ex;
			else
			{
				ThrowableDialog.showThrowable(guide.getDialog(), rbh.getStdMsg("error_title"), ex.getMessage(), ex);
				return false;
			}
		}
		catch (Exception ex)
		{
			String errMsg = rbh.getMsg("error_msg");
			// Any other exception is mapped by its cause or its own type to a localized message,
			// falling back to the generic error message. A ConnectException cause whose message
			// does not start with the timed-out text keeps the generic message.
			if (ex.getCause() instanceof UnknownHostException)
				errMsg = rbh.getMsg("unknown_host", ci.getSystemName());
			else if (ex.getCause() instanceof NoRouteToHostException)
				errMsg = rbh.getMsg("no_route_host", ci.getSystemName());
			else if (ex.getCause() instanceof ConnectException)
			{
				if ((ex.getCause().getMessage() != null) && ex.getCause().getMessage().startsWith(rbh.getText("connection_timed_out")))
					errMsg = rbh.getMsg("timed_out", ci.getSystemName());
			}
			else if (ex instanceof UnknownPeerException)
				errMsg = rbh.getMsg("unknown_host", ci.getSystemName());
			else if ((ex.getMessage() != null) && ex.getMessage().startsWith(rbh.getText("connection_refused")))
			{
				errMsg = rbh.getMsg("refused", ci.getSystemName());
			}
			// The same beLoud choice applies, but a rethrown exception carries only the mapped
			// text, not the original exception.
			if (beLoud)
				throw new IllegalArgumentException(errMsg);
			else
			{
				ThrowableDialog.showThrowable(guide.getDialog(), errMsg, ex);
				return false;
			}
		}
	}

    //-----------------------------------------------------------------------------------
    // Verify the connection information specified in the pane
    //  A SwingWorker is spawned by the guide to do the verification.
    //  This method will never return a value.
    //
	private void verifyAction(final ConnectionInfo ci)
	{
		//  Construct busy SwingWorker
        SwingWorkerTarget worker = new SwingWorkerTarget()
        {
        	// Written in construct and read in finished; it stays false whenever verify returns
        	// false.
        	boolean isOk = false;

        	public void construct()
        	{
        		// Runs the check with beLoud false, so errors are shown in a dialog and never
        		// thrown out of the worker.
        		isOk = verify(ci, getGuide(), false);
        	}

        	public void finished()
        	{
        		if (isOk)
        		{
    			    // Full credentials mean a real connection was made; otherwise only the server was reached
    			    if (hasFullCredentials)
    				    setStatus(STS_CONN_VALID, ICON_VALID);
    			    else
    			    	setStatus(STS_SERVER_VALID, ICON_VALID);
        		}
        		else
        			setStatus(STS_NOT_VALID, ICON_INVALID);
        	}
        };

        //  Suspend and start thread
        getGuideDialog().suspendAndRun(worker);
        // The checking status is set after the worker has been handed to the guide dialog's
        // suspendAndRun.
        setStatus(STS_CHECKING, ICON_CHECKING);
	}

	//---------------------------------------------------------------------------------------
	// Set status information
	//
	private void setStatus(String status, Icon imgIcon)
	{
		// Text and icon are replaced together, then validate lets the label redo its layout for
		// the new content.
		lblStatus.setText(status);
		lblStatus.setIcon(imgIcon);
		lblStatus.validate();
	}
}

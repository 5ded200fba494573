/*
 * Final page of the node guide. It shows a read-only description and one checkbox, and both texts
 * depend on `NodeGuide.okToStart()`. When the guide moves past this step, `loadDataForNextStep`
 * acts only if the box is ticked. It then asks the `NETExplorerFrame` that owns the guide dialog
 * either to reset the node (when `okToStart` is false) or to start it (when true). Failures become
 * an `IllegalArgumentException` that carries a user-facing message, or a `RuntimeException` that
 * wraps the original exception. `okToStart` is read in three places, so the label and the action
 * agree only while it keeps returning the same value.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.ibm.as400.access.AS400SecurityException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class NodeStep060_FinishedPanel extends GuideStepPanel {

	/**
	 * One shared bundle handler, looked up once by this class's fully qualified name. It supplies
	 * every label and error text on this page.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeStep060_FinishedPanel.class.getName());

	private HSJTextArea lblDesc = new HSJTextArea();
	/**
	 * Starts unticked. If the user never ticks it, leaving the step does nothing besides the frame
	 * lookup.
	 */
	private JCheckBox cbStart = new JCheckBox();

	public NodeStep060_FinishedPanel(GuideDialog mainFrame, GuideControl control, int ID) {
		super(mainFrame, control, ID);
		init();
	}

	private void init() {
		// A guide that is ok to start gets the "desc" text. Any other guide gets "alt_desc", which
		// matches the "reset" checkbox label chosen in `jbInit`.
		if (getGuide().okToStart()) {
			setStepDescription(rbh.getText("desc"));
		} else {
			setStepDescription(rbh.getText("alt_desc"));
		}
		setStepName(rbh.getText("name"));

		// The description is set first because `jbInit` copies it into the text area through
		// `getStepDescription`.
		initPanel();
	}

	@Override
	protected void jbInit() {
		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());
		getStepPanel().setLayout(new GridBagLayout());

		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(getStepDescription());
		lblDesc.setLineWrap(true);
		lblDesc.setRows(3);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);
		// Column 1, row 1. It fills horizontally but has zero weight, so a fixed three-row wrapped
		// block sits above the checkbox.
		jp.add(lblDesc, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 6), 0, 0));

		if (!getGuide().okToStart()) {
			cbStart.setText(rbh.getText("reset"));
		} else {
			cbStart.setText(rbh.getText("connect"));
		}
		// This row has weight 1.0 in both directions, so all leftover space goes to the checkbox
		// cell. With NORTHWEST anchoring, both rows stay pinned to the top-left. The 26-pixel left
		// inset indents the box under the text.
		jp.add(cbStart, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 26, 6, 6), 0, 0));


		// The inner panel fills the whole step panel, so the layout of the two rows above is all
		// that decides placement.
		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * No button actions, refresh or sub-panel enabling are handled here, so these overrides are
	 * left empty.
	 */
	@Override
	public void performAction(int action) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void enableSubPanel(boolean enable) {
	}

	public NodeGuide getGuide() {
		// The cast assumes this panel's control is a `NodeGuide`. Any other control would throw
		// `ClassCastException` at the first call.
		return (NodeGuide) getGuideControl();
	}

	@Override
	public Object loadDataForNextStep() throws Exception {
		// The frame lookup and cast happen before the checkbox test. A dialog whose parent is not
		// a `NETExplorerFrame` therefore fails even when the box is unticked.
		NETExplorerFrame nef = (NETExplorerFrame) getGuide().getDialog().getParent();
		ConnectionInfo ci = getGuide().getNode();

		if (cbStart.isSelected()) {
			if (!getGuide().okToStart()) {
				try {
					// The reset path. It runs when the checkbox shows the "reset" label, that is,
					// when `okToStart` is false.
					nef.resetNode(getGuide().getNodeConfig(ci), getGuide().getNode(), getGuide().getRoutingID());
				}
				catch (Exception ex) {
					// The loop peels nested `ResourceUnavailableException` layers down to the
					// first cause of another type. For example, `RUE(RUE(UnknownHostException))`
					// leaves `root` as the `UnknownHostException`. If the chain ends in a null
					// cause, `root` becomes null, matches no `instanceof`, and falls to the
					// generic error.
					Throwable root = ex;
					if(ex instanceof ResourceUnavailableException) {
						do {
							root = root.getCause();
						}while(root instanceof ResourceUnavailableException);
					}

					if (root instanceof UnknownHostException) {
						// The system name is placed between two bundle texts with no separator
						// added, so any spacing must come from the bundle strings themselves.
						throw new IllegalArgumentException(rbh.getText("the_ip_address") + ci.getSystemName() + rbh.getText("was_not_found"));
					} else if (root instanceof AS400SecurityException) {
						// The message comes from root, the security exception itself, so any
						// ResourceUnavailableException wrapping layers are skipped.
						String errMsg = root.getLocalizedMessage();

						// A security failure with a null or blank message falls back to the
						// generic invalid-credentials text.
						if ((errMsg == null) || (errMsg.trim().length() == 0)) {
							errMsg = rbh.getText("invalid_user_credentials");
						}
						throw new IllegalArgumentException(errMsg);
					} else if (root instanceof ConnectException) {
						String errMsg = root.getLocalizedMessage();
						// A blank connect message gives a `RuntimeException` with the original
						// exception as cause. A non-blank one is passed on to the user as is.
						if ((errMsg == null) || (errMsg.trim().length() < 1)) {
							throw new RuntimeException(rbh.getText("an_unexpected_error_occured"), ex);
						} else {
							throw new IllegalArgumentException(errMsg);
						}
					} else {
						throw new RuntimeException(rbh.getText("an_unexpected_error_occured"), ex);
					}
				}
			}
			 else
			{
				try {
					// The start path uses the same unwrapping and mapping as the reset path, so a
					// change to one should be mirrored in the other.
					nef.startNode(getGuide().getNodeConfig(ci), getGuide().getNode(), getGuide().getRoutingID());				}
				catch (Exception ex) {
					Throwable root = ex;
					if(ex instanceof ResourceUnavailableException) {
						do {
							root = root.getCause();
						}while(root instanceof ResourceUnavailableException);
					}

					if (root instanceof UnknownHostException)
					{
						throw new IllegalArgumentException(rbh.getText("the_ip_address") + ci.getSystemName() + rbh.getText("was_not_found"));
					}
					else if (root instanceof AS400SecurityException)
					{
						String errMsg = root.getLocalizedMessage();

						if ((errMsg == null) || (errMsg.trim().length() == 0)) {
							errMsg = rbh.getText("invalid_user_credentials");
						}
						throw new IllegalArgumentException(errMsg);
					}
					else if (root instanceof ConnectException)
					{
						String errMsg = root.getLocalizedMessage();
						if ((errMsg == null) || (errMsg.trim().length() < 1))
						{
							throw new RuntimeException(rbh.getText("an_unexpected_error_occured"), ex);
						}
						else
						{
							throw new IllegalArgumentException(errMsg);
						}
					}
					else
					{
				throw new RuntimeException(rbh.getText("an_unexpected_error_occured"), ex);
			}
		}
			}
		}
		// Every path that does not throw returns null, ticked or not, so the next step receives no
		// data.
		return null;
	}
}

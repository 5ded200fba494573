/*
 * Builds the settings panel for the RBN404J report, which has nothing to choose. The constructor
 * rejects info for any other report and lays out a single filler; getReportInfo then hands back
 * the info object it was given, and updateReportDefinition validates it against the current user
 * only when output is to be produced.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.SecuritySetupReportInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report panel for the security setup report (RBN404J). The report has no
 * selection options, so the panel just returns the report info it was given.
 *
 * @see SecuritySetupReportInfo
 */
public class SecuritySetupReportPanel extends AbstractReportPanel {
	static private Logger logger = LogManager.getLogger(SecuritySetupReportPanel.class);
	static private ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuritySetupReportPanel.class.getName());
    private SecuritySetupReportInfo reportInfo = null;
	private GridBagLayout gbMain = new GridBagLayout();
	private Border border1;
	private TitledBorder titledBorder1;
    private JPanel pnlFiller = new JPanel();

	public SecuritySetupReportPanel(AbstractReportInfo ari) {
		// Any other name throws, e.g. RBN405J gives IllegalArgumentException with the
		// incorrect_report_error text naming RBN405J; a matching name on another info type fails
		// the cast with ClassCastException.
		if (ari.getName().equals("RBN404J")){
			reportInfo = (SecuritySetupReportInfo)ari;
			try {
				jbInit();
			} catch( Exception ex ) {
				// Layout failures are logged at debug level and swallowed, so construction still
				// succeeds with a partly built panel.
				logger.debug("Error creating dialog.", ex);
			}
		} else {
			throw new IllegalArgumentException(rbh.getStdMsg("incorrect_report_error", ari.getName()));
		}
	}

	void jbInit() throws Exception {
		border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151));
		titledBorder1 = new TitledBorder(border1, rbh.getStdMsg("report_selection"));
		this.setLayout(gbMain);
	    // The filler in row 1 has both weights at 1.0, so it takes all the panel's space.
	    add( pnlFiller, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0,
	        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		loadReportInfo();
	}

	private void loadReportInfo() {}


	@Override
	public AbstractReportInfo getReportInfo() {
	// The instance passed to the constructor, not a copy.
	return reportInfo;
	}

	@Override
	public void updateReportDefinition(boolean processOutput)
			throws IllegalArgumentException, ResourceUnavailableException {

		// Validation runs only when output is produced, using the current user's identity;
		// whatever validate throws reaches the caller.
		if (processOutput){
			reportInfo.validate(CurrentUser.getInstance().getIdentity());
		}

	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
	}
}

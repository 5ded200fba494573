/*
 * Writes a report of the network security configuration: a header with no selection criteria, then
 * three sections in fixed order. The sections show the setup flag, the users of each secured role,
 * and the roles and rights attached to each secured object. Each section method fetches its own
 * data managers from the report info's DM basic ID and catches and logs its own failures, so one
 * failing section leaves the others and the footer in place; only header, footer and close errors
 * reach run's handler. The two table sections end a table only after its start has been written.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredObjectHeader;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.busobj.SecuritySetup;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredObjectDM;
import com.elratia.network.core.dm.SecuredObjectHeaderDM;
import com.elratia.network.core.dm.SecuredRoleDM;
import com.elratia.network.core.dm.SecuredUserDM;
import com.elratia.network.core.dm.SecuritySetupDM;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuritySetupReport extends AbstractReportDefinition {

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(SecuritySetupReport.class);
    private static Logger logger = LogManager.getLogger(SecuritySetupReport.class);

    private SecuritySetupReportInfo ssrInfo = null;
    private AbstractReportWriter writer = null;

    /**
     * Create a new SecuritySetupReport object.
     * 
     * @param ssrInfo
     * @param writer
     */
    public SecuritySetupReport(SecuritySetupReportInfo ssrInfo, AbstractReportWriter writer) {
        // The info's DM basic ID selects the data managers that each section method looks up for
        // itself.
        this.ssrInfo = ssrInfo;
        this.writer = writer;
    }

    /**
     * @see com.elratia.common.core.reporting.AbstractReportDefinition#run()
     */
    @Override
    public void run() {
        try {
            // No selection criteria are passed to the header.
            ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];

            writer.writeHeader(ssrInfo.getDescription(), filters, ssrInfo.getSystemName(), ssrInfo
                    .getName());

            // The call order here is the order of the sections in the report.
            writeSetupSection(writer);
            writeSecuredRolesSection(writer);
            writeSecuredObjectSection(writer);

            writer.writeFooter();
            writer.closeReport();
        } catch (IOException iox) {
            throw new RuntimeException("File error producing the " + ssrInfo.getDescription() + ".",
                    iox);
        } catch (Exception ex) {
            throw new RuntimeException("Error producing the " + ssrInfo.getDescription() + ".", ex);
        }
    }

    private void writeSecuredRolesSection(AbstractReportWriter writer) {
        // Set only once writeTable_Start succeeds, so finally ends the table only if it was begun;
        // an error while ending it is logged and ignored.
        boolean headingWritten = false;

        try {
            SecuredRoleDM srDM = NetworkMRHelper.getSecuredRoleDM(ssrInfo.getDmBasicID());

            SecuredUserDM suDM = NetworkMRHelper.getSecuredUserDM(ssrInfo.getDmBasicID());

            // Roles are listed in the order getList returns them, and each role's users are
            // fetched separately by its object ID.
            SecuredRole[] srs = srDM.getList();
            String srHeadings[] = new String[] { rbh.getText("role"), rbh.getText("secured_user") };
            ReportField[] srFields = new ReportField[srHeadings.length];
            int srSizes[] = new int[] { 20, 60 };

            writer.writeTable_Start(srHeadings, srSizes, rbh.getText("secured_users_by_role"),
                    3, false);
            headingWritten = true;

            for (int r = 0; r < srs.length; ++r) {
                SecuredRole role = srs[r];

                // A role with no users contributes no rows, so its name does not appear in the
                // table at all.
                SecuredUser[] users = suDM.getListByRole(role.getObjectID());

                String roleTitle = role.getName(); // Role name printed only
                // once per role.

                for (int i = 0; i < users.length; ++i) {
                    SecuredUser user = users[i];

                    srFields[0] = new ReportField(roleTitle);

                    if (roleTitle.length() > 0) {
                        // ensure blank printed for following rows.
                        roleTitle = "";
                    }

                    srFields[1] = new ReportField(user.getName());

                    writer.writeTable_Entry(srFields, false);
                }
            }

        } catch (Exception ex) {
            // An exception stops the section at the failing role; rows already written stay in the
            // report and the table is still ended in finally.
            logger.error("Error writing Secured Role section.", ex);
        } finally {
            if (headingWritten) {
                try {
                    writer.writeTable_End(false);
                } catch (Exception ex2) {
                    logger.debug("Ignored error.", ex2);
                }
            }
        }
    }

    private void writeSecuredObjectSection(AbstractReportWriter writer) {
        boolean headingWritten = false;

        try {
            SecuredRoleDM srDM = NetworkMRHelper.getSecuredRoleDM(ssrInfo.getDmBasicID());

            SecuredObjectHeaderDM sohDM = NetworkMRHelper.getSecuredObjectHeaderDM(ssrInfo
                    .getDmBasicID());

            SecuredObjectDM soDM = NetworkMRHelper.getSecuredObjectDM(ssrInfo.getDmBasicID());

            String soHeadings[] = new String[] { rbh.getText("secured_object"), rbh.getText("role"),
                    rbh.getText("exclude"), rbh.getText("change"), rbh.getStdMsg("view_noun"),
                    rbh.getText("use") };
            ReportField soFields[] = new ReportField[soHeadings.length];
            // Sizes pair with headings by position; the last four columns hold the rights flags.
            int soSizes[] = new int[] { 20, 15, 10, 10, 10, 10 };

            writer.writeTable_Start(soHeadings, soSizes, rbh.getText("secured_roles_by_secured_object"), 3,
                    false);
            headingWritten = true;
            // The headers are read after the table start, so a failure reading them still leaves a
            // started table for finally to end.
            SecuredObjectHeader[] sohs = sohDM.getList();

            logger.trace("Processing " + sohs.length + "Secured Object Headers.");

            for (int i = 0; i < sohs.length; ++i) {
                SecuredObjectHeader soh = sohs[i];

                logger.trace("Processing Secured Object Header: " + soh.getDescription());

                SecuredObject[] sos = soDM.getListByHeader(soh.getObjectID());

                logger.trace("Processing " + sos.length + "Secured Objects.");

                // The header description appears only on the first object row of each header, as
                // role names do in the roles section; a header with no objects writes nothing.
                String sohTitle = soh.getDescription();

                for (int j = 0; j < sos.length; ++j) {
                    SecuredObject so = sos[j];

                    soFields[0] = new ReportField(sohTitle);

                    if (sohTitle.length() > 0) {
                        sohTitle = "";
                    }

                    try {
                        // A failed role lookup does not stop the row, because the role OID is
                        // shown in parentheses in place of the name.
                        SecuredRole role = srDM.get(new ObjectID(so.getRoleOID()));

                        soFields[1] = new ReportField(role.getName());
                    } catch (Exception ex) {
                        logger.debug("Error retrieving role (" + so.getRoleOID() + ").", ex);
                        soFields[1] = new ReportField("(" + so.getRoleOID() + ")");
                    }

                    // At most one rights column gets "yes", chosen by the rights value: 1 the
                    // exclude column, 2 change, 3 view, 4 use; any other value leaves all four
                    // blank.
                    if (so.getRights() == 1) {
                        soFields[2] = new ReportField(rbh.getStdMsg("yes"));
                    } else {
                        soFields[2] = new ReportField("");
                    }

                    if (so.getRights() == 2) {
                        soFields[3] = new ReportField(rbh.getStdMsg("yes"));
                    } else {
                        soFields[3] = new ReportField("");
                    }

                    if (so.getRights() == 3) {
                        soFields[4] = new ReportField(rbh.getStdMsg("yes"));
                    } else {
                        soFields[4] = new ReportField("");
                    }

                    if (so.getRights() == 4) {
                        soFields[5] = new ReportField(rbh.getStdMsg("yes"));
                    } else {
                        soFields[5] = new ReportField("");
                    }

                    writer.writeTable_Entry(soFields, false);
                }
            }
        } catch (Exception ex) {
            // As in the roles section, rows written before the failure remain in the report and
            // the table is still ended.
            logger.error("Error writing Secured Object section.");
        } finally {
            if (headingWritten) {
                try {
                    writer.writeTable_End(false);
                } catch (Exception ex2) {
                    logger.debug("Ignored error.", ex2);
                }
            }
        }
    }

    /**
     * Writes the security setup section.
     * 
     * @param writer
     */
    private void writeSetupSection(AbstractReportWriter writer) {
        try {
            final int[] setupPVSizes = new int[] { 40, 90 };

            SecuritySetup securitySetup = null;
            SecuritySetupDM securitySetupDM = NetworkMRHelper.getSecuritySetupDM(ssrInfo.getDmBasicID());
            // A missing data manager is turned into an exception that the outer catch logs, so the
            // section is skipped like any other setup error.
            if (securitySetupDM == null) {
                throw new NullPointerException("Security Setup DM is not present.");
            }

            // If the setup values can't be read or are null, the section is left out and nothing
            // is written for it.
            try {
                securitySetup = securitySetupDM.get();
            } catch (Exception ex) {
                logger.debug("Error retrieving Security Setup values.", ex);
                return;
            }

            if (securitySetup == null) {
                logger.debug("The Security Setup object is null.");
                return;
            }

            // Set after the paired table starts so that finally ends it only then; finally also
            // runs if writing the entry fails, and the outer catch then logs that failure.
            boolean useSecurityStarted = false;
            try {
                writer.writePairedValueTable_Start(rbh.getText("security_setup"), 3);

                useSecurityStarted = true;
                // Uses Security
                String useNetworkSecurity = Convert.booleanToYesNo(securitySetup.isUseSecurity());
                writer.writePairedValueTable_Entry(rbh.getText("enable_security"), useNetworkSecurity, setupPVSizes);

            } finally {
                if (useSecurityStarted) {
                    writer.writePairedValueTable_End();
                }
            }
        } catch (Exception ex) {
            logger.error("Error writing Setup section of the report.", ex);
        }
    }

    public AbstractReportWriter getWriter() {
        return writer;
    }
}

package com.elratia.network.module;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.SystemInformationDM;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.HTMLReportWriter;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.network.access.DirectConnectDMLoader;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SpooledReportAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.peer.HostConfig;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/*
		Class to invoke report generation for the RBN product.  This class must be able
		to be run from the command line.  XML will be used to set up global configuration
		information.  Report execution specifics (parameter values, etc) will be handled
		on the command line.
 */
public class ReportRunner {
    private static Logger logger = LogManager.getLogger(ReportRunner.class);

    static final String CONFIG_FILE_DEFAULT = "hostConfig.xml";

    // Members
    private AbstractReportInfo reportInfo = null;
    private String suffix;

    private static boolean useSecure;
    private static String aspGroupName;

    public ReportRunner(String suffix) {
        super();
        this.suffix = suffix;
    }

    /*
     *  Load and instantiate the report info class for the given name. A name
     *  without a package is resolved in the default reporting package.
     */
    public void initializeReport(String reportInfoName) {
        String rptCls = null;

        // A dot anywhere marks a qualified name, so "x.Report" is loaded as given while "Report"
        // gets the default package prefix.
        if (reportInfoName.indexOf(".") > -1) {
            rptCls = reportInfoName;
        } else {
            rptCls = "com.elratia.network.core.reporting." + reportInfoName;
        }

        // Loaded through this class's own loader, so report classes must be on the same classpath
        // as ReportRunner.
        ClassLoader loader = getClass().getClassLoader();
        java.lang.Class myClass;

        try {
            myClass = loader.loadClass(rptCls);
        } catch (ClassNotFoundException cnfex) {
            throw new RuntimeException("Undefined report class: " + rptCls, cnfex);
        }

        try {
            // Needs a public no-argument constructor; a class that is not an AbstractReportInfo
            // fails here as a ClassCastException wrapped in the RuntimeException.
            reportInfo = (AbstractReportInfo) myClass.newInstance();
        } catch (Exception ex) {
            // This is an unexpected error. The above line should always successfully execute.
            throw new RuntimeException("Error initializing report: " + rptCls, ex);
        }

        logger.trace("Report Initialized: " + reportInfo.getDescription());
    }

    /**
     * Must be called after initializeReport, since reportInfo is null until then.
     */
    public void loadOutputParm(String outputParm) {
        reportInfo.loadOutputParameter(outputParm);
        logger.trace("Output Parameter loaded.");

    }

    public void loadReportParms(String reportParms) {
        reportInfo.loadReportParms(reportParms);
        logger.trace("Report Parameters loaded.");

    }

    /**
     * Call only after initializeReport and the two load methods. Errors are logged, not rethrown,
     * so a failed run still returns normally; managers are always unloaded in the finally block.
     */
    public void runReport() {

        AbstractReportWriter arw = null;

        logger.trace("Running report.");

        DirectConnectDMLoader loader = new DirectConnectDMLoader(suffix);

        try {
            // Uses the static settings that main reads from the config file; calling runReport
            // without main leaves them false and null.
            loader.loadManagers(useSecure, aspGroupName);

            try {
                // Set the host ID on the report for a server-based report.  This is
                // critical if the user needs to access the output queue, for example,
                // for report spooling.
                SystemInformationDM sysInfoDM = CommonMRHelper.getSystemInformationDM();
                String hardwareKey = null;
                hardwareKey = sysInfoDM.getHardwareIdentifier();
                logger.trace("Hardware Key: " + hardwareKey);

                SystemObjectDM sysObjDM = NetworkMRHelper.getSystemObjectDM(suffix);
                // The local system is found by matching this machine's hardware key, so the host
                // ID set below is always the local host's.
                SystemObject localSystem = sysObjDM.getByHardwareKey(hardwareKey);
                logger.trace("System Name: " + localSystem.getName());
                logger.trace("System IID: " + localSystem.getSystemIID());

                ProductInstanceDM prdInstDM = NetworkMRHelper.getProductInstanceDM(suffix);
                String prdCode = "RBN";
                ProductInstance[] hostInsts = prdInstDM.getListByProductCodeSystem(prdCode,
                        (SystemIID) localSystem.getIdentifier());
                // Exactly one RBN instance must exist on the local system; zero or several abort
                // the run rather than picking one.
                if (hostInsts.length == 0) {
                    throw new RuntimeException("No host instances are defined on " + localSystem.getName());
                } else if (hostInsts.length > 1) {
                    throw new RuntimeException("More than one host is defined on " + localSystem.getName());
                }
                reportInfo.setHostID(hostInsts[0].getProductIID());
                logger.trace("Host Product IID: " + hostInsts[0].getProductIIDInt());

            } catch (Exception ex) {
                String errorMsg = "Error determining local system information.";
                logger.error(errorMsg, ex);
                throw new RuntimeException(errorMsg, ex);
            }

            // Determine whether the output will be written to disk (type 0) or spooled.
            if (reportInfo.getOutputType() == 0) {

                // Output type 0 writes an HTML file named after the report into the output path,
                // e.g. path "/out" and name "Sales" give "/out/Sales.html".
                String sep = System.getProperty("file.separator");
                if (sep == null || sep.length() < 1) {
                    logger.debug("Using default file separator.");
                    sep = "/"; // Good guess.  AS/400 uses /.
                }
                arw = new HTMLReportWriter(reportInfo.getOutputPath() + sep + reportInfo.getName() + ".html");
                AbstractReportDefinition ard = reportInfo.getReportDef(arw);
                ard.run();

            } else {
                // Any other output type goes to the spooled report manager; a resource failure
                // there is only logged.
                SpooledReportAM sram = NetworkMRHelper.getSpooledReportAM(suffix);
                try {
                    sram.runReport(reportInfo);
                } catch (ResourceUnavailableException ruex) {
                    logger.error("Error running report.", ruex);
                }
            }

        } catch (Exception ex) {
            logger.error("Error running report.", ex);
        } finally {
            loader.unLoadManagers();
        }

        return;
    }

    /**
     * @param args
     *            the arguments passed to the report to be run. The arguments
     *            represent:
     *
     *            --The name of the report class to run. It must be
     *            specified. --The parameter for output definition. If it
     *            begins with "S-", the output is spooled to the RBNOUTQ
     *            output queue in the host library. Otherwise it is passed
     *            on unchanged. --The report parameters.
     */
    public static void main(String[] args) {

        logger.info("Logging is active");
        logger.trace("Parameter Count: " + args.length);
        for (int i = 0; i < args.length; i++) {
            logger.trace("  Parameter " + i + ": " + args[i]);
        }

        // The config file is resolved against the working directory, so the program must be
        // started from the folder holding hostConfig.xml.
        String configFilename = CONFIG_FILE_DEFAULT;

        File f = new File(configFilename);

        HostConfig config = null;

        try {
            Document doc =  XMLUtil.loadXML(f.getAbsolutePath());
            config = (HostConfig) XMLReflector.readObject(doc);
        } catch (Exception ex) {
            String message = "Error loading the config file " + configFilename;
            System.out.println(message);
        }

        // If loading failed above, config is still null and this line throws a
        // NullPointerException.
        String hostLibrary = config.getLibrary();

        useSecure = config.getUseSecure();
        aspGroupName = config.getASPGroupName();

        ReportRunner runner = null;
        // An empty suffix selects the unsuffixed manager names.
        String mySuffix = "";

        // Exactly three arguments are required: report class, output parameter, report parameters.
        if (args.length == 3) {

            // Call the report runner.
            runner = new ReportRunner(mySuffix);
            runner.initializeReport(args[0]);
            // Only the "S-" prefix of the argument is checked; the rest is replaced by the output
            // queue in the configured host library, e.g. library "HLIB" gives "S-HLIB/RBNOUTQ".
            if (args[1].startsWith("S-")) {
                runner.loadOutputParm("S-" + hostLibrary + "/RBNOUTQ");
            } else {
                runner.loadOutputParm(args[1]);
            }
            runner.loadReportParms(args[2]);
            runner.runReport();

        } else {
            String errorMsg = "3 parameters must be specfied to run a report.";
            logger.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }
    }
}

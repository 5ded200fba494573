package com.elratia.common.client.util;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.AbstractExplorerFrame;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.util.HSJvmProperties;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * GuiLogging configures the log file. The purpose of this class is to edit the
 * level of logging.
 *
 */
public class GuiLogging {

    private static final Logger logger = LogManager.getLogger(GuiLogging.class);

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiLogging.class.getName());

    public static final String NONE_ID = "logging-none";
    public static final String INFO_ID = "logging-info";
    public static final String TRACE_ID = "logging-trace";

    /**
     * Constant why no output is possible.
     */
    private static final String STANDARD_OUTPUT = "standard output";

    /**
     * Log file appender id
     */
    private static String OUTFILE_KEY = "fileLogger";

    /**
     * Private no-arg constructor to prevent instantiation.
     */
    private GuiLogging() {
    }

    /**
     * Initialize logging (called during startup)
     *
     * @param logFileName the name of the logfile
     * @param productName the name of the product
     */
    public static void startLogging(final String logFileName, final String productName) {
        if (HSJvmProperties.isRuntimeModeDevelopment()) {
        }
        // The log file lies in the product's user directory; the root logger writes to it beside
        // the configured appenders, and the logging menu finds it by OUTFILE_KEY.
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        final Configuration config = ctx.getConfiguration();
        final Appender appender = FileAppender.newBuilder().setName(OUTFILE_KEY)
                .withFileName(GuiUserHome.getUserFile(productName, logFileName).getAbsolutePath())
                .setLayout(PatternLayout.newBuilder().withConfiguration(config)
                        .withPattern("%d %-5p [%t] %c{1} - %m%n").build())
                .setConfiguration(config).build();
        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, null, null);
        ctx.updateLoggers();
    }

    private static String loggingLevel;

    /**
     * Returns the current logging level.
     *
     * Possibly returning null, but normally not.
     *
     * @return Returns the logging level.
     */
    public static String getLoggingLevel() {
        return loggingLevel;
    }

    /**
     * Set the logging level for the system.
     *
     * @param level the actual logging level, from the view menu
     */
    public static void setLoggingLevel(final String level) {
        // Same as the frame variant, but the resulting message is dropped.
        applyLoggingLevel(level);
    }

    /**
     * Set the logging level for the system.
     *
     * @param level the actual logging level, from the view menu
     * @param frame The parent frame
     */
    public static void setLoggingLevel(final String level, final JFrame frame) {
        // The message is null when the level did not change, so no dialog is shown then.
        String message = applyLoggingLevel(level);
        if (message != null) {
            JOptionPane.showMessageDialog(frame, message, rbh.getText("info"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private static String applyLoggingLevel(final String level) {

        // a null level is treated as no logging
        String localLevel = level;
        // A null level is treated as no logging.
        if (localLevel == null) {
            localLevel = NONE_ID;
        }

        // guard - no need to change anything, when not necessary.
        if (loggingLevel == null) {
            // Treating an unset level as none means the first request for none returns early
            // without touching the root logger or showing a message.
            loggingLevel = NONE_ID;
        }
        // The stored level only changes after this check, so re-selecting the current level leaves
        // log4j untouched and shows no dialog.
        if (localLevel.equals(loggingLevel)) {
            return null;
        }

        // Passing false asks log4j for the context tied to this class loader rather than the
        // caller's class.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        LoggerConfig logConfig = ctx.getConfiguration().getRootLogger();
        // set logging level
        loggingLevel = localLevel;
        if (loggingLevel.equals(NONE_ID)) {
            logConfig.setLevel(Level.OFF);
            // Root logger level changes only reach existing loggers after updateLoggers is called.
            ctx.updateLoggers();
            // This is logged after the level is set to off, so it is not written unless another
            // logger config lets it through.
            logger.info(rbh.getText("NoneMessage"));
            return rbh.getText("NoneMessage");
        } else if (loggingLevel.equals(INFO_ID)) {
            logConfig.setLevel(Level.INFO);
            ctx.updateLoggers();
            // Logged after the level is raised so that the start message actually reaches the log.
            logger.info(rbh.getText("LoggingStart"));
            logger.info(rbh.getMsg("InfoMessage", getLogFileName()));
            return rbh.getMsg("InfoMessage", getLogFileName());
        } else if (loggingLevel.equals(TRACE_ID)) {
            logConfig.setLevel(Level.TRACE);
            ctx.updateLoggers();
            logger.info(rbh.getText("LoggingStart"));
            logger.info(rbh.getMsg("TraceMessage", getLogFileName()));
            return rbh.getMsg("TraceMessage", getLogFileName());
        } else {
            // Only the three ids above are accepted; any other non-null string ends up here.
            throw new IllegalArgumentException("Unknown log level: " + localLevel);
        }
    }

    /**
     * GuiLogging menu items for the view menu of the main frame
     *
     * @param parent The parent frame
     * @return JMenu The logging menu for the main frame view menu
     */
    public static JMenu getLoggingMenu(final JFrame parent) {
        JMenu menu = new JMenu();

        menu.setMnemonic('L');
        menu.setText(rbh.getText("logging"));

        menu.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                ((AbstractExplorerFrame) parent).setStatusBarTextOnce(rbh.getText("logging"));
            }

            public void mouseClicked(MouseEvent e) {
                ((AbstractExplorerFrame) parent).setStatusBarTextOnce("");
            }

            public void mouseExited(MouseEvent ev) {
                ((AbstractExplorerFrame) parent).resetStatusBarText();
            }
        });

        menu.setIcon(HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));

        // Build the checkboxes in the radio button menu
        ButtonGroup selectionGroup = new ButtonGroup();
        // All three items share one ButtonGroup, so only one level can appear selected at a time.
        final JMenuItem noneItem = addActionToRadioButtonMenu(menu, createNoneAction(parent), selectionGroup);
        final JMenuItem infoItem = addActionToRadioButtonMenu(menu, createInfoAction(parent), selectionGroup);
        final JMenuItem traceItem = addActionToRadioButtonMenu(menu, createTraceAction(parent), selectionGroup);
        final JMenuItem viewLogItem = new JMenuItem(rbh.getText("view_log"));

        menu.addSeparator();
        menu.add(viewLogItem);

        viewLogItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                showLog(parent, getLogFileName());
            }
        });

        viewLogItem.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                ((AbstractExplorerFrame) parent).setStatusBarTextOnce(viewLogItem.getText());
            }

            public void mouseClicked(MouseEvent e) {
                ((AbstractExplorerFrame) parent).setStatusBarTextOnce(viewLogItem.getText());
            }

            public void mouseExited(MouseEvent ev) {
                ((AbstractExplorerFrame) parent).resetStatusBarText();
            }
        });

        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent e) {
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuSelected(MenuEvent e) {
                // The radio selection is synced from the stored level every time the menu opens,
                // because a level set elsewhere through setLoggingLevel does not update the
                // buttons directly.
                if (loggingLevel == null || loggingLevel.equals(NONE_ID)) {
                    // An unset level is stored as none here, so the next none selection is treated
                    // as no change.
                    loggingLevel = NONE_ID;
                    selectionGroup.setSelected(noneItem.getModel(), true);
                    viewLogItem.setEnabled(false);
                } else if (loggingLevel.equals(INFO_ID)) {
                    selectionGroup.setSelected(infoItem.getModel(), true);
                    viewLogItem.setEnabled(true);
                } else if (loggingLevel.equals(TRACE_ID)) {
                    selectionGroup.setSelected(traceItem.getModel(), true);
                    viewLogItem.setEnabled(true);
                }
            }
        });

        menu.addComponentListener(new ComponentAdapter() {
            public void componentShown(final ComponentEvent e) {
                // With no file appender configured there is nothing to open, so viewing the log is
                // turned off.
                if (STANDARD_OUTPUT.equals(getLogFileName())) {
                    // Nowhere to view the file, disable the view
                    viewLogItem.setEnabled(false);
                } else {
                    viewLogItem.setEnabled(true);
                }
            }
        });

        return menu;
    }

    /**
     * Gets the final log file name to be used.
     *
     * @return Final log file name
     */
    private static String getLogFileName() {
        final LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        final Configuration configuration = loggerContext.getConfiguration();
        final Map<String, Appender> appenders = configuration.getAppenders();

        // Only an appender registered under this exact name counts as the log file; others are
        // ignored.
        Appender appender = appenders.get(OUTFILE_KEY);

        if (appender == null) {
            // Callers compare against this constant to tell that no file is available.
            return STANDARD_OUTPUT;
        } else if (appender instanceof FileAppender) {
            return ((FileAppender) appender).getFileName();
        } else if (appender instanceof RollingFileAppender) {
            return ((RollingFileAppender) appender).getFileName();
        } else {
            // For other appender types the name is returned, which showLog then treats as a file
            // path.
            return appender.getName();
        }
    }

    /**
     * Create the action for the None config
     *
     * @param parent the parent JFrame
     * @return the action for None config
     */
    private static HSAction createNoneAction(final JFrame parent) {

        HSAction action = new HSAction() {
            public void actionPerformed(final ActionEvent e) {
                setLoggingLevel(NONE_ID, parent);
            }
        };

        basicActionSetup(action, NONE_ID, true, true, true);
        // Changing the log level works offline, so no server connection is required.
        action.setServerConnectionRequired(false);

        return action;
    }

    /**
     * Create the action for the Info config
     *
     * @param parent the parent JFrame
     * @return the action for Info config
     */
    private static HSAction createInfoAction(final JFrame parent) {

        HSAction action = new HSAction() {
            public void actionPerformed(final ActionEvent e) {
                setLoggingLevel(INFO_ID, parent);
            }
        };

        basicActionSetup(action, INFO_ID, true, true, true);
        action.setServerConnectionRequired(false);

        return action;
    }

    /**
     * Creates the action for the Trace config
     *
     * @param parent the parent JFrame
     * @return the action for Trace config
     */
    private static HSAction createTraceAction(final JFrame parent) {

        HSAction action = new HSAction() {
            public void actionPerformed(final ActionEvent e) {
                setLoggingLevel(TRACE_ID, parent);
            }
        };

        basicActionSetup(action, TRACE_ID, true, true, true);
        action.setServerConnectionRequired(false);

        return action;
    }

    private static HSAction basicActionSetup(final HSAction action, final String id, final boolean setName,
            final boolean setMnemonic, final boolean setDescription) {

        // For example, INFO_ID gives the command "logging-info-command".
        action.setActionCommand(id + "-command");

        if (setName) {
            // Bundle keys are built from the id, so "logging-trace" reads "logging-trace_name",
            // "_mnemonic" and "_desc".
            action.setName(rbh.getText(id + "_name"));
        }

        if (setMnemonic) {
            // Only the first character of the bundle text is used; an empty text would throw here.
            action.setMnemonicKey(rbh.getText(id + "_mnemonic").charAt(0));
        }

        if (setDescription) {
            action.setLongDescription(rbh.getText(id + "_desc"));
        }

        return action;
    }

    private static JRadioButtonMenuItem addActionToRadioButtonMenu(final JMenu menu, final Action action,
            final ButtonGroup selectionGroup) {

        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(action);

        selectionGroup.add(menuItem);
        menu.add(menuItem);

        return menuItem;
    }

    /**
     * Spawn a command window and attempt to display the trace log using
     * notepad.exe.
     *
     * @param parent JFrame to be the parent for any dialogs displayed.
     * @param logFileName Name of log file to show
     */
    public static void showLog(final JFrame parent, final String logFileName) {
        File file = new File(logFileName);

        try {
            // A missing file gives a warning dialog instead of starting the editor.
            if (!file.exists()) {
                ThrowableDialog.showWarning(parent, rbh.getMsg("log_file_not_exist", file.getAbsolutePath()), null);
                return;
            }

            // Outside Windows the desktop's own application for the file opens it.
            if (!System.getProperty("os.name").startsWith("Windows")) {
                Desktop.getDesktop().open(file);
                return;
            }
            // This launches notepad through cmd.exe on Windows.
            String[] command = new String[] { "cmd.exe", "/C", "notepad", file.getAbsolutePath() };

            // The process is started and not waited on; any failure to launch is caught below.
            Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(parent,
                    rbh.getMsg("unable_open_file", file.getAbsolutePath()), ex);
        }
    }
}

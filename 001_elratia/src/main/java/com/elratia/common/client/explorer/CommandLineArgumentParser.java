/*
 * Turns command-line arguments into a ConnectionInfo plus two logger-level flags, all during
 * construction. Each argument that starts with "-" becomes a Parameter and is dispatched by its
 * upper-cased name to a handler. Most handlers first call chkConnInfo, which creates a
 * direct-connect ConnectionInfo on demand, and then fill in one field. Once -A has loaded a saved
 * connection, the later connection options are ignored but the logger options still count. Showing
 * help sets parseCompleted, which ends the loop after the current argument, and callers read the
 * results through getConnectionInfo, isUseDetailLevel and isUseSimpleLevel.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.core.util.Parameter;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Parses the command line options.
 **/
public class CommandLineArgumentParser
{
	  /**
	   * Supplies every help and error text, looked up by key, with arguments filled into the
	   * bundle's templates.
	   */
	  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommandLineArgumentParser.class.getName());
	  /**
	   * Used only by handleAlias to load a saved connection by alias; when it is null, any -A
	   * option throws IllegalArgumentException.
	   */
	  private IConnectionInfoManager  cixmlMgr = null;
	  /**
	   * Stays null until a handler calls chkConnInfo or an alias lookup succeeds, and is reset to
	   * null when an alias lookup fails.
	   */
	  private ConnectionInfo			  connInfo = null;
	  private String						  application = null;
	  /**
	   * Shown in the help text and used by handlePort in mode 8; checkDftPort requires it to lie
	   * within MIN_PORT_NUMBER..MAX_PORT_NUMBER before -P or -C TL can be used.
	   */
	  private int							  defaultPortNumber = 0;
	  public static final int			  MIN_PORT_NUMBER = 1024;
	  public static final int			  MAX_PORT_NUMBER = 65535;
	  public static final String		  COMMAND_PARAMETER_PREFIX = "-";
	  public static final String		  SHOW_HELP = "H";
	  public static final String		  USE_CONNECTION_INFO = "A";
	  public static final String		  CONNECTION_TYPE = "C";
	  public static final String		  USAGE_MODE = "M";
	  public static final String		  MODE_TL = "TL";
	  public static final String		  MODE_DC = "DC";
	  public static final String		  USE_PORT = "P";
	  public static final String		  USE_USER = "U";
	  public static final String		  USE_PASSWORD = "W";
	  public static final String		  LOGGER_LEVEL_SIMPLE = "LS";
	  public static final String		  LOGGER_LEVEL_DETAIL = "LD";
	  public static final String		  USE_SYSTEM_NAME = "S";
	  public static final String		  MODE_HOST = "HOST";
	  public static final String		  MODE_NODE = "NODE";
	  /**
	   * Indexed like args, so slot x holds the parsed form of args[x] and stays null for an
	   * argument without the prefix.
	   */
	  private Parameter []				  parameters = null;
	  private boolean					  useDetailLevel = false;
	  private boolean					  useSimpleLevel = false;
	  /**
	   * Set only by showHelpInfo; the parse loop checks it before each argument.
	   */
	  private boolean					  parseCompleted = false;
	  /**
	   * Set by any -A, even one whose lookup failed, and from then on M, C, P, U, W and S are
	   * skipped and unknown options are not reported.
	   */
	  private boolean					  haveAlias = false;
  
  /**Construct a CommandLineArgumentParser.*/
  public CommandLineArgumentParser(IConnectionInfoManager cimx, String application, int defaultPortNumber, String [] args)
  {
    cixmlMgr = cimx;
    this.application = application;
    this.defaultPortNumber = defaultPortNumber;
    // Because parsing runs here, the getters are ready as soon as the object exists, and any
    // IllegalArgumentException from a handler leaves the constructor.
    parseArguments(args);
  }
  
  /**Parse the command line arguments.*/
  private ConnectionInfo parseArguments(String [] args)
  {
    connInfo = null;
    // Both null and empty input show plain help, but an empty array goes on to build a zero-length
    // parameters array and returns null as well.
    if (args == null || args.length < 1)
    {
      showHelpInfo(null, "");
      if (args == null)
        return connInfo;
    }

    parameters = new Parameter[args.length];

    // Example: for "-H" followed by any other option, the help shown for -H sets parseCompleted,
    // so the second argument is never handled.
    for (int x = 0; x < args.length && !parseCompleted; x++)
    {
      // An argument without "-" is not parsed; the help it triggers also ends the loop.
      if (args[x].startsWith(COMMAND_PARAMETER_PREFIX))
        parameters[x] = Parameter.parse(x, COMMAND_PARAMETER_PREFIX, args[x]);
      else
        showHelpInfo(null, rbh.getMsg("invalid_parameter", args[x]));

      if (parameters[x] != null)
        handleParam(parameters[x]);
    }
    return connInfo;
  }
  
  /**Handle the parameter look-up value.*/
  private void handleParam(Parameter param)
  {
    // Upper-casing lets "-a" or "-ls" match the upper-case constants.
    String parm = param.getName().toUpperCase();
    if (parm.equals(USE_CONNECTION_INFO))
    {
      handleAlias(param);
    }
    else if (parm.equals(USAGE_MODE))
    {
      if (!haveAlias)
        handleMode(param);
    }
    else if (parm.equals(CONNECTION_TYPE))
    {
      if (!haveAlias)
        handleConnectionType(param);
    }
    else if (parm.equals(USE_PORT))
    {
      if (!haveAlias)
        handlePort(param);
    }
    else if (parm.equals(USE_USER))
    {
      if (!haveAlias)
        handleUser(param);
    }
    else if (parm.equals(USE_PASSWORD))
    {
      if (!haveAlias)
        handlePassword(param);
    }
    else if (parm.equals(LOGGER_LEVEL_SIMPLE))
    {
      // Logger options are honoured even after an alias, and giving both -LS and -LD sets both
      // flags.
      this.setLoggerLevel(false);
    }
    else if (parm.equals(LOGGER_LEVEL_DETAIL))
    {
      this.setLoggerLevel(true);
    }
    else if (parm.equals(USE_SYSTEM_NAME))
    {
      if (!haveAlias)
        handleSystemName(param);
    }
    else if (parm.equals(SHOW_HELP))
    {
      showHelpInfo(null, "");
    }
    else if (!haveAlias)
    {
      // With an alias loaded, unknown options are skipped silently instead of showing help.
      showHelpInfo(param, rbh.getMsg("unknown_parameter"));
    }
  }
  
  /**Handle the Usage mode look-up value.*/
  private void handleMode(Parameter param)
  {
    chkConnInfo();
    String val = param.getValue();
    // Only the exact upper-case value "HOST" selects HOST; null, "host" and "NODE" all select
    // NODE.
    if (val != null && val.equals(MODE_HOST))
      connInfo.setMode(ConnectionInfo.HOST);
    else
      connInfo.setMode(ConnectionInfo.NODE);
  }
  
  /**Show the help info.*/
  private void showHelpInfo(Parameter param, String parmMsg)
  {
    // The detail text is built as HTML fragments separated by <br> and goes into the help_info
    // template as its last argument.
    StringBuffer sb = new StringBuffer();
    if (param != null)
    {
      sb.append(rbh.getMsg("invalid_parm", param.getRawString()));
      if (parmMsg != null)
        sb.append("<br>" + parmMsg + "<br>");
    }
    else if (parmMsg != null && parmMsg.length() > 0)
      sb.append("<br>" + parmMsg + "<br>");
    // Positional arguments for the help_info template: application name, port range limits,
    // default port, then the detail text.
    Object [] lst = new Object [] {application,
                                   new Integer(MIN_PORT_NUMBER),
                                   new Integer(MAX_PORT_NUMBER),
                                   new Integer(defaultPortNumber),
                                   sb.toString()};
    String helpMsg = rbh.getMsg("help_info", lst);

    // Set before the dialog opens, so parsing ends whatever the user does with the dialog.
    parseCompleted = true;
    
    JOptionPane pane = new JOptionPane();
    pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    pane.setMessage(helpMsg);
    pane.setFont(UIManager.getFont("TextField.font"));
    pane.updateUI();
    
    // JOptionPane.createDialog returns a modal dialog, so setVisible blocks here until the user
    // closes it.
    JDialog dialog = pane.createDialog(null, application);
    dialog.setVisible(true);
  }
  
  /**Handle the system name look-up value.*/
  private void handleSystemName(Parameter param)
  {
    chkConnInfo();
    if (param.getValue() != null)
    {
      // The same trimmed value becomes both the system name and the alias, and the entry is marked
      // temporary.
      connInfo.setSystemName(param.getValue().trim());
      connInfo.setSystemAlias(param.getValue().trim());
      connInfo.setTemporary(true);
    }
    else
    {
      showHelpInfo(param, rbh.getMsg("system_missing", COMMAND_PARAMETER_PREFIX + USE_SYSTEM_NAME));
    }
  }
  
  /**Set the flag for recording details to the log file.*/
  private void setLoggerLevel(boolean isDetail)
  {
    if (isDetail)
      useDetailLevel = true;
    else
      useSimpleLevel = true;
  }
  
  /**Handle the password look-up value.*/
  private void handlePassword(Parameter param)
  {
    // Runs even when the value is null, so a bare -W still creates a direct-connect
    // ConnectionInfo.
    chkConnInfo();
    if (param.getValue() != null && !haveAlias)
    {
      connInfo.setPassword(param.getValue().trim());
    }
  }
  
  /**Handle the user look-up value.*/
  private void handleUser(Parameter param)
  {
    chkConnInfo();
    if (param.getValue() != null && !haveAlias)
    {
      connInfo.setUserName(param.getValue().trim());
    }
  }
  
  /**Handle the port look-up value.*/
  private void handlePort(Parameter param)
  {
    // Checked before the value is read, so an out-of-range default port makes -P throw even when
    // an explicit port is given.
    checkDftPort();
    String val = param.getValue();
    if (val == null)
    {
      // Without a value, mode 8 falls back to the default port.
      if (connInfo != null && (connInfo.getMode() == 8))
        connInfo.setPort(defaultPortNumber);
    }
    else
    {
      try
      {
        // Parsing before chkConnInfo means a non-numeric value such as "abc" shows the
        // invalid_port help without creating a ConnectionInfo.
        int port = Integer.parseInt(val.toString());
        chkConnInfo();
        connInfo.setPort(port);
      }
      catch (NumberFormatException ex)
      {
        showHelpInfo(param, rbh.getMsg("invalid_port", param.getValue()));
      }
    }
  }
  
  /**Handle the connection type look-up value.*/
  private void handleConnectionType(Parameter param)
  {
    // Only the exact value "TL" selects the transport layer, which also forces HOST mode and needs
    // a valid default port; any other value, null included, selects direct connect.
    if (MODE_TL.equals(param.getValue()))
    {
      checkDftPort();
      chkConnInfo();
      connInfo.setMode(ConnectionInfo.HOST);
      connInfo.setConnectOption(ConnectionInfo.TRANSPORT_LAYER);
    }
    else
    {
      chkConnInfo();
      connInfo.setConnectOption(ConnectionInfo.DIRECT_CONNECT);
    }
  }
  
  /**Check default port usage.*/
  private void checkDftPort()
  {
    // Example: with defaultPortNumber 0, 0 < 1024, so this throws the tl_not_supported message.
    if (defaultPortNumber < MIN_PORT_NUMBER || defaultPortNumber > MAX_PORT_NUMBER)
      throw new IllegalArgumentException(rbh.getMsg("tl_not_supported", application));
  }
  
  /**Handle the Alias look-up value.*/
  private void handleAlias(Parameter param)
  {
    if (cixmlMgr == null)
      throw new IllegalArgumentException(rbh.getText("missing_mgr"));
    // Ensures a non-null ConnectionInfo when -A has no value; with a value, the lookup result
    // replaces it.
    chkConnInfo();
    if (param.getValue() != null)
    {
      try
      {
        // Replaces whatever earlier options built, so a -U given before -A is discarded.
        connInfo = cixmlMgr.getByAlias(param.getValue().trim());
        connInfo.setTemporary(true);
      }
      catch (NullPointerException ex)
      {
        showHelpInfo(param, rbh.getMsg("invalid_alias", param.getValue()));
        connInfo = null;
      }
      catch (Exception ex)
      {
        showHelpInfo(param, rbh.getMsg("invalid_alias", param.getValue()));
        connInfo = null;
      }
    }
    haveAlias = true;
  }
  
  /**Return the connection info after parsing has been completed.*/
  public ConnectionInfo getConnectionInfo()
  {
    // Null after null or empty input, after a failed alias, or when only options such as -H, -LS
    // or -LD were given.
    return connInfo;
  }
  
  /**Check and create a ConnectionInfo instance; If needed.*/
  private void chkConnInfo()
  {
    // Lazy creation with direct connect as the default lets an option such as -U on its own yield
    // a usable direct-connect entry.
    if (connInfo == null)
    {
      connInfo = new ConnectionInfo();
      connInfo.setConnectOption(ConnectionInfo.DIRECT_CONNECT);
    }
  }
  /**Log detail log level record details to the log file.
     @return boolean result.*/
  public boolean isUseDetailLevel()
  {
    return useDetailLevel;
  }
  /**Log simple log level record details to the log file.
     @return boolean result.*/
  public boolean isUseSimpleLevel()
  {
    return useSimpleLevel;
  }
} // end of class CommandLineArgumentParser

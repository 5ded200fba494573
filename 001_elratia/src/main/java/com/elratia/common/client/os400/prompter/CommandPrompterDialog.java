/*
 * Prompts an IBM i command and returns the command string the user builds. showCommand splits the
 * typed string into library and command name, fetches the command's XML definition from the
 * OS400CommandInfoDM of the routing ID, and turns it into a PromptedCommand with parseCommand. It
 * then gives the command its char map, manager, variables and the typed string. buildComponents
 * lays out one renderer per parameter entry, all tied to one EventRouter. On OK, okAction pushes
 * the renderers' values back into the same PromptedCommand, checks them and keeps the built string
 * in result, which showCommand returns.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.dm.OS400CommandInfoDM;
import com.elratia.common.as400.prompter.busobj.Dependency;
import com.elratia.common.as400.prompter.busobj.DependencyControl;
import com.elratia.common.as400.prompter.busobj.ParameterEntry;
import com.elratia.common.as400.prompter.busobj.PromptControlEvaluator;
import com.elratia.common.as400.prompter.busobj.PromptedCommand;
import com.elratia.common.as400.prompter.busobj.VariableInfo;
import com.elratia.common.as400.prompter.parser.EntryParser;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Prompts an IBM i command: reads the command's definition (QCDRCMDD XML) from the system of a
 * routing ID, fills one parameter renderer per parameter from the given command string, and
 * returns the command string the user built, or null when the prompt was cancelled.
 */
public class CommandPrompterDialog extends HSJDialog
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(CommandPrompterDialog.class);

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommandPrompterDialog.class);

	/**
	 * Filled by showCommand before the dialog exists; okAction later clears and refills its values
	 * from the renderers.
	 */
	private final PromptedCommand command;
	/**
	 * Kept only so debugAction can copy it to the clipboard.
	 */
	private final String commandXml;
	/**
	 * Holds renderers in the same order as the command's entries; okAction applies them in this
	 * order.
	 */
	private final ArrayList<ParameterRenderer> renderers = new ArrayList<ParameterRenderer>();
	/**
	 * Stays null unless okAction finishes building a command string, so leaving the prompt any
	 * other way makes showCommand return null.
	 */
	private String result = null;

	/**
	 * There is one constructor per owner type because showCommand picks the Dialog or Frame form
	 * from the parent's window.
	 */
	private CommandPrompterDialog(Frame owner, PromptedCommand command, String commandXml)
	{
		super(owner, true);
		this.command = command;
		this.commandXml = commandXml;
	}

	private CommandPrompterDialog(Dialog owner, PromptedCommand command, String commandXml)
	{
		super(owner, true);
		this.command = command;
		this.commandXml = commandXml;
	}

	/**
	 * Prompts the command of the command string.
	 * 
	 * @param parent
	 *            the component the prompt is shown over
	 * @param commandString
	 *            the command, as [library/]command followed by its parameters
	 * @param aspGroup
	 *            the ASP group the command is looked up in, or null
	 * @param routingID
	 *            the system the command runs on
	 * @param variableInfo
	 *            the variables a parameter may name, or null
	 * @return the prompted command string, or null when nothing was prompted or the user cancelled
	 */
	public static String showCommand(Component parent, String commandString, String aspGroup,
			BasicIdentifier routingID, VariableInfo variableInfo)
	{
		// Takes the text before the first whitespace or '(' as the qualified name. For example,
		// "QGPL/DSPLIB LIB(X)" gives "QGPL/DSPLIB" and "DSPLIB(X)" gives "DSPLIB"; a null or blank
		// string gives "".
		String qualifiedName = commandString == null ? "" : commandString.trim().split("[\\s(]", 2)[0];
		if (qualifiedName.length() == 0)
		{
			JOptionPane.showMessageDialog(parent, rbh.getText("unable_determine_command"),
					rbh.getText("command_prompter"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Without a slash the command is looked up in *LIBL.
		String library = "*LIBL";
		String name = qualifiedName;
		int slash = qualifiedName.indexOf('/');
		if (slash >= 0)
		{
			library = qualifiedName.substring(0, slash);
			name = qualifiedName.substring(slash + 1);
		}
		// A qualified name such as "QGPL/" has an empty name and "/DSPLIB" has an empty library;
		// both are rejected here.
		if (name.length() == 0 || library.length() == 0)
		{
			JOptionPane.showMessageDialog(parent, rbh.getMsg("invalid_command", qualifiedName),
					rbh.getText("command_prompter"), JOptionPane.ERROR_MESSAGE);
			return null;
		}

		OS400CommandInfoDM dm;
		String xml;
		PromptedCommand command;
		try
		{
			// A failure in the manager lookup, the XML fetch or the parse ends here with one error
			// dialog and a null result.
			dm = (OS400CommandInfoDM) ManagerRegistry.getManagerStartsWith(routingID, "COMMON.OS400CommandInfoDM");
			xml = dm.getCommandInfo(CurrentUser.getInstance().getIdentity(), aspGroup, name, library);
			command = parseCommand(xml);
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(parent, rbh.getText("err_getting_info"),
					rbh.getMsg("err_getting_info_msg", ex.getMessage()), ex);
			return null;
		}

		try
		{
			// The char map is fetched on its own so that its failure gets its own message.
			command.setCharMap(dm.getCharMap());
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(parent, rbh.getText("err_getting_info"),
					rbh.getMsg("unable_retrieve_ebcdic_charset"), ex);
			return null;
		}
		command.setCommandManager(dm);
		command.setVariableInfo(variableInfo);
		// commandString cannot be null here, because a null string gives an empty qualified name
		// and returns above.
		command.setCommandString(commandString.trim());
		// Parse errors in the typed parameters only warn; the prompt still opens with whatever was
		// parsed.
		String[] parseErrors = command.getParseErrors();
		if (parseErrors.length > 0)
		{
			JOptionPane.showMessageDialog(parent, rbh.getMsg("unable_parse_command", String.join("\n", parseErrors)),
					rbh.getText("command_prompter"), JOptionPane.WARNING_MESSAGE);
		}

		// With no parameter entries no dialog is built and null is returned.
		if (command.getEntryCount() == 0)
		{
			JOptionPane.showMessageDialog(parent, rbh.getText("no_params"), rbh.getText("command_prompter"),
					JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		// The owner is the parent itself when it is a Window, otherwise the window that contains
		// it.
		Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		CommandPrompterDialog dialog = owner instanceof Dialog ? new CommandPrompterDialog((Dialog) owner, command, xml)
				: new CommandPrompterDialog((Frame) owner, command, xml);
		dialog.setTitle(rbh.getText("command_prompter"));
		// buildComponents must run before the dialog is shown because it adds the components and
		// packs the dialog.
		dialog.buildComponents(aspGroup, routingID);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return dialog.result;
	}

	/**
	 * Builds the command from the QCDRCMDD XML: the Cmd element's attributes, its Parm elements
	 * (through EntryParser), its Dep elements and the Extra date and time formats.
	 */
	static PromptedCommand parseCommand(String xml) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		// The root may be the Cmd element itself or contain it; only the first Cmd element is
		// used. A missing Cmd throws, and showCommand reports the exception.
		Element cmd = "Cmd".equals(root.getNodeName()) ? root : (Element) root.getElementsByTagName("Cmd").item(0);
		if (cmd == null)
			throw new IllegalArgumentException(rbh.getText("unable_determine_command"));

		PromptedCommand command = new PromptedCommand();
		command.setCommandName(cmd.getAttribute("CmdName"));
		command.setLibraryName(cmd.getAttribute("CmdLib"));
		command.setDescription(cmd.getAttribute("Prompt"));
		command.setHelpPanelGroup(cmd.getAttribute("HlpPnlGrp"));
		command.setHelpID(cmd.getAttribute("HlpID"));
		command.setProductLibrary(cmd.getAttribute("PrdLib"));
		// DOM getAttribute returns "" for a missing attribute, so the message file is set only
		// when MsgF is present. For example, MsgFLib "MYLIB" and MsgF "MYMSGF" give
		// "MYLIB/MYMSGF".
		if (cmd.getAttribute("MsgF").length() > 0)
			command.setMessageFile(cmd.getAttribute("MsgFLib") + "/" + cmd.getAttribute("MsgF"));
		// A missing or non-numeric MaxPos becomes 0 through parseInt.
		command.setPositionalLimit(parseInt(cmd.getAttribute("MaxPos")));

		// Only direct children of Cmd are read, in document order, so entries, and later the
		// renderer rows, follow the XML order.
		for (Node n = cmd.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if ("Parm".equals(e.getNodeName()))
			{
				command.addEntry(EntryParser.parse(e));
			}
			else if ("Dep".equals(e.getNodeName()))
			{
				// Relation attributes go through PromptControlEvaluator.mapOperator, and NbrTrue
				// goes through parseInt, so a missing NbrTrue is 0.
				Dependency dep = new Dependency(e.getAttribute("CtlKwd"),
						PromptControlEvaluator.mapOperator(e.getAttribute("CtlKwdRel")), e.getAttribute("CmpVal"),
						parseInt(e.getAttribute("NbrTrue")), PromptControlEvaluator.mapOperator(e.getAttribute("NbrTrueRel")),
						e.getAttribute("MsgID"));
				// getElementsByTagName finds DepParm at any depth under this Dep, not only its
				// direct children.
				NodeList rules = e.getElementsByTagName("DepParm");
				for (int i = 0; i < rules.getLength(); i++)
				{
					Element rule = (Element) rules.item(i);
					dep.addRule(new DependencyControl(rule.getAttribute("Kwd"),
							PromptControlEvaluator.mapOperator(rule.getAttribute("Rel")), rule.getAttribute("CmpVal"),
							rule.getAttribute("CmpKwd")));
				}
				command.addDependency(dep);
			}
		}

		// Extra elements are searched from the root, anywhere in the document. A later Extra with
		// the same name overwrites an earlier one, and unknown names are ignored.
		NodeList extras = root.getElementsByTagName("Extra");
		for (int i = 0; i < extras.getLength(); i++)
		{
			Element extra = (Element) extras.item(i);
			String value = extra.getAttribute("value");
			if ("dateFormat".equals(extra.getAttribute("name")))
				command.setDateFormat(value);
			else if ("dateSeparator".equals(extra.getAttribute("name")))
				command.setDateSeparator(value);
			else if ("timeSeparator".equals(extra.getAttribute("name")))
				command.setTimeSeparator(value);
		}
		return command;
	}

	private static int parseInt(String value)
	{
		try
		{
			// The value is trimmed first, so " 3 " gives 3, while "" or any text that is not a
			// number gives 0 instead of throwing.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	private void buildComponents(String aspGroup, BasicIdentifier routingID)
	{
		JPanel paramPanel = new JPanel(new GridBagLayout());
		// One router serves every renderer: it knows each renderer and also listens to each one's
		// changes.
		EventRouter router = new EventRouter(command);
		ParameterEntry[] entries = command.getEntries();
		for (int i = 0; i < entries.length; i++)
		{
			// ParameterRendererMap picks the renderer for the entry; command-type renderers also
			// need the ASP group and routing ID for their own lookups.
			ParameterRenderer renderer = ParameterRendererMap.getRenderer(entries[i]);
			if (renderer instanceof CommandParameterRenderer)
			{
				((CommandParameterRenderer) renderer).setAspGroup(aspGroup);
				((CommandParameterRenderer) renderer).setIdentifier(routingID);
			}
			router.addRenderer(renderer);
			renderer.addParameterListener(router);
			renderers.add(renderer);
			// Entry i goes in row i with weighty 0, so parameter rows keep their preferred height.
			paramPanel.add(renderer, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 6), 0, 0));
		}
		// This filler in the last row takes all spare vertical space, which keeps the parameters
		// packed at the top.
		paramPanel.add(new JPanel(), new GridBagConstraints(0, entries.length, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		JLabel heading = new JLabel(command.getDescription() + " (" + command.getCommandName() + ")");
		heading.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JScrollPane scrollPane = new JScrollPane(paramPanel);
		// Fixes the initial size of the viewport; pack then sizes the dialog around it.
		scrollPane.setPreferredSize(new Dimension(640, 400));

		JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okAction();
			}
		});
		JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonAction();
			}
		});
		JButton debugButton = new JButton(rbh.getText("xml_debug"));
		debugButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				debugAction();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(debugButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(heading, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultButton(okButton);
		setCancelButton(cancelButton);
		pack();
	}

	/**
	 * Takes every renderer's value into the command, checks required parameters and dependencies,
	 * and closes with the built command string; on a problem the prompt stays open.
	 */
	private void okAction()
	{
		try
		{
			// Values are cleared before every renderer applies its own, so a second OK after a
			// failed check rebuilds only from the current fields.
			command.clearValues();
			for (int i = 0; i < renderers.size(); i++)
				renderers.get(i).applyValue();

			// Dependencies are checked only once the required parameters pass. The first problem
			// is shown and the prompt stays open with result unchanged.
			String problem = command.checkRequiredParameters();
			if (problem == null)
				problem = command.checkDependencies();
			if (problem != null)
			{
				JOptionPane.showMessageDialog(this, problem, rbh.getText("param_error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			String commandString = command.getCommandString();
			// An empty string counts as a failure in the same way as null.
			if (commandString == null || commandString.length() == 0)
			{
				JOptionPane.showMessageDialog(this, rbh.getText("unable_build_command"), rbh.getText("param_error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// result is set before cancelButtonAction so that showCommand returns the built
			// string.
			result = commandString;
			cancelButtonAction();
		}
		catch (RuntimeException ex)
		{
			// A runtime failure while applying values or building the string is logged at debug
			// level and shown; result stays as it was.
			logger.debug("Unable to build the command string.", ex);
			ThrowableDialog.showThrowable(this, rbh.getText("param_error"), rbh.getText("unable_build_command"), ex);
		}
	}

	/** Copies the command's XML definition to the clipboard for support. */
	private void debugAction()
	{
		if (commandXml == null || commandXml.length() == 0)
		{
			JOptionPane.showMessageDialog(this, rbh.getText("no_debug_info"), rbh.getText("debug_title"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The XML goes on the system clipboard as plain text, with no clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(commandXml), null);
		JOptionPane.showMessageDialog(this, rbh.getText("xml_ready"), rbh.getText("debug_title"),
				JOptionPane.INFORMATION_MESSAGE);
	}
}

/*
 * Builds one prompter row for a GenericParameter as three equal grid cells: the prompt label with
 * a value flag icon, the entry component with an optional "more" button for repeated values, and
 * the choice text. The constructor runs buildComponents, which calls renderCenterCell to choose
 * and fill the entry component and store it in entryField. InnerListener then watches edits to
 * keep isValueSpecified and the flag icon in step, and notifies ParameterListeners on item changes
 * and focus loss. applyValue later writes the entered text back into the parameter, checking
 * name-type values first, and then lets the repeated-value panel apply its own values.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.AbstractParameterValue;
import com.elratia.common.as400.prompter.busobj.ChoiceProgram;
import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.as400.prompter.busobj.PromptedCommand;
import com.elratia.common.as400.prompter.busobj.SingleValueDefinition;
import com.elratia.common.as400.prompter.busobj.SpecialValueDefinition;
import com.elratia.common.as400.prompter.busobj.StringValue;
import com.elratia.common.as400.util.OS400ObjectNameValidator;
import com.elratia.common.client.components.RestrictedInputComboBox;
import com.elratia.common.client.components.RestrictedInputComponent;
import com.elratia.common.client.components.RestrictedInputDocument;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class ParameterRenderer extends JPanel {
    private final static Logger logger = LogManager.getLogger(ParameterRenderer.class);
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ParameterRenderer.class);
	/**
	 * One indentation level; setIndent prepends it once per level to the prompt text.
	 */
	final static String INDENT = "      ";
	protected GenericParameter parameter;
	/**
	 * Set by renderCenterCell(int) and cast to EntryField by clearEntry, applyValue, testValueFlag
	 * and the flag click handler, so it must implement that interface.
	 */
	protected Component entryField;
	protected MultiParameterDialog popup;
	protected MultiParameterPanel popupPanel;
	/**
	 * When true, no "more" button or popup panel is built, even for a parameter that may occur
	 * more than once.
	 */
	protected boolean overrideSingle;
	protected Vector<ParameterListener> listenerList;
	protected JButton buttonMore;
	protected InnerListener innerListener;
	private JLabel flagLabel;
	private JPanel labelPanel;
	protected JLabel paramLabel;
	protected String paramText;
	/**
	 * True once the entry shows non-blank text (tracked only while showing) or an existing value
	 * was loaded. It drives the flag icon and decides whether applyValue marks and stores the
	 * value.
	 */
	private boolean isValueSpecified;
	/**
	 * Renderer number that makes renderCenterCell skip loading a stored parameter value.
	 */
	public static final int NO_VALUE = -1;

	public ParameterRenderer(GenericParameter param, int rendererNumber) {
		this(param, rendererNumber, false);
	}

	/**
	 * listenerList and innerListener are assigned before buildComponents because renderCenterCell
	 * registers innerListener on the new component. Since buildComponents runs inside this
	 * constructor, a subclass override of renderCenterCell runs before that subclass's own field
	 * initializers.
	 */
	public ParameterRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
		parameter = param;
		this.overrideSingle = overrideSingle;
		listenerList = new Vector<ParameterListener>();
		innerListener = new InnerListener();
		buildComponents(rendererNumber);
	}

	/**
	 * Listeners are also registered on the popup panel, so changes in the repeated-value rows
	 * reach the same listeners. A listener already held here is not added twice to this renderer's
	 * list.
	 */
	public void addParameterListener(ParameterListener l) {
		if (!listenerList.contains(l)) {
			listenerList.add(l);
		}
		if (popupPanel != null) {
			popupPanel.addParameterListener(l);
		}
	}

	/**
	 * With no listeners the method returns before the disabled check, so the parameter's specified
	 * state is left untouched. Listener exceptions are logged at debug level and do not stop the
	 * remaining listeners from being called.
	 */
	protected synchronized void fireParameterEvent(ParameterEvent ev) {
		if (listenerList.size() == 0) {
			return; /* Nothing to do */
		}
		if (!isEnabled()) {
		    /* A disabled renderer marks its parameter as not specified. */
		    parameter.setValueSpecified(false);
			return;
		}
		Iterator iterator = listenerList.iterator();
		while (iterator.hasNext()) {
			try {
				((ParameterListener) iterator.next()).parameterChanged(ev);
			} catch (Exception ex) {
				logger.debug("Unable to fire a parameter notification.", ex);
			}
		}
	}

	public void removeParameterListener(ParameterListener l) {
		listenerList.removeElement(l);
		if (popupPanel != null) {
			popupPanel.removeParameterListener(l);
		}
	}

	protected void buildComponents(int rendererNumber) {
		// Three equal columns, filled left to right by the three add calls below: label panel,
		// entry panel, choice label.
		setLayout(new GridLayout(1, 3, 5, 0));

		// The prompt takes most of the weight on the west side and the flag takes the rest on the
		// east, so the flag sits at the right edge of the first column.
		GridBagConstraints gbcLeft = new GridBagConstraints(0, 0, 1, 1, 0.9, 0.9, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gbcRight = new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

		labelPanel = new JPanel(new GridBagLayout());
		paramText = parameter.getPrompt();
		paramLabel = new JLabel(paramText);
		labelPanel.add(paramLabel, gbcLeft);

		flagLabel = new JLabel();
		// isValueSpecified is still false here, so the blank icon shows; renderCenterCell updates
		// the flag if it loads a value.
		updateFlag();
		labelPanel.add(flagLabel, gbcRight);

		add(labelPanel);
		// Clicking the flag clears the entry. The document listener then turns the flag off if the
		// row is showing.
		flagLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				requestFocusInWindow();
				EntryField ef = (EntryField) entryField;
				ef.setText("");
			}
		});

		JPanel jp = new JPanel(new BorderLayout(3, 0));
		// popupPanel is created only here. It stays null for single-occurrence or overridden
		// renderers, and every later use checks for that.
		if (!overrideSingle && parameter.getMaxOccurrence() > 1) {
			buttonMore = new JButton(rbh.getText("more"));
			buttonMore.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					showPopup();
				}
			});
			jp.add(buttonMore, BorderLayout.EAST);
			popupPanel = new MultiParameterPanel(parameter);
		}

		jp.add(renderCenterCell(rendererNumber), BorderLayout.CENTER);
		add(jp);

		JLabel choiceLabel = new JLabel();
		String choiceText = null;
		ChoiceProgram pgm = parameter.getChoiceProgram();
		if (pgm == null) {
			String choice = parameter.getChoice();
			if ("__PGM".equals(choice)) {
				choice = "";
			}
			choiceText = choice;
		} else {
			choiceText = pgm.getText();
		}

		/* For renderers after the first one, strip the single values from the choice text. */
		if (rendererNumber > 0) {
			// renderCenterCell offers single values only to renderer 0, so later renderers drop
			// them from the hint text too.
			SingleValueDefinition[] singleArray = parameter.getSingleValueDefinitions();
			if (singleArray != null && singleArray.length > 0) {
				choiceText = fixChoiceText(choiceText, singleArray);
			}
		}

		choiceLabel.setText(choiceText);
		add(choiceLabel);
	}

	/**
	 * Values are used as regular expressions, with a leading asterisk escaped so it matches
	 * literally. Example: hint "*ALL, *NONE, Name" with single value *ALL becomes "*NONE, Name"
	 * after the first replace. Hint "Name, *ALL" misses the first replace, loses "*ALL" in the
	 * second to give "Name, ", and the trailing-separator step leaves "Name". A null or empty hint
	 * returns an empty string.
	 */
	private String fixChoiceText(String choiceText, SingleValueDefinition[] array) {
		String text = choiceText;
		if (text == null) {
			text = "";
		}
		if (text.length() == 0) {
			return text;
		}
		for (int i = 0; i < array.length; i++) {
			String value = array[i].getValue();
			if (value.startsWith("*")) {
				/* Must escape the asterisk in the regexp. */
				value = "\\" + value;
			}

            /* Remove the value together with a following separator, then any remaining occurrence. */
			text = text.replaceAll(value + ", ", "");
			text = text.replaceAll(value, "");
		}
		/* Finally, drop any trailing separator that is left over. */
		text = text.replaceAll(", $", "");
		text = text.replaceAll(",$", "");

		return text;
	}

	/**
	 * The dialog is created on first use and reused afterwards. The cast requires this renderer's
	 * root container to be a Dialog.
	 */
	protected void showPopup() {
		if (popup == null) {
			popup = new MultiParameterDialog((Dialog) SwingUtilities.getRoot(this), popupPanel);
		}
		popup.setVisible(true);
	}

	/**
	 * Throws when renderCenterCell has not yet set entryField.
	 */
	public void clearEntry() {
		if (entryField == null) {
			throw new RuntimeException(rbh.getMsg("unable_clear", getClass().getName(), parameter.getPrompt()));
		}
		EntryField ef = (EntryField) entryField;
		ef.setText("");
	}

	/**
	 * Nothing is stored unless isValueSpecified is true and the text is non-empty, but the popup
	 * panel is applied in every enabled case. For NAME, GENERIC, CNAME and SNAME the text is
	 * trimmed and upper-cased. It is then accepted as a variable name, a single or special value,
	 * or a name passing OS400ObjectNameValidator; otherwise an IllegalArgumentException carrying
	 * the validator's exception is thrown. Example: GENERIC input "abc*" becomes "ABC*", is
	 * validated as "ABC" with generic allowed, and is stored as "ABC*".
	 */
	protected void applyValue() {
		if (!isEnabled()) {
			/* Disabled renderers contribute no value. */
			return;
		}
		if (entryField == null) {
			throw new RuntimeException(rbh.getMsg("unable_get", getClass().getName(), parameter.getPrompt()));
		}
		if (isValueSpecified) {
			/*
			 * If we're updating the value, and isValueSpecified is true, then we're updating
			 * it in the GenericParameter model.
			 */
			parameter.setValueSpecified(true);
		}
		EntryField ef = (EntryField) entryField;
		String text = ef.getText();
		if (isValueSpecified && text != null && text.length() > 0) {
			String type = parameter.getType();
			if ("NAME".equalsIgnoreCase(type) || "GENERIC".equalsIgnoreCase(type)
					|| "CNAME".equalsIgnoreCase(type) || "SNAME".equalsIgnoreCase(type)) {
				text = text.trim().toUpperCase();
				boolean ok = false;
				boolean addAterisk = false;
				if (isVariableName(text)) {
					ok = true;
				} else if (parameter.isSingleOrSpecialValue(text)) {
				    // Single and special values are accepted even when they are not valid names.
					ok = true;
				} else if ("GENERIC".equalsIgnoreCase(type) && text.length() > 1 && text.endsWith("*")) {
					text = text.substring(0, text.length() - 1);
					addAterisk = true;
				}

				IllegalArgumentException badThing = null;
				if (!ok) {
					// Only GENERIC sets this, and GENERIC reaches validateNAME, so validateCNAME
					// and validateSNAME always receive false.
					boolean isGeneric = "GENERIC".equalsIgnoreCase(type);
					try {
						if ("CNAME".equalsIgnoreCase(type)) {
							OS400ObjectNameValidator.validateCNAME(text, isGeneric, "The name");
						} else if ("SNAME".equalsIgnoreCase(type)) {
							OS400ObjectNameValidator.validateSNAME(text, isGeneric, "The name");
						} else {
							OS400ObjectNameValidator.validateNAME(text, isGeneric, "The name");
						}
						ok = true;
					} catch (IllegalArgumentException ex) {
						badThing = ex;
					}
				}
				// The stripped asterisk is restored before the error message and the stored value
				// are built, so both show the full text.
				if (addAterisk) {
					text = text + "*";
				}
				if (!ok) {
					IllegalArgumentException iaex = new IllegalArgumentException("The value '" + text + "' for parameter "
							+ parameter.getKeyword() + " is not a valid name.");
					if (badThing != null) {
						iaex.initCause(badThing);
					}
					throw iaex;
				}
			}
			// Name-type text was trimmed above, so this can see an empty string even when the raw
			// text was not empty.
			if (text.length() > 0) {
				parameter.addParameterValue(new StringValue(parameter, text));
			}
		}
		if (popupPanel != null) {
			popupPanel.applyValue();
		}
	}

	/* Subclasses may override this method. */
	protected boolean isVariableName(String text) {
		// True only when a parent command exists and accepts the text as one of its variable
		// names.
		PromptedCommand command = parameter.findParentCommand();
		if (command != null && command.isValidVariableName(text)) {
			return true;
		}
		return false;
	}

	public GenericParameter getParameter() {
		return parameter;
	}

	/*------------------------------------------------------------------------------------
	 * Default renderer. This will be a combo box by default or an entry field box if
	singleValueDefinitions specialValueDefinitions and ChoiceProgram are all not provided.
	 ------------------------------------------------------------------------------------*/

	/* Subclasses may override this method. */
	protected JComponent renderCenterCell(int rendererNumber) {

		String text = null;
		// Loads the stored value at index rendererNumber; for example, renderer 1 of a parameter
		// with two values shows the second value's text. This replaces the default that the
		// two-argument overload put in the field. isValueSpecified is set directly because
		// setValueFlag ignores document events while the row is not yet showing.
		AbstractParameterValue[] array = parameter.getParameterValues();
		if (rendererNumber != NO_VALUE && array.length > rendererNumber) {
			text = array[rendererNumber].toString();
		}

		// The built component must implement EntryField; null and other types are rejected here.
		JComponent component = renderCenterCell(rendererNumber, parameter);
		if (component == null) {
			throw new NullPointerException("Center cell component is null.");
		} else if (component instanceof EntryField) {
			entryField = component;
		} else {
			throw new IllegalArgumentException(
					"The center cell renderer " + component.getClass().getName() + " is not an EntryField");
		}
		EntryField ef = (EntryField) component;
		if (text != null && text.length() > 0) {
			ef.setText(text);
			isValueSpecified = true;
			updateFlag();
		}
		return component;

	}

	/**
	 * A plain field is built when there are no special values, no choice program values and, for
	 * renderer 0, no single values; anything else gets a combo box. Later renderers ignore single
	 * values, so a parameter with only single values gets a text field beyond the first row.
	 */
	protected JComponent renderCenterCell(int rendererNumber, GenericParameter param) {
		SpecialValueDefinition[] specialArray = param.getSpecialValueDefinitions();
		SingleValueDefinition[] singleArray = param.getSingleValueDefinitions();
		ChoiceProgram pgm = param.getChoiceProgram();
		String[] choiceProgramValues = null;
		if (pgm != null) {
			choiceProgramValues = pgm.getValues();
		}

		boolean hasValues = false;
		boolean hasSingleValues = false;
		if (specialArray != null && specialArray.length > 0) {
			hasValues = true;
		}
		if (singleArray != null && singleArray.length > 0) {
			hasSingleValues = true;
			if (rendererNumber == 0) {
				hasValues = true;
			}
		}
		if (choiceProgramValues != null && choiceProgramValues.length > 0) {
			hasValues = true;
		}

		if (!hasValues) {
			/* JTextField or JPasswordField will be rendered */
			int width = param.getLength();
			// Visible width is capped at 20 columns; the input length limit is set separately in
			// applyRestrictions.
			if (width > 20) {
				width = 20;
			}
			EntryField ef = null;
			// Display input 101 selects a password field, which gets no character or length
			// restrictions.
			if (param.getDisplayInput() == 101) {
				ef = new PasswordEntryField(width);
			} else {
				TextFieldEntryField tf = new TextFieldEntryField(width);
				ef = tf;
				applyRestrictions(param, tf);
			}
			ef.setText(param.getDefaultValue());
			((Component) ef).addFocusListener(innerListener);
			((JTextField) ef).getDocument().addDocumentListener(innerListener);
			return (JComponent) ef;
		}

		/* We'll use a ComboBox in all other cases. */
		Vector<Object> itemList = new Vector<Object>();
		// The default value, when present, becomes the first item.
		String defaultValue = param.getDefaultValue();
		if (defaultValue != null) {
			ComboBoxEntryField.Item item = new ComboBoxEntryField.Item(defaultValue);
			// A default equal to a single value is flagged as single on renderer 0. On later
			// renderers it is replaced by a blank item, since those rows do not offer single
			// values.
			if (hasSingleValues) {
				for (int i = 0; i < singleArray.length; i++) {
					if (defaultValue.equals(singleArray[i].getValue())) {
					    /* Only mark as single if this is the first renderer. */
						if (rendererNumber != 0) {
                            item = new ComboBoxEntryField.Item("");
							break;
						}
						item.setSingleValue(true);
					}
				}
			}
			itemList.add(item);
		}

		// Choice program values replace the single and special values entirely; items already
		// present, as judged by contains, are skipped.
		if (choiceProgramValues != null && choiceProgramValues.length > 0) {
			for (int i = 0; i < choiceProgramValues.length; i++) {
				Object value = new ComboBoxEntryField.Item(choiceProgramValues[i]);
				if (!itemList.contains(value)) {
					itemList.add(value);
				}
			}
		} else {
			if (singleArray != null && rendererNumber == 0) {
				/*
				 * Only bring in SingleValueDefinition values if the renderer number is zero
				 * (i.e., the default one).
				 */
				for (int i = 0; i < singleArray.length; i++) {
					ComboBoxEntryField.Item value = new ComboBoxEntryField.Item(singleArray[i].getValue());
					value.setSingleValue(true);
					if (!itemList.contains(value)) {
						itemList.add(value);
					}
				}
			}
			if (specialArray != null) {
				for (int i = 0; i < specialArray.length; i++) {
					Object value = new ComboBoxEntryField.Item(specialArray[i].getValue());
					/* Skip values that are already in the list. */
					if (!itemList.contains(value)) {
						itemList.add(value);
					}
				}
			}
		}

		// If any item contains a space, a WordEntryField is used instead of a ComboBoxEntryField.
		boolean foundSpace = false;
		Iterator iterator = itemList.iterator();
		while (iterator.hasNext()) {
			String s = iterator.next().toString();
			if (s.indexOf(" ") > -1) {
				/* A space in any item calls for the word-based entry field. */
				foundSpace = true;
				break;
			}
		}

		RestrictedInputComboBox comboBox = null;
		if (foundSpace) {
			comboBox = new WordEntryField(itemList);
		} else {
			comboBox = new ComboBoxEntryField(itemList);
		}
		comboBox.addItemListener(innerListener);
		comboBox.addFocusListener(innerListener);
		// Typing into an editable combo box reaches testValueFlag through its editor's document.
		Component editorComponent = comboBox.getEditor().getEditorComponent();
		if (editorComponent instanceof JTextField) {
			((JTextField) editorComponent).getDocument().addDocumentListener(innerListener);
		}
		// Restricted combo boxes get no character or length restrictions, only the editable
		// setting below.
		if (param.isRestricted()) {
			/*
			 * A restricted parameter stays editable only when there is no parent command
			 * or the command supports variables.
			 */
			PromptedCommand command = param.findParentCommand();
			if (command != null && command.getVariableInfo() == null) {
				comboBox.setEditable(false);
			} else {
				comboBox.setEditable(true);
			}
		} else {
			comboBox.setEditable(true);
			applyRestrictions(param, comboBox);
		}
		return comboBox;
	}

	/**
	 * Example: CHAR length 4 allows 10 characters, and CHAR length 0 also allows 10. NAME length 0
	 * allows 256, and NAME length 30 allows 30.
	 */
	private void applyRestrictions(GenericParameter param, RestrictedInputComponent component) {
		int length = param.getLength();
		/* Always allow at least ten characters of input. */
		if (length < 10) {
			length = 10;
		}
		if ("NAME".equalsIgnoreCase(param.getType()) || "CNAME".equalsIgnoreCase(param.getType())
				|| "SNAME".equalsIgnoreCase(param.getType())
				|| "GENERIC".equalsIgnoreCase(param.getType())) {
			if (param.getLength() == 0) {
				/*
				 * A Name parameter might have a length of zero, but we should use a max of 256
				 * characters rather than unlimited.
				 */
				length = 256;
			}
			HashSet<Character> validChars = new HashSet<Character>(
					OS400ObjectNameValidator.getAllPossibleValidObjectOrLibraryNameCharacters());
			/*
			 * This validator specifically excludes lower case letters because they're only
			 * valid in certain conditions. For the purposes of validating that the input is
			 * okay as it goes in, we'll allow all lower case as okay.
			 */
			for (char c = 'a'; c <= 'z'; c++) {
				validChars.add(new Character(c));
			}
			/* And then we remove the special chars that are not allowed here. */
			validChars.remove(new Character('/'));
			validChars.remove(new Character('@'));
			/* Additionally, permit all characters that may appear in variable names. */
			PromptedCommand command = param.findParentCommand();
			if (command != null && command.getVariableInfo() != null) {
				validChars.addAll(command.getVariableInfo().getValidCharacters());
			}
			component.setValidCharacters(validChars);
		}

		component.setMaxTextLength(length, false);
		// CHAR, TIME and DATE entries treat the apostrophe as a formatting character.
		if ("CHAR".equalsIgnoreCase(param.getType()) || "TIME".equalsIgnoreCase(param.getType())
				|| "DATE".equalsIgnoreCase(param.getType())) {
			component.setFormattingCharacters(RestrictedInputDocument.makeCharacterSet("'"));
		}
	}

	/**
	 * Each call prepends to the stored prompt, so calls add up: setIndent(1) twice gives twelve
	 * leading spaces. showKeywords(false) shows this indented text.
	 */
	public void setIndent(int ix) {
		if (paramText == null || paramLabel == null) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ix; i++) {
			sb.append(INDENT);
		}
		sb.append(paramText);
		paramText = sb.toString();
		paramLabel.setText(paramText);
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		if (labelPanel != null) {
			labelPanel.setBackground(c);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling hides the flag without clearing isValueSpecified; enabling again shows the
		// flag from that field.
		super.setEnabled(enabled);
		if (entryField != null) {
			entryField.setEnabled(enabled);
		}
		if (buttonMore != null) {
			buttonMore.setEnabled(enabled);
		}
		if (!enabled) {
			showFlag(false);
		} else {
			updateFlag();
		}
	}

	public void showKeywords(boolean showEm) {
		if (paramLabel == null) {
			return;
		}
		String text;
		// Switches the label between the keyword and the indented prompt; paramText itself is
		// unchanged.
		if (showEm) {
			text = parameter.getKeyword();
		} else {
			text = paramText;
		}

		paramLabel.setText(text);
	}

	/**
	 * Returns the component that should receive focus for this ParameterRenderer.
	 */
	public Component getFirstComponent() {
		return entryField;
	}

	public boolean isValueSpecified() {
		return isValueSpecified;
	}

	private void updateFlag() {
		showFlag(isValueSpecified);
	}

	private void showFlag(boolean showFlag) {
		if (flagLabel == null) {
			return;
		}
		if (showFlag) {
			flagLabel.setIcon(HSImages.getImageOrFail("com/elratia/common/client/images/arrow_right_blue_16.png"));
		} else {
			flagLabel.setIcon(HSImages.getImageOrFail("com/elratia/common/client/images/transparent_16.png"));
		}
	}

	private void testValueFlag() {
		EntryField ef = (EntryField) entryField;
		if (ef == null) {
			return;
		}
		String value = ef.getText();
		// Whitespace-only text counts as no value.
		if (value == null || value.trim().length() == 0) {
			setValueFlag(false);
		} else {
			setValueFlag(true);
		}
	}

	private void setValueFlag(boolean turnItOn) {
		// Changes while not showing are dropped, so the flag for text set during construction is
		// left to renderCenterCell.
		if (!isShowing()) {
			/* Leave the flag alone while the renderer is not on screen. */
			return;
		}
		isValueSpecified = turnItOn;
		updateFlag();
	}

	/**
	 * Return true if a value from singleValueDefinitions is selected in the combo
	 * box.
	 */
	public boolean isSingleValueSelected() {
		if (entryField instanceof ComboBoxEntryField) {
			ComboBoxEntryField cb = (ComboBoxEntryField) entryField;
			return cb.isSingleItemSelected();
		}
		return false;
	}

	/**
	 * Turn off the first 'more' button if the current value nested in this
	 * parameter is a 'singleValue' selection. If not, turn it back on.
	 */
	protected void testSingleValue() {

		// Only ComboBoxEntryField entries can disable the more button here.
		if (entryField instanceof ComboBoxEntryField) {
			ComboBoxEntryField cb = (ComboBoxEntryField) entryField;
			if (buttonMore != null) {
				buttonMore.setEnabled(!cb.isSingleItemSelected());
			}
		}
		/*
		 * A single value chosen in an inner qualifier or element also has to be
		 * passed on to the enclosing renderer.
		 */
		GenericParameter parent = parameter.getParent();
		if (parent != null && (parent.isQual() || parent.isElem())) {
			// This is the Swing container holding the renderer, unlike parameter.getParent()
			// above. The call climbs to the enclosing renderer or inner panel so its more button
			// follows the selection too.
			Container c = getParent();
			if (c instanceof ParameterRenderer) {
				((ParameterRenderer) c).testSingleValue();
			} else if (c instanceof ElementParameterRenderer.InnerPanel) {
				((ElementParameterRenderer.InnerPanel) c).testSingleValue();
			}
		}
	}

	/**
	 * Typing only refreshes the flag. Listeners are notified when a combo item changes or the
	 * entry loses focus, and focus gain is ignored.
	 */
	class InnerListener implements ItemListener, DocumentListener, ActionListener, FocusListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			testValueFlag();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			testValueFlag();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			testValueFlag();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			testValueFlag();
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			testValueFlag();
			// testSingleValue runs only for the newly selected item, not for the deselection event
			// that Swing also fires.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				testSingleValue();
			}
			fireParameterEvent(new ParameterEvent(ParameterRenderer.this));
		}

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			fireParameterEvent(new ParameterEvent(ParameterRenderer.this));
		}
	}
}

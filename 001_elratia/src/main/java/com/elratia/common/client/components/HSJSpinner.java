package com.elratia.common.client.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

// Spinner whose editor selects its text on focus and whose Enter key
// clicks a default button.
public class HSJSpinner extends JSpinner
{
	private static boolean actionsHaveBeenHacked = false;
	private JButton defaultButton = null;


	public HSJSpinner()
	{
		this(false);
	}


	public HSJSpinner(SpinnerModel model)
	{
		this(model, false);
	}


	public void setDefaultButton(JButton button)
	{
		defaultButton = button;
	}


	public JButton getDefaultButton()
	{
		return defaultButton;
	}


	public HSJSpinner(SpinnerModel model, boolean showUnformatted)
	{
		super(model);
		if (showUnformatted == true)
		{
			// The "0000" pattern has no grouping separators and pads values to at least four
			// digits, for example 42 shows as "0042".
			JSpinner.NumberEditor noCommas = new JSpinner.NumberEditor(this, "0000");
			this.setEditor(noCommas);
		}

		startHack(getEditor());
		applyCaret(getEditor());
	}


	public HSJSpinner(boolean showUnformatted)
	{
		super();
		if (showUnformatted == true)
		{
			JSpinner.NumberEditor noCommas = new JSpinner.NumberEditor(this, "0000");
			this.setEditor(noCommas);
		}

		startHack(getEditor());
		applyCaret(getEditor());
	}


	private synchronized void startHack(Component c)
	{
		// The action maps are patched only once, for the first spinner's editor.
		if (actionsHaveBeenHacked)
			return;

		actionsHaveBeenHacked = true;
		applyHack(c);
	}


	private void applyHack(Component c)
	{
		if (c == null)
			return;

		// If the component is more than one component
		// then perform the check against the contained
		// components and then applyHack to each one
		if (c instanceof Container)
		{
			Component[] array = ((Container)c).getComponents();
			for (int i = 0; i < array.length; i++)
			{
				applyHack(array[i]);
			}
		}

		// The formatted text fields that the spinner creates map
		// Enter onto an action called "notify-field-accept",
		// a subclass of TextAction.
		// So, we go through all the action maps and replace them.
		if (c instanceof JFormattedTextField)
		{
			JFormattedTextField badGuy = (JFormattedTextField)c;
			ActionMap map = badGuy.getActionMap();
			// Walks the parent chain so that a notify-field-accept in a shared parent map is also
			// replaced, and reset-field-edit is removed from every level.
			while (map != null)
			{
				map.remove("reset-field-edit");
				TextAction acceptAction = (TextAction)map.get("notify-field-accept");
				if (acceptAction != null)
				{
					HackAction hacked = new HackAction(acceptAction);
					map.put("notify-field-accept", hacked);
				}
				map = map.getParent();
			}
		}
	}


	private void applyCaret(Component c)
	{
		if (c == null)
			return;

		// If the component is more than one component
		// then perform the check against the contained
		// components and then applyCaret to each one
		if (c instanceof Container)
		{
			Component[] array = ((Container)c).getComponents();
			for (int i = 0; i < array.length; i++)
			{
				applyCaret(array[i]);
			}
		}

		if (c instanceof JFormattedTextField)
		{
			JFormattedTextField editor = (JFormattedTextField)c;
			JSpinnerTextSelectingCaret caret = new JSpinnerTextSelectingCaret();
			caret.setBlinkRate(editor.getCaret().getBlinkRate());
			editor.setCaret(caret);
		}
	}


	static class HackAction extends TextAction
	{
		TextAction oldAction;

		HackAction(TextAction oldAction)
		{
			super("notify-field-accept");
			this.oldAction = oldAction;
		}


		private JButton getDefaultButton(Component c)
		{
			Component loop = c;
			while (loop != null)
			{
				if (loop instanceof HSJSpinner)
				{
					return ((HSJSpinner)loop).getDefaultButton();
				}
				loop = loop.getParent();
			}
			return null;
		}


		private boolean isInsideHSJSpinner(Component c)
		{
			Component loop = c;
			while (loop != null)
			{
				if (loop instanceof HSJSpinner)
					return true;

				loop = loop.getParent();
			}
			return false;
		}


		public void actionPerformed(ActionEvent ev)
		{
			// The text is read before the old action commits, so the two can be compared
			// afterward. For example, typing "007" in a spinner with a number format commits 7.
			// The field then shows "7" and the default button is not clicked.
			JTextComponent target = getFocusedComponent();
			String currentValue = target.getText();

			// Let the normal action commit the edit first.
			if (oldAction != null)
				oldAction.actionPerformed(ev);

			// If the committed value differs from the typed text,
			// show it and stop; otherwise click the default button.
			if (target instanceof JFormattedTextField)
			{
				JFormattedTextField field = (JFormattedTextField)target;
				Object newValue = field.getValue();
				String shown = (newValue == null) ? null : newValue.toString();
				JFormattedTextField.AbstractFormatter formatter = field.getFormatter();
				if (newValue != null && formatter != null)
				{
					try
					{
						shown = formatter.valueToString(newValue);
					}
					catch (ParseException cannotFormat)
					{
						// Keep the plain string.
					}
				}
				if (shown != null && !shown.equals(currentValue))
				{
					target.setText(shown);
					return;
				}
			}

			JButton defaultButton = getDefaultButton(target);
			if (defaultButton != null)
			{
				defaultButton.doClick();
				return;
			}
			// Falls back to the root pane's default button. The exception is caught for when there
			// is no root pane or no default button set.
			if (isInsideHSJSpinner(target))
			{
				try
				{
					SwingUtilities.getRootPane(target).getDefaultButton().doClick();
				}
				catch (NullPointerException noDefaultButton)
				{
					// No root pane or no default button.
				}
			}
		}


		/**
		 * Always enabled inside an HSJSpinner, so Enter reaches the default button even when the
		 * wrapped action would be disabled.
		 */
		public boolean isEnabled()
		{
			JTextComponent target = getFocusedComponent();
			if (isInsideHSJSpinner(target))
				return true;

			if (oldAction != null)
				return oldAction.isEnabled();

			return false;
		}
	}

	/**
	 * Passes the focus request on to the editor when there is one.
	 */
	public boolean requestFocusInWindow()
	{
		java.awt.Component editr = getEditor();
		if (editr == null)
			return super.requestFocusInWindow();

		return getEditor().requestFocusInWindow();
	}

	/**
	 * Caret that selects all text when the editor gains focus.
	 */
	public class JSpinnerTextSelectingCaret extends DefaultCaret
	{
		public void mousePressed(MouseEvent ev)
		{
			JTextComponent comp = null;
			if (SwingUtilities.isLeftMouseButton(ev))
			{
				positionCaret(ev);
				comp = getComponent();

				if (comp.isEnabled() && !comp.hasFocus())
				{
					if (comp.isEditable())
					{
						// Saves the click position before requesting focus. Focus gain schedules a
						// select-all, and this later invokeLater restores the clicked position
						// after it.
						final int localDot = getDot();
						final int localMark = getMark();

						comp.requestFocus();

						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								setDot(localMark);
								moveDot(localDot);
							}
						});
					}
					else
					{
						comp.requestFocus();
					}
				}
			}
		}


		public void focusGained(FocusEvent ev)
		{
			super.focusGained(ev);
			JTextComponent component = getComponent();
			if (component.isEnabled() && component.isEditable())
			{
				// Deferred so that the select-all runs after the focus and click handling that
				// would otherwise move the caret.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						getComponent().selectAll();
					}
				});
			}

		}
	}
}

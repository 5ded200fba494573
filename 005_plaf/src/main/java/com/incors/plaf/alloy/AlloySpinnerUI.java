/*
 * Gives a JSpinner arrow buttons that keep stepping while held, swaps the border its editor's text
 * field gets from the UI defaults for a thin empty one, and lets a date spinner step the date
 * field under the caret. createNextButton and createPreviousButton each pair a button with an
 * ArrowButtonHandler, and uninstallUI removes those listeners again. createEditor and
 * replaceEditor share originalTextFieldBorder, so a border they replace can be put back on an
 * editor that is swapped out. On each step the handler commits the typed text, points a date model
 * at the selected calendar field, moves the value, then selects that field's text again.
 */
package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.Format;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicSpinnerUI;
import javax.swing.text.InternationalFormatter;

public class AlloySpinnerUI extends BasicSpinnerUI {
  /**
   * Reserves a 1,1,1,2 pixel margin around the text. replaceEditor compares borders against this
   * exact instance to tell whether this UI installed it.
   */
  private static final Border invisibleBorder = new EmptyBorder(1, 1, 1, 2);

  /**
   * Holds only one border, the one last taken off an editor's text field; each new editor
   * overwrites it.
   */
  private Border originalTextFieldBorder = null;
  private JButton nextButton;
  private JButton previousButton;
  private ArrowButtonHandler nextButtonHandler;
  private ArrowButtonHandler previousButtonHandler;

  /**
   * Returns a new instance of AlloySpinnerUI.
   */
  public static ComponentUI createUI(JComponent c) {
    return new AlloySpinnerUI();
  }

  public void installDefaults() {
    super.installDefaults();

    JComponent editor = spinner.getEditor();
    if (editor instanceof JSpinner.DefaultEditor) {
      // Only a font from the UI defaults (a UIResource) is replaced, so a font the application set
      // on the editor stays.
      if (editor.getFont() instanceof UIResource)
        editor.setFont(UIManager.getFont("Spinner.font"));
    }
  }

  /**
   * Expects createNextButton and createPreviousButton to have run during installation, because
   * both buttons and handlers are used here without a null check.
   */
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);

    previousButton.removeActionListener(previousButtonHandler);
    previousButton.removeMouseListener(previousButtonHandler);
    nextButton.removeActionListener(nextButtonHandler);
    nextButton.removeMouseListener(nextButtonHandler);
    nextButtonHandler = null;
    previousButtonHandler = null;
  }

  protected Component createPreviousButton() {
    previousButton = new AlloyArrowButton(SwingConstants.SOUTH);
    // Passing false makes every step of this handler call getPreviousValue. The handler is added
    // as both action and mouse listener: clicks and timer ticks step the value, while press and
    // release drive auto-repeat.
    previousButtonHandler = new ArrowButtonHandler(false);
    previousButton.addActionListener(previousButtonHandler);
    previousButton.addMouseListener(previousButtonHandler);
    return previousButton;
  }

  protected Component createNextButton() {
    nextButton = new AlloyArrowButton(SwingConstants.NORTH);
    nextButtonHandler = new ArrowButtonHandler(true);
    nextButton.addActionListener(nextButtonHandler);
    nextButton.addMouseListener(nextButtonHandler);
    return nextButton;
  }

  protected JComponent createEditor() {
    JComponent editor = spinner.getEditor();
    editor.updateUI(); // make sure that the editor's border (if any) is installed before we call replaceEditor
    if (editor instanceof JSpinner.DefaultEditor) {
      JComponent tf = ((JSpinner.DefaultEditor) editor).getTextField();
      if (tf != null) {
        // Only a border from the UI defaults is swapped out, so a border the application set on
        // the text field is left alone.
        if (tf.getBorder() instanceof UIResource) {
          originalTextFieldBorder = tf.getBorder();
          tf.setBorder(invisibleBorder);
        }
      }
    }
    return editor;
  }

  /**
   * Undoes the border swap on the outgoing editor, applies it to the incoming one, then exchanges
   * the child components.
   */
  protected void replaceEditor(JComponent oldEditor, JComponent newEditor) {
    if (oldEditor instanceof JSpinner.DefaultEditor) {
      JComponent tf = ((JSpinner.DefaultEditor) oldEditor).getTextField();
      if (tf != null) {
        // This identity check restores only a border this UI installed. If the application
        // replaced it in the meantime, that border stays.
        if (tf.getBorder() == invisibleBorder) {
          tf.setBorder(originalTextFieldBorder);
        }
      }
    }

    if (newEditor instanceof JSpinner.DefaultEditor) {
      JComponent tf = ((JSpinner.DefaultEditor) newEditor).getTextField();
      if (tf != null) {
        if (tf.getBorder() instanceof UIResource) {
          originalTextFieldBorder = tf.getBorder();
          tf.setBorder(invisibleBorder);
        }
      }
    }

    spinner.remove(oldEditor);
    // Adds the new editor under the "Editor" name, which the basic spinner layout uses to place
    // the editor.
    spinner.add(newEditor, "Editor");
  }

  private class ArrowButtonHandler extends MouseAdapter implements ActionListener {
    private final Timer autoRepeatTimer;
    private final boolean isNextButtonHandler;

    public ArrowButtonHandler(boolean isNext) {
      this.isNextButtonHandler = isNext;
      // Each tick calls actionPerformed. Holding the button for 1000 ms gives ticks at 300, 360, …
      // 960 ms (12 steps), plus one more from the button's own action on release. A quick click
      // stops the timer before 300 ms, so it steps only once.
      this.autoRepeatTimer = new Timer(60, this);
      this.autoRepeatTimer.setInitialDelay(300);
    }

    public void actionPerformed(ActionEvent e) {
      changeSpinnerValue();
    }

    public void mousePressed(MouseEvent e) {
      // Auto-repeat needs the left button on an enabled arrow, but the spinner is asked for focus
      // on any press.
      if (SwingUtilities.isLeftMouseButton(e) && e.getComponent().isEnabled()) {
        this.autoRepeatTimer.start();
      }
      setFocusOnSpinner();
    }

    public void mouseReleased(MouseEvent e) {
      this.autoRepeatTimer.stop();
    }

    private void changeSpinnerValue() {
      if (spinner != null) {
        try {
          if (spinner.getEditor() instanceof JSpinner.DateEditor) {
            DateEditor dateEditor = (DateEditor) spinner.getEditor();
            // Reads the date field at the selection start before commitEdit. If no date field is
            // found the result is -1, and the model keeps its current calendar field.
            int calField = getSelectedCalendarField(dateEditor);
            // commitEdit throws ParseException on text that does not parse. The catch below turns
            // that into error feedback and the value does not change.
            spinner.commitEdit();
            if (calField != -1) {
              ((SpinnerDateModel) spinner.getModel()).setCalendarField(calField);
            }
          } else {
            spinner.commitEdit();
          }
          Object value;
          if (isNextButtonHandler)
            value = spinner.getNextValue();
          else
            value = spinner.getPreviousValue();
          // A null next or previous value means the model is at its bound, so nothing changes.
          if (value != null) {
            spinner.setValue(value);
            if (spinner.getEditor() instanceof JSpinner.DateEditor) {
              DateEditor dateEditor = (DateEditor) spinner.getEditor();
              // setValue reformats the text and loses the selection, so the stepped field is
              // selected again to let repeated steps act on the same field.
              selectCalendarField(dateEditor);
            }
          }
        } catch (Exception ex) {
          // Any exception from the commit or the step ends here, and the look and feel gives
          // feedback instead of changing the value.
          UIManager.getLookAndFeel().provideErrorFeedback(spinner);
        }
      }
    }

    private int getSelectedCalendarField(DateEditor dateEditor) {
      JFormattedTextField tf = dateEditor.getTextField();
      AbstractFormatter formatter = tf.getFormatter();
      if (formatter instanceof InternationalFormatter) {
        InternationalFormatter internationalFormatter = (InternationalFormatter) formatter;
        int start = tf.getSelectionStart();
        // getFields returns every format field at that offset. The loop takes the first DateFormat
        // field that maps to a calendar field.
        Format.Field[] fields = internationalFormatter.getFields(start);
        for (int i = 0; i < fields.length; i++) {
          if (fields[i] instanceof DateFormat.Field) {
            int calendarField;
            // HOUR1 (hours 1–12) carries no calendar field of its own and reports -1, so it is
            // mapped to Calendar.HOUR here.
            if (fields[i] == DateFormat.Field.HOUR1) {
              calendarField = Calendar.HOUR;
            } else {
              calendarField = ((DateFormat.Field) fields[i]).getCalendarField();
            }
            if (calendarField != -1) {
              return calendarField;
            }
          }
        }
      }
      return -1;
    }

    private void selectCalendarField(DateEditor dateEditor) {
      Format format = dateEditor.getFormat();
      if (format != null) {
        Object value = spinner.getValue();
        if (value != null) {
          int calendarField = dateEditor.getModel().getCalendarField();
          // For Calendar.HOUR, ofCalendarField returns HOUR0. It throws IllegalArgumentException
          // for a field it does not know, which is why the catch below is there.
          DateFormat.Field field = DateFormat.Field.ofCalendarField(calendarField);
          if (field != null) {
            try {
              JFormattedTextField tf = dateEditor.getTextField();
              AttributedCharacterIterator iterator = format.formatToCharacterIterator(value);
              if (!selectField(tf, iterator, field)) {
                // A pattern using 1–12 hours marks its text as HOUR1, not HOUR0, so the search is
                // retried with HOUR1.
                if (field == DateFormat.Field.HOUR0) {
                  selectField(tf, iterator, DateFormat.Field.HOUR1);
                }
              }
            } catch (IllegalArgumentException e) {
            }
          }
        }
      }
    }

    /**
     * Walks the formatted characters until one carries the field's attribute, then selects that
     * whole run. Returns true once the field is found, even if the bounds check skips the
     * selection.
     */
    private boolean selectField(JFormattedTextField tf, AttributedCharacterIterator iterator, DateFormat.Field field) {
      int max = tf.getDocument().getLength();
      char current = iterator.first();
      while (current != CharacterIterator.DONE) {
        if (iterator.getAttribute(field) != null) {
          int start = iterator.getRunStart(field);
          int end = iterator.getRunLimit(field);
          // The run comes from a freshly formatted string, so it is checked against the text
          // field's current length before selecting.
          if (start != -1 && end != -1 && start <= max && end <= max) {
            tf.select(start, end);
          }
          return true;
        }
        current = iterator.next();
      }
      return false;
    }

    private void setFocusOnSpinner() {
      if (spinner.isRequestFocusEnabled()) {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // Does nothing when focus is already inside the spinner, so a press on an arrow keeps the
        // caret and selection in the editor.
        if (focusOwner == null || !SwingUtilities.isDescendingFrom(focusOwner, spinner)) {
          Container root = spinner.isFocusCycleRoot() ? spinner : spinner.getFocusCycleRootAncestor();
          if (root != null) {
            FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
            // Asks the focus cycle's traversal policy for the component after the spinner, and
            // focuses it only if it lies inside the spinner, such as the editor's text field.
            Component toFocus = policy.getComponentAfter(root, spinner);
            if (toFocus != null && SwingUtilities.isDescendingFrom(toFocus, spinner)) {
              // If the editor/spinner is focusable then focus the editor or spinner.
              toFocus.requestFocus();
            }
          }
        }
      }
    }
  }
}

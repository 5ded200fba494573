/*
 * A preferences panel for picking the date order, the date separator and the time separator from
 * three fixed combo boxes. It is preloaded from DateTranslator's current settings. Each option is
 * a ChoiceOption that pairs a localized label with the char code DateTranslator uses.
 * applySettings writes all three codes back at once and repaints every window so displayed dates
 * redraw. A sample line shows the date and time as formatted when the panel was built.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.WindowUtil;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class DateFormattingPreferences extends JPanel {
   public final static String DATE_FORMAT_KEY = "DATE_FORMAT_KEY";
   public final static String DATE_FORMAT_SEPARATOR_KEY = "DATE_FORMAT_SEPARATOR_KEY";
   public final static String TIME_FORMAT_SEPARATOR_KEY = "TIME_FORMAT_SEPARATOR_KEY";

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DateFormattingPreferences.class);

   private JComboBox dateFormatChoice;
   private JComboBox timeSeparatorChoice;
   private JComboBox dateSeparatorChoice;

   public DateFormattingPreferences() {
      jbInit();
   }

   private void jbInit() {
      // Non-editable, so only the listed codes can be chosen. Each combo starts with its first
      // option selected until loadSettings' deferred selection runs.
      dateFormatChoice = new JComboBox(buildDateFormats());
      dateFormatChoice.setEditable(false);
      dateSeparatorChoice = new JComboBox(buildDateSeparators());
      dateSeparatorChoice.setEditable(false);
      timeSeparatorChoice = new JComboBox(buildTimeSeparators());
      timeSeparatorChoice.setEditable(false);

      setLayout(new GridBagLayout());
      JLabel l;
      l = new JLabel(rbh.getText("select_date_time_appearance"));
      add(l, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      l = new DataLabel(rbh.getText("current_data_time_format"));
      add(l, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      // The sample is formatted once here and is not refreshed by applySettings.
      Date now = new Date();
      l = new DataLabel(DateTranslator.formatDate(now) + " " + DateTranslator.formatTime(now));
      add(l, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      l = new DataLabel(rbh.getText("select_date_format"));
      add(l, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(dateFormatChoice, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      l = new DataLabel(rbh.getText("select_date_separator"));
      add(l, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(dateSeparatorChoice, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      l = new DataLabel(rbh.getText("select_time_separator"));
      add(l, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(timeSeparatorChoice, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      // A weighted filler in the last row takes up spare space, keeping the controls at the top
      // left.
      add(new JLabel(), new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      loadSettings();
   }

   public void loadSettings() {
      selectItem(dateFormatChoice, DateTranslator.getDateFormat());
      selectItem(dateSeparatorChoice, DateTranslator.getDateSeparator());
      selectItem(timeSeparatorChoice, DateTranslator.getTimeSeparator());
   }

   /**
    * Finds the option whose char code equals the value; the char is widened to int for the
    * comparison. If nothing matches, the combo keeps its current selection.
    */
   private void selectItem(final JComboBox cbx, int value) {
      ListModel model = cbx.getModel();
      for (int i = 0; i < model.getSize(); i++) {
         ChoiceOption co = (ChoiceOption) model.getElementAt(i);
         if (co.getValue() == value) {
            final int index = i;
            // The selection is deferred to the event queue, so the combo may briefly show its old
            // item after loadSettings returns.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  cbx.setSelectedIndex(index);
               }
            });
            // Stops at the first match.
            break;
         }
      }
   }

   public void applySettings() {
      ChoiceOption dateFormat = (ChoiceOption) dateFormatChoice.getSelectedItem();
      ChoiceOption dateSeparator = (ChoiceOption) dateSeparatorChoice.getSelectedItem();
      ChoiceOption timeSeparator = (ChoiceOption) timeSeparatorChoice.getSelectedItem();
      // All three codes are set together in a single DateTranslator call.
      DateTranslator.setFormatting(dateFormat.getValue(), dateSeparator.getValue(), timeSeparator.getValue());
      // Repaints every window so components that format dates pick up the new settings.
      Window[] array = WindowUtil.getAll();
      for (int i = 0; i < array.length; i++) {
         array[i].repaint();
      }
   }

   private ChoiceOption[] buildDateFormats() {
      ChoiceOption[] array = new ChoiceOption[3];
      // The date order is given as small char codes 0 to 2, matched by position with these labels.
      array[0] = new ChoiceOption(rbh.getText("month_day_year"), (char) 0);
      array[1] = new ChoiceOption(rbh.getText("day_month_year"), (char) 1);
      array[2] = new ChoiceOption(rbh.getText("year_month_day"), (char) 2);

      return array;
   }

   private ChoiceOption[] buildDateSeparators() {
      ChoiceOption[] array = new ChoiceOption[5];
      array[0] = new ChoiceOption(rbh.getText("slash"), '/');
      array[1] = new ChoiceOption(rbh.getText("dash"), '-');
      array[2] = new ChoiceOption(rbh.getText("dot"), '.');
      array[3] = new ChoiceOption(rbh.getText("comma"), ',');
      array[4] = new ChoiceOption(rbh.getText("space"), ' ');

      return array;
   }

   private ChoiceOption[] buildTimeSeparators() {
      ChoiceOption[] array = new ChoiceOption[4];
      array[0] = new ChoiceOption(rbh.getText("colon"), ':');
      array[1] = new ChoiceOption(rbh.getText("dot2"), '.');
      array[2] = new ChoiceOption(rbh.getText("comma2"), ',');
      array[3] = new ChoiceOption(rbh.getText("space2"), ' ');

      return array;
   }

   /**
    * The combo shows toString, while getValue supplies the code used by selectItem and
    * applySettings.
    */
   static class ChoiceOption {
      private String display;
      private char value;

      ChoiceOption(String display, char value) {
         this.display = display;
         this.value = value;
      }

      public String toString() {
         // The trailing spaces pad the displayed text.
         return display + "  ";
      }

      public char getValue() {
         return value;
      }
   }
}

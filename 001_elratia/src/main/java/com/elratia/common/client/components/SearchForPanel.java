/*
 * A one-row search bar made of an editable combo box of recent search strings, a search button and
 * a find-next button driven by the two HSAction objects passed in, and a match-case check box that
 * starts selected. The history is the static searchTextStorage, which every panel shares;
 * loadSearchComboBox copies it into this panel's model at construction and after each new entry.
 * Text enters the history when the combo box fires an action or loses focus. Pressing Enter clicks
 * find-next when the text equals the value last given to setLastSearchText, and search otherwise.
 */
package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SearchForPanel extends JPanel {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SearchForPanel.class.getName());
   /**
    * Shared by every instance and only added to or trimmed in this class; the newest entry sits at
    * index 0, and addSearchItem caps the size at MaximumSearchItems.
    */
   public static Vector<String> searchTextStorage = new Vector<String>();
   private GridBagLayout searchGridBagLayout = new GridBagLayout();
   private JButton searchButton;
   public JButton findNextF3Button;
   private DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
   public JComboBox searchComboBox = new JComboBox(this.cbModel);
   public JCheckBox matchcaseCheckBox =
      new JCheckBox(rbh.getText("match_case"));
   private JLabel searchLabel = new JLabel(rbh.getText("search_for"));
   private HSAction searchAction;
   private HSAction searchNextAction;
   private int MaximumSearchItems = 10;
   /**
    * Set only through setLastSearchText and null until then, so before that call Enter always
    * clicks the search button.
    */
   private String lastSearchText = null;

   public SearchForPanel(HSAction searchAction, HSAction searchNextAction){
      this.searchAction=searchAction;
      this.searchNextAction=searchNextAction;
      this.jbInit();
   }

   private void jbInit() {
      this.setLayout(this.searchGridBagLayout);

      searchButton = setupSearchButton(searchAction);
      findNextF3Button = setupSearchNextF3(searchNextAction);

      searchComboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        searchComboBox_actionPerformed();
                    }
                });
      searchComboBox.setEditable(true);
      searchComboBox.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        searchComboBox_focusLost();
                    }
                });

      matchcaseCheckBox.setSelected(true);

      // The combo box is filled from the shared history, so a new panel already lists searches
      // made in other panels.
      loadSearchComboBox();
      // Grid columns run left to right: label (0), combo box (1), search (2), find next (3), match
      // case (4); only the check box has weightx 1.0, so it takes all spare width and the rest
      // stay packed to the left.
      this.add(this.searchButton,
               new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));

      this.add(this.searchComboBox,
               new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));

      this.add(this.findNextF3Button,
               new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));

      this.add(this.matchcaseCheckBox,
               new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));

      this.add(searchLabel,
               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));

      // Key events arrive at the editor component, not at the combo box itself; consuming Enter
      // stops later key handlers from processing the same press.
      this.searchComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
               e.consume();
               // If they hit Enter apply it to the last perform search that took place
               String editItem = (String)SearchForPanel.this.searchComboBox.getEditor().getItem();
               if (editItem != null && editItem.trim().length() > 0) {
                  // Repeating the last searched text continues from the previous hit instead of
                  // starting a new search; blank text does nothing.
                  if (lastSearchText != null && lastSearchText.equals(editItem)) {
                     findNextF3Button.doClick();
                  } else {
                     searchButton.doClick();
                 }
              }
            }
         }
      });
   }

   /**
    * Returns true when some stored entry starts with newItem (case-sensitive, compared over
    * newItem's length) and then stores nothing. For example, with "invoice" stored, "inv" matches
    * and is not added, while "invoices" is longer, fails to match, and is inserted at index 0. An
    * empty string matches once the history holds any entry, and null returns false with no change.
    */
   public boolean addSearchItem(String newItem) {
      boolean match = false;

      if ((newItem != null))
      {
         String oldItem = "";
         for (int i = 0; i < searchTextStorage.size(); i++)
         {
            oldItem = searchTextStorage.get(i);
            match = newItem.regionMatches(0, oldItem, 0, newItem.length());
            if (match) //combo box will show previous match up
               break;
         }

         if (!match)
         { //if no match is found and storage is full, the last item is removed
            // At 10 entries, the last (oldest) one is removed before the insert, so the size never
            // exceeds the cap.
            if (searchTextStorage.size() >= this.MaximumSearchItems)
               searchTextStorage.remove(searchTextStorage.size() - 1);

            searchTextStorage.add(0, newItem);
         }
      }

      return match;
   }

   private void loadSearchComboBox() {
      cbModel.removeAllElements();
      for (int i = 0; i < searchTextStorage.size(); i++) {
          cbModel.addElement(searchTextStorage.get(i));
      }
   }

   /**
    * Both button builders clear the text and mnemonic after setAction, so only the action's small
    * icon shows, with the long description as the tooltip.
    */
   private JButton setupSearchButton(HSAction searchAction) {
      // crate the button from the search action
      JButton button = new JButton();
      button.setAction(searchAction);
      button.setText("");
      button.setMnemonic(KeyEvent.VK_UNDEFINED);
      button.setToolTipText(searchAction.getLongDescription());

      // resize the button to be the size of the text field
      Dimension d = new Dimension((int)new HSJTextField().getPreferredSize().getHeight(), (int)new HSJTextField().getPreferredSize().getHeight());
      button.setPreferredSize(d);
      button.setMinimumSize(d);

      // set the icon on the button
      ImageIcon icon = searchAction.getSmallIcon();
      if (icon != null) {
         button.setIcon(icon);
      }

      return button;
   }

   private JButton setupSearchNextF3(HSAction searchNextAction) {
      // crate the button from the search next action
      JButton button = new JButton();
      button.setAction(searchNextAction);
      button.setText("");
      button.setMnemonic(KeyEvent.VK_UNDEFINED);
      button.setToolTipText(searchNextAction.getLongDescription());

      // resize the button to be the size of the field
      Dimension d = new Dimension((int)new HSJTextField().getPreferredSize().getHeight(), (int)new HSJTextField().getPreferredSize().getHeight());
      button.setPreferredSize(d);
      button.setMinimumSize(d);

      // set the icon on the button
      ImageIcon icon = searchNextAction.getSmallIcon();
      if (icon != null) {
         button.setIcon(icon);
      }

      return button;
   }

   // disable/enable the panel
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      searchComboBox.setEnabled(enabled);
      searchButton.setEnabled(enabled);
      findNextF3Button.setEnabled(enabled);
      matchcaseCheckBox.setEnabled(enabled);
      searchLabel.setEnabled(enabled);
   }

   private void searchComboBox_actionPerformed() {
      String newItem = (String)this.searchComboBox.getSelectedItem();
      boolean match = addSearchItem(newItem);
      // A new entry is now at index 0, so the model is reloaded and that entry selected.
      // Reselecting can fire this handler again, but the text is then already stored, so
      // addSearchItem matches and the cycle stops.
      if (!match) {
         loadSearchComboBox();
         searchComboBox.setSelectedIndex(0);
      }
   }

    public void setHideSearchLabel(boolean hideSearchLabel) {
        this.searchLabel.setVisible(!hideSearchLabel);
    }
   
   /**
    * Text that was typed but never submitted still enters the history when the user leaves the
    * field.
    */
   private void searchComboBox_focusLost() {
      String editItem = (String)searchComboBox.getEditor().getItem();
      boolean match = addSearchItem(editItem);
      if (!match) {
         loadSearchComboBox();
         searchComboBox.setSelectedIndex(0);
      }
   }

   public JButton getFindNextButton() {
       return findNextF3Button;
   }

   public void setLastSearchText(String searchText) {
      lastSearchText = searchText;
   }
}

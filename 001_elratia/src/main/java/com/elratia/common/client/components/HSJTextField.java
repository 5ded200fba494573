package com.elratia.common.client.components;

import com.incors.plaf.alloy.themes.SystemFontTheme;

import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

/**
 * Special text field which replaces the default behavior of the
 * text field's caret with a text-selecting caret and uses the
 * menu text font of the system font theme.
 */
public class HSJTextField extends JTextField
{

   /**
    * Every constructor ends in alterComponent; HSJTable also builds one of these only to measure
    * its preferred height.
    */
   public HSJTextField()
   {
      super();
      alterComponent();
   }

   public HSJTextField(String text)
   {
      super(text);
      alterComponent();
   }

   public HSJTextField(int columns)
   {
      super(columns);
      alterComponent();
   }

   public HSJTextField(String text, int columns)
   {
      super(text, columns);
      alterComponent();
   }

   public HSJTextField(Document doc, String text, int columns)

   {
      super(doc, text, columns);
      alterComponent();
   }

   private void alterComponent()
   {
      DefaultCaret caret = new TextSelectingCaret();
      // The replacement caret keeps the blink rate of the caret it replaces.
      caret.setBlinkRate(getCaret().getBlinkRate());
      setCaret(caret);
      setFont(new SystemFontTheme().getMenuTextFont());
   }

}

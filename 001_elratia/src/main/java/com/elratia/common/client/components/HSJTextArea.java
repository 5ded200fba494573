package com.elratia.common.client.components;

import com.incors.plaf.alloy.themes.SystemFontTheme;

import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

/**
 * Special JTextArea.  Difference between a regular JTextArea:
 * 1.  Uses TextSelectingCaret as it's caret
 * 2.  Uses the menu text font of the system font theme.
 */
public class HSJTextArea extends JTextArea
{
   /**
    * Every constructor ends in alterComponent, so all instances get the selecting caret and the
    * theme's menu font.
    */
   public HSJTextArea()
   {
      super();
      alterComponent();

   }

   public HSJTextArea(String text)
   {
      super(text);
      alterComponent();
   }

   public HSJTextArea(int rows, int columns)
   {
      super(rows, columns);
      alterComponent();
   }

   public HSJTextArea(String text, int rows, int columns)
   {
      super(text, rows, columns);
      alterComponent();
   }

   public HSJTextArea(Document doc, String text, int rows, int columns)
   {
      super(doc, text, rows, columns);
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

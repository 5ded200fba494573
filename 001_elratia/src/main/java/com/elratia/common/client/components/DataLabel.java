/*
 * A JLabel subclass whose constructors pass straight through to JLabel; it gives data labels their
 * own type and adds no behavior.
 */
package com.elratia.common.client.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class DataLabel extends JLabel {
   public DataLabel() {
      super();
   }

   public DataLabel(String text) {
      super(text);
   }

   public DataLabel(String text, int horAlign) {
      super(text, horAlign);
   }

   public DataLabel(Icon icon) {
      super(icon);
   }

   public DataLabel(Icon icon, int horAlign) {
      super(icon, horAlign);
   }

   public DataLabel(String text, Icon icon, int horAlign) {
      super(text, icon, horAlign);
   }
}

package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;

/**
 * Renderer of DATE parameters. Dates are entered and kept as the strings the command takes; like
 * other CHAR, TIME and DATE entries, apostrophes are formatting characters.
 */
public class DateParameterRenderer extends StringParameterRenderer {

   /**
    * The renderer number is passed on unchanged; all behaviour comes from StringParameterRenderer.
    */
   public DateParameterRenderer(GenericParameter param, int rendererNumber) {
      super(param, rendererNumber);
   }

   /**
    * overrideSingle is passed to the superclass as given.
    */
   public DateParameterRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
      super(param, rendererNumber, overrideSingle);
   }
}

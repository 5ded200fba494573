package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;

/**
 * The Class TimeParameterRenderer.
 */
public class TimeParameterRenderer extends StringParameterRenderer {

   /**
    * Instantiates a new time parameter renderer.
    * 
    * @param param
    *           the param
    * @param rendererNumber
    *           the renderer number
    */
   public TimeParameterRenderer(GenericParameter param, int rendererNumber) {
      // Time values are entered and stored as plain strings; this class adds no parsing or
      // validation of its own.
      super(param, rendererNumber);
   }

   /**
    * Instantiates a new time parameter renderer.
    * 
    * @param param
    *           the param
    * @param rendererNumber
    *           the renderer number
    * @param overrideSingle
    *           the override single
    */
   public TimeParameterRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
      // This passes everything to StringParameterRenderer, including overrideSingle.
      super(param, rendererNumber, overrideSingle);
   }
}

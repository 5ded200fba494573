package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;

/**
 * The Class StringParameterRenderer.
 */
class StringParameterRenderer extends ParameterRenderer {

   /**
    * Instantiates a new string parameter renderer.
    * 
    * @param param
    *           the param
    * @param rendererNumber
    *           the renderer number
    */
   public StringParameterRenderer(GenericParameter param, int rendererNumber) {
      // This adds no behavior of its own; it exists as a distinct type so that renderers can be
      // chosen by class, and TimeParameterRenderer extends it.
      super(param, rendererNumber);
   }

   /**
    * Instantiates a new string parameter renderer.
    * 
    * @param param
    *           the param
    * @param rendererNumber
    *           the renderer number
    * @param overrideSingle
    *           the override single
    */
   public StringParameterRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
      // overrideSingle is passed up unchanged. Where it is checked, as in
      // QualifiedParameterRenderer, it stops the "more values" control from being added.
      super(param, rendererNumber, overrideSingle);
   }
}

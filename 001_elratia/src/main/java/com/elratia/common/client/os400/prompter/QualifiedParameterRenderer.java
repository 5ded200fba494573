package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The Class QualifiedParameterRenderer.
 */
class QualifiedParameterRenderer extends ElementParameterRenderer {

   /** The renderers. */
   protected ParameterRenderer[] renderers;
   /** The resource bundle handler. */
   private static final ResourceBundleHandler rbh = ResourceBundleHandler
         .getHandler(QualifiedParameterRenderer.class);

   /**
    * Instantiates a new qualified parameter renderer.
    * 
    * @param param
    *           the param
    * @param rendererNumber
    *           the renderer number
    */
   public QualifiedParameterRenderer(GenericParameter param, int rendererNumber) {
      // This only passes the arguments up to ElementParameterRenderer. The layout is built by the
      // buildComponents override below.
      super(param, rendererNumber);
   }

   /**
    * Instantiates a new qualified parameter renderer.
    * 
    * @param param
    *           the param
    * @param rendererNumber
    *           the renderer number
    * @param overrideSingle
    *           the override single
    */
   public QualifiedParameterRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
      super(param, rendererNumber, overrideSingle);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.elratia.common.client.os400.prompter.ParameterRenderer#buildComponents(int)
    */
   @Override
   protected void buildComponents(int rendererNumber) {

      // If this is not one of the "override single" renderers, and the maximum
      // number of occurrences is more than one, we are allowed to have more
      // than one of this parameter
      setLayout(new GridBagLayout());

      innerPanel = new ElementParameterRenderer.InnerPanel(rendererNumber);
      // The inner panel spans the full width and fills horizontally, so the element fields stretch
      // with the dialog. The "more values" button goes on the row below it.
      add(innerPanel, new GridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      // The button and popup are only built when the renderer is not an override-single copy and
      // the parameter may occur more than once. Otherwise popupPanel stays unset here, so
      // showPopup can only be reached once this branch has run.
      if (!overrideSingle) {
         if (parameter.getMaxOccurrence() > 1) {
            // The key is given short, as "more_values"; the handler is expected to turn it into
            // QualifiedParameterRenderer_text_more_values in PrompterResources.
            JButton moreValues = new JButton(rbh.getText("more_values"));

            moreValues.addActionListener(new ActionListener() {

               @Override
               public void actionPerformed(ActionEvent ev) {
                  showPopup();
               }
            });

            add(moreValues, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            popupPanel = new MultiParameterPanel(parameter);
         }
      }
   }
}

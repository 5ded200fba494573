package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Renders an element or qualified parameter as a label over one inner panel with one sub-renderer
 * per nested template, plus a "More Values..." popup when several occurrences are allowed.
 */
class ElementParameterRenderer extends ParameterRenderer
{
    // inner panel that will store the parameter values
    protected InnerPanel innerPanel;

    // popup panel and button (for multiple values)
    // these are in the superclass

    /**
     * Constructs a new ElementParameterRenderer with the specified GenericParameter and
     * data-entry field index.
     * @param param The GenericParameter to render.
     * @param valueNumber The data-entry field number, or -1 to append a new one.
     */
    public ElementParameterRenderer(GenericParameter param, int valueNumber)
    {
        super(param, valueNumber);
    }

    public ElementParameterRenderer(GenericParameter param, int valueNumber, boolean override)
    {
        super(param, valueNumber, override);
    }


    //=============================================================================
    //
    //    METHODS TO IMPLEMENT PARAMETER INTERFACE
    //
    //=============================================================================

    public void addParameterListener(ParameterListener l)
    {
        super.addParameterListener(l);
        // The inner panel may not exist yet if listeners are added before buildComponents runs, so
        // it only receives listeners registered after it was built.
        if(innerPanel != null)
            innerPanel.addParameterListener(l);
    }

    public void removeParameterListener(ParameterListener l)
    {
        super.removeParameterListener(l);
        if(innerPanel != null)
            innerPanel.removeParameterListener(l);
    }


    //=============================================================================
    //
    //     IMPLEMENTATIONS TO ABSTRACT METHODS IN SUPERCLASS
    //
    //=============================================================================


    /**
     * Builds all components for this renderer and does layout.
     */
    protected void buildComponents(int valueNumber)
    {
        // make layout
        setLayout(new GridBagLayout());

        // add the field label
        paramText = parameter.getPrompt();
        // The colon is appended only to a non-empty prompt, so a missing prompt gives an empty
        // label rather than a lone ":".
        if(paramText != null && paramText.length() != 0)
            paramText += ":";

        paramLabel = new JLabel(paramText);
        add(paramLabel, new GridBagConstraints(
            0, 0, 1, 1, 0.33, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0)
        );

        // build and add the inner parameter panels first
        innerPanel = new ElementParameterRenderer.InnerPanel(valueNumber);
        // Gridwidth 0 makes the inner panel the last cell in its row, so it spans the full width
        // below the label.
        add(innerPanel, new GridBagConstraints(
            0, 1, 0, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0)
        );

        // build the panel for multiple values
        if(!overrideSingle && parameter.getMaxOccurrence() > 1)
        {
            // add the "more values..." button first
            JButton moveValues = new JButton("More Values...");
            moveValues.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    showPopup();
                }
            });
            add(moveValues, new GridBagConstraints(
                0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0)
            );

            // this needs to be done AFTER the inner panel is built!
            popupPanel = new MultiParameterPanel(parameter);
        }
    }


    public Component getFirstComponent()
    {
        // Assumes buildComponents already ran; innerPanel is null before that.
        return innerPanel.getFirstComponent();
    }


    /**
     * Applies the values set up in the renderer to the GenericParameter object.
     */
    protected void applyValue()
    {
        // A disabled renderer leaves the parameter untouched, so values hidden by prompt control
        // are not written back.
        if(!isEnabled())
            return;

        if(innerPanel != null)
            innerPanel.applyValue();

        if(popupPanel != null)
            popupPanel.applyValue();
    }


    public void setEnabled(boolean tf)
    {
        super.setEnabled(tf);
        // No null check here, unlike setBackground, so this must not be reached before
        // buildComponents has set innerPanel.
        innerPanel.setEnabled(tf);
    }


    public void setBackground(Color c)
    {
        super.setBackground(c);

        // iterate over all of the data-entry field renderers
        // and call setBackground() on them
        if(innerPanel != null)
            innerPanel.setBackground(c);
    }


    protected void testSingleValue()
    {
        // delegate to the inner panel
        innerPanel.testSingleValue();
    }


    /**
     * Holds one renderer for each nested template, bound to a single occurrence's slice of the
     * parameter's flat nested-value array.
     */
    class InnerPanel
        extends JPanel
    {
        private ParameterRenderer[] renderers;


        /**
         * Constructor accepts the entry number of the renderer
         * to resolve. (-1 appends a new set of nested values.)
         *
         * @param valueNumber The entry number of the renderer to resolve.
         */
        InnerPanel(int valueNumber)
        {
            GenericParameter[] templateArray = parameter.getNestedParameterTemplates();
            GenericParameter[] nestedArray = parameter.getNestedParameters();
            // Nested values are stored flat, one block per occurrence; with 3 templates,
            // occurrence 2 starts at index 6.
            int start = valueNumber * templateArray.length;

            // -1 starts after the existing nested values
            if(valueNumber == -1)
            {
                start = nestedArray.length;
            }

            // lastThing is the index + 1 of the last thing we are going to
            // draw the nested values from the nestedArray
            int lastThing = start + templateArray.length;

            // clone the templateArray to the nestedArray so
            // that we can draw what we need
            int numberOfNestedValues = nestedArray.length;
            // Appends whole template blocks until the array reaches lastThing, so a requested
            // occurrence beyond the current values is filled with fresh clones. With 3 templates,
            // 3 existing values and valueNumber 2 (start 6, lastThing 9), two blocks are added and
            // the array grows to 9.
            while(numberOfNestedValues < lastThing)
            {
                for(int i=0; i<templateArray.length; i++)
                {
                    // Each slot gets a clone so occurrences never share one template object.
                    parameter.addNestedParameter((GenericParameter)templateArray[i].clone());
                    numberOfNestedValues++;
                }
            }


            // now, redo the nested array to account for the above changes
            nestedArray = parameter.getNestedParameters();

            // build the renderers
            renderers = new ParameterRenderer[templateArray.length];
            setLayout(new GridBagLayout());
            for(int i=0; i<renderers.length; i++)
            {
                // Renderers are built with valueNumber 0 and no override because each nested
                // parameter holds only its own single value.
                renderers[i] = ParameterRendererMap.getRenderer(nestedArray[(i + start)], 0, false);

                /////////////////////////////////////////////////////////////
                //
                // send in how many levels the thing needs to be indented
                //
                /////////////////////////////////////////////////////////////

                int indentLevel = 0;

                // check parents parent
                GenericParameter parent = parameter.getParent();
                // Indent grows one step for each enclosing element level, up to the parent of this
                // parameter.
                if(parent != null && parent.isElem())
                    indentLevel++;

                if(parameter.isElem())
                    indentLevel++;
                // The first part of a qualified name stays flush; later qualifiers are indented
                // under it.
                if(parameter.isQual() && i > 0) // don't indent first delimeter
                    indentLevel++;

                renderers[i].setIndent(indentLevel);

                add(renderers[i], new GridBagConstraints(0, i, 1, 1, 1.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
        }

        protected void applyValue()
        {
            if(!isEnabled())
                return;

            for(int i=0; i<renderers.length; i++)
                renderers[i].applyValue();
        }


        public Component getFirstComponent()
        {
            // Throws if there are no templates, since renderers would then be empty.
            return renderers[0].getFirstComponent();
        }


        public void setEnabled(boolean tf)
        {
            super.setEnabled(tf);
            for(int i=0; i<renderers.length; i++)
                renderers[i].setEnabled(tf);
        }

        public void setBackground(Color c)
        {
            // The JPanel constructor calls setBackground before renderers is assigned, which is
            // why null is checked below.
            super.setBackground(c);

            // this is getting called in the superclass
            if(renderers == null)
                return;

            for(int i=0; i<renderers.length; i++)
                renderers[i].setBackground(c);
        }

        public void addParameterListener(ParameterListener l)
        {
            for(int i=0; i<renderers.length; i++)
                renderers[i].addParameterListener(l);
        }

        public void removeParameterListener(ParameterListener l)
        {
            for(int i=0; i<renderers.length; i++)
                renderers[i].removeParameterListener(l);
        }


        protected void testSingleValue()
        {
            // determine if the "single value" is selected
            // just by asking the first renderer if it is the current selection
            // then, toggle the rest of the renderers in panel to either active or not
            boolean isSingleValueSelected = renderers[0].isSingleValueSelected();
            // Starts at 1 because the first renderer holds the single-value choice and stays
            // enabled; the rest are enabled only when that choice is off and the panel itself is
            // enabled.
            for(int i=1; i<renderers.length; i++)
            {
                // enable or disable the renderers based on whether or not the first
                // renderer isSingleValueSelected() and whether or not this
                // panel isEnabled()
                renderers[i].setEnabled(!isSingleValueSelected & isEnabled());
            }
        }

    }

}

package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Lists one renderer row per occurrence of a multi-value parameter; the occurrence shown in the
 * main renderer counts against the maximum too.
 */
class MultiParameterPanel
    extends JPanel
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MultiParameterPanel.class);

    protected GenericParameter param = null;
    protected Vector<ParameterRenderer> rendererList = null;
    protected Vector<ParameterListener> listenerList = null;

    // local instance for making renderers
    protected GridBagConstraints constraints = null;

    /**
     * Constructs a new panel holding the data-entry fields for multiple values.
     *
     * @param param The GenericParameter whose values are rendered in this panel.
     */
    public MultiParameterPanel(GenericParameter param)
    {
        if(param == null)
            throw new NullPointerException("The parameter passed in is null.");

        this.param = param;
        rendererList = new Vector<ParameterRenderer>();
        listenerList = new Vector<ParameterListener>();
        buildStuff();
    }

    protected void addAnotherInnerPanel(int valueNumber)
    {
        // only add a new one if there is not a max exceeded
        if(canAddAnotherParameter())
        {
            // create a renderer for the given value number
            ParameterRenderer renderer = ParameterRendererMap.getRenderer(param, valueNumber, true);
            // New rows receive every listener registered so far, so late rows still report
            // changes.
            rendererList.add(renderer);

            // add all registered listeners to the new renderer
            Iterator iterator = listenerList.iterator();
            while(iterator.hasNext())
            {
                renderer.addParameterListener((ParameterListener) iterator.next());
            }

            // darken every other row
            if(rendererList.size() % 2 == 0)
                darkenBackground(renderer, this.getBackground());

            add(renderer, constraints);
        }
        else
        {
            // Callers must check canAddAnotherParameter first; going over the maximum throws.
            throw new IllegalArgumentException(rbh.getMsg("max_params_exceeded",
                    "" + param.getMaxOccurrence()));
        }
    }

    protected void buildStuff()
    {
        setLayout(new GridBagLayout());

        // anytime default constraints are used, reuse this instance
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(1, 5, 1, 5);

        int end = 0;

        // other stuff
        if(param.isQual() || param.isElem())
            end = param.getNestedParameters().length;
        else
            end = param.getParameterValues().length;

        // expose more data-entry fields than there are existing values
        end += 2;

        // expose at least two data-entry fields
        if(end < 3)
            end = 3;

        // always make this min(end, max)
        if(end > param.getMaxOccurrence())
            end = param.getMaxOccurrence();

        // keep in mind, addAnotherInnerPanel() always creates a new data-entry field renderer
        // the following loop will count the data-entry field number from 1 to end - 1
        for(int i=1; i<end; i++)
        {
            // this will update the layout for us
            addAnotherInnerPanel(i);
        }

    }


    protected GenericParameter getParameter()
    {
        return param;
    }


    static void darkenBackground(JComponent component, Color color)
    {
        // Each channel is darkened by 20, or lightened by 20 if that would go below zero. For
        // example, (10,100,200) becomes (30,80,180).
        int red = color.getRed() - 20;
        int green = color.getGreen() - 20;
        int blue = color.getBlue() - 20;

        // lighten instead if darkening goes out of range
        if(red < 0)
            red = color.getRed() + 20;
        if(green < 0)
            green = color.getGreen() + 20;
        if(blue < 0)
            blue = color.getBlue() + 20;

        Color newColor = new Color(red, green, blue);
        component.setBackground(newColor);
    }

    protected void applyValue()
    {
        ParameterRenderer renderer = null;
        Iterator iterator = rendererList.iterator();
        while(iterator.hasNext())
        {
            renderer = (ParameterRenderer) iterator.next();
            renderer.applyValue();
        }
    }


    public void addParameterListener(ParameterListener l)
    {
        // add the listener to each renderer in this panel
        Iterator iterator = rendererList.iterator();
        while(iterator.hasNext())
        {
            ((ParameterRenderer) iterator.next()).addParameterListener(l);
        }

        // Stored without duplicates so rows added later get each listener once.
        if(!listenerList.contains(l))
            listenerList.add(l);
    }

    public void removeParameterListener(ParameterListener l)
    {
        // remove the listener from each renderer in the panel
        Iterator iterator = rendererList.iterator();
        while(iterator.hasNext())
        {
            ((ParameterRenderer) iterator.next()).removeParameterListener(l);
        }

        listenerList.removeElement(l);
    }


    // Used by the Add_Another button
    public boolean canAddAnotherParameter()
    {
        int maxOccurrence = param.getMaxOccurrence();
        // The +1 counts the occurrence in the main renderer; with a maximum of 3, adding stops
        // once 2 rows exist.
        int currentCount = rendererList.size() + 1;

        // everything is zero based, this causes the condition to go one past the max
        if(currentCount >= maxOccurrence)
            return false;

        // we are below the limit, so return true
        return true;
    }

}

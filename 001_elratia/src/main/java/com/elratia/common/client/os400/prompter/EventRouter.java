package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.as400.prompter.busobj.ParameterEntry;
import com.elratia.common.as400.prompter.busobj.PromptControl;
import com.elratia.common.as400.prompter.busobj.PromptControlEvaluator;
import com.elratia.common.as400.prompter.busobj.PromptedCommand;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listens for parameter changes and enables or disables the top-level renderers whose prompt
 * controls name the changed keyword.
 */
class EventRouter
    implements ParameterListener
{
    private static final Logger logger = LogManager.getLogger(EventRouter.class);

    private PromptedCommand command = null;

    private ArrayList<ParameterRenderer> rendererList = null;

    EventRouter(PromptedCommand command)
    {
        this.command = command;
        rendererList = new ArrayList<ParameterRenderer>();
    }

    void addRenderer(ParameterRenderer r)
    {
        if(r == null)
            return;

        GenericParameter param = r.getParameter();

        // Only top-level ParameterEntry renderers are tracked; nested parameters are skipped, and
        // each renderer is held once.
        if(!(param instanceof ParameterEntry))
            return;

        if(rendererList.contains(r))
            return;

        rendererList.add(r);
    }

    //==================================================================
    //
    //   parameterChanged()
    //
    //==================================================================
    public void parameterChanged(ParameterEvent ev)
    {
        ParameterRenderer sourceRenderer = ev.getRenderer();
        GenericParameter sourceParam = sourceRenderer.getParameter();

        // the source parameter may not be a top-level parameter
        // so we have to find the top-level parameter renderer.
        String sourceKeyword = sourceParam.getKeyword();
        // The event may come from a nested renderer, so the renderer is looked up by keyword among
        // the top-level ones; if none is found the event is dropped.
        sourceRenderer = findSource(sourceKeyword);
        if(sourceRenderer == null)
        {
            logger.debug("EventRouter could not find the top-level parameter renderer for keyword " + sourceKeyword);
            return;
        }
        ParameterEntry sourceEntry = (ParameterEntry) sourceRenderer.getParameter();

        // clear the source's value and set it again from its renderer
        sourceEntry.clearValues();
        sourceRenderer.applyValue();

        // next, based upon the new value, iterate over the list of
        // parameters, and enable/disable based upon whether or not
        // prompt control will render it

        // 1. find targets
        ParameterRenderer[] targetArray = findTargets(sourceKeyword);

        // 2. reset the values in the command
        for(int i=0; i<targetArray.length; i++)
        {
            ParameterRenderer targetRenderer = targetArray[i];
            ParameterEntry targetEntry = (ParameterEntry) targetRenderer.getParameter();

            // determine if the prompt control is true or not
            PromptControl[] controlArray = targetEntry.getPromptControl();
            // Conditions are evaluated against the whole command, which now includes the value
            // just applied.
            boolean isTrue = PromptControlEvaluator.evaluate(command, controlArray);

            // enable/disable the target parameter
            targetRenderer.setEnabled(isTrue);
        }
    }

    /**
     * Attempts to find the top-level source parameter renderer
     * on which this parameter depends.
     */
    private ParameterRenderer findSource(String keyword)
    {
        // iterate over rendererList and return the first
        // renderer whose keyword matches

        Iterator iterator = rendererList.iterator();

        while(iterator.hasNext())
        {
            ParameterRenderer renderer = (ParameterRenderer) iterator.next();
            ParameterEntry entry = (ParameterEntry) renderer.getParameter();
            String otherKeyword = entry.getKeyword();

            // check for top level parameter to match keyword
            if(keyword.equalsIgnoreCase(otherKeyword))
                return renderer;
        }

        return null;
    }


    private ParameterRenderer[] findTargets(String keyword)
    {
        // iterate over rendererList and find candidates
        // for ones that might have this parameter in their PromptControl specification

        // by converting the list to an array, ordering is preserved


        ArrayList<ParameterRenderer> list = new ArrayList<ParameterRenderer>(rendererList);

        // if they have PromptControl, save them,
        // if not, remove them from the list
        for(int i=list.size()-1; i>-1; i--)
        {
            ParameterRenderer r = list.get(i);
            ParameterEntry entry = ((ParameterEntry) r.getParameter());
            PromptControl[] controlArray = entry.getPromptControl();
            boolean keepIt = false;
            for(int j=0; j<controlArray.length; j++)
            {
                PromptControl control = controlArray[j];
                if(keyword.equals(control.getKeyword()))
                {
                    keepIt = true;
                    break;
                }
            }

            // remove from list if keep is false
            if(!keepIt)
                list.remove(i);
        }

        ParameterRenderer[] array = new ParameterRenderer[list.size()];
        list.toArray(array);
        return array;
    }

}

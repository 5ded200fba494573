/*
 * Carries the outcome of a sort from a SortableTable to its listeners. It holds a result code that
 * is limited to UNKNOWN, FAILURE or SUCCESS, and a consumed flag that a listener can set to mark
 * the event as handled.
 */
package com.elratia.common.client.components.table;

import java.util.EventObject;

public class SortableTableEvent extends EventObject {

    public static final int UNKNOWN = -1;
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    private boolean isConsumed=false;

    private int result=UNKNOWN;

    public SortableTableEvent(SortableTable source) {
        super(source);
    }

    public SortableTableEvent(SortableTable source,int result){
    	super(source);
    	// Codes outside FAILURE..SUCCESS fall back to UNKNOWN, so a result of 2 and a result of -5
    	// both read as -1 from getResult.
    	if((result >= FAILURE) && (result <= SUCCESS)){
    		this.result = result;
    	}
    	else
    	{
    		// unknown so setting it back to -1.
    		this.result = UNKNOWN;
    	}
    }

    public void consume(){
    	isConsumed = true;
    }
    public boolean isConsumed(){
    	return isConsumed;
    }
    public int getResult(){
    	return result;
    }
    
    public String toString(){
    	// Gives a name for each result code and then appends the source table.
    	StringBuffer retval = new StringBuffer("SortableTableEvent [");
    	retval.append("result=");
    	switch(result){
    		case (FAILURE):	retval.append("FAILURE");
    						break;
    		case (SUCCESS): retval.append("SUCCESS");
    						break;
    		default:		retval.append("UKNOWN");
    						break;
    	}
    	retval.append(", source=" + source);
		retval.append("]");
    	return retval.toString();
    }
}

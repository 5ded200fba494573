/*
 * Collects errors, warnings and success messages from an operation into three lists. Each list is
 * created lazily by the first add to it. The getters copy the current contents into new arrays and
 * return empty arrays rather than null. The has methods report whether any entries exist.
 */
package com.elratia.common.core.busobj;

import java.util.ArrayList;
import java.util.Arrays;

public class Feedback extends CommonVersionedObject {
	private static final long serialVersionUID = 7058768094216513336L;
	
	/**
	 * Each list stays null until its first add, which is why every reader checks for null first.
	 */
	ArrayList<Throwable> errors;
    ArrayList<String> warnings;
    ArrayList<String> successes;

    public Throwable[] getErrors() {
        if (this.errors != null) {
            Throwable[] array = new Throwable[this.errors.size()];
            // toArray fills a new array, so callers that edit it leave the stored list unchanged.
            array = this.errors.toArray(array);
            return array;
        }
        // With nothing recorded, an empty array comes back, never null.
        return new Throwable[0];
    }

    public String[] getWarnings() {
        if (this.warnings != null) {
            String[] array = new String[this.warnings.size()];
            array = this.warnings.toArray(array);
            return array;
        }
        return new String[0];
    }

    public String[] getSuccesses() {
        if (this.successes != null) {
            String[] array = new String[this.successes.size()];
            array = this.successes.toArray(array);
            return array;
        }
        return new String[0];
    }

    public void addError(Throwable newError) {
        if (this.errors == null)
            this.errors = new ArrayList<Throwable>();
        this.errors.add(newError);
    }

    public void addErrors(Throwable[] newErrors) {
        // A null array is ignored, but null entries inside a non-null array are still added.
        if (newErrors != null) {
            if (this.errors == null)
                this.errors = new ArrayList<Throwable>(Arrays.asList(newErrors));
            else
                this.errors.addAll(Arrays.asList(newErrors));
        }
    }
    
    public void addWarning(String newWarning) {
        if (this.warnings == null)
            this.warnings = new ArrayList<String>();
        this.warnings.add(newWarning);
    }
    
    public void addWarnings(String[] newWarnings) {
        if (newWarnings != null) {
            if (this.warnings == null)
                this.warnings = new ArrayList<String>(Arrays.asList(newWarnings));
            else
                this.warnings.addAll(Arrays.asList(newWarnings));
        }
    }
    
    public void addSuccess(String newSuccess) {
        if (this.successes == null)
            this.successes = new ArrayList<String>();
        this.successes.add(newSuccess);
    }
    
    public void addSuccesses(String[] newSuccesses) {
        if (newSuccesses != null) {
            if (this.successes == null)
                this.successes = new ArrayList<String>(Arrays.asList(newSuccesses));
            else
                this.successes.addAll(Arrays.asList(newSuccesses));
        }
    }
    
    public boolean hasErrors() {
        // Returns false both before the first add and after adding only an empty array.
        return (this.errors != null && this.errors.size() > 0);
    }
    
    public boolean hasWarnings() {
        return (this.warnings != null && this.warnings.size() > 0);
    }

    public boolean hasSuccesses() {
        return (this.successes != null && this.successes.size() > 0);
    }
}

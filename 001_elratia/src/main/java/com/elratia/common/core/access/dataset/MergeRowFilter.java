package com.elratia.common.core.access.dataset;

/**
 * This row filter never tosses anything.
 *
 */
public class MergeRowFilter implements JoinedRowFilter {

    public MergeRowFilter() {
    }

    /**
     * Returning true keeps every joined row, so the join behaves as a plain merge.
     */
    @Override
    public boolean keep(JoinedDataSet jds, Object[] row) {
        return true;
    }
}

package com.elratia.common.core.access.dataset;

import com.elratia.common.core.util.ValidationHelper;

/**
 * This row filter reverses the outcome of the nested row filter.
 *
 */
public class ReverseRowFilter implements JoinedRowFilter {

    private JoinedRowFilter rowFilter;

    /**
     * The nested filter is required; it is called for every row.
     */
    public ReverseRowFilter(JoinedRowFilter rowFilter) {

        ValidationHelper.checkForNull("Row Filter", rowFilter);
        this.rowFilter = rowFilter;
    }

    @Override
    public boolean keep(JoinedDataSet jds, Object[] row) {

        return !rowFilter.keep(jds, row);

    }
}

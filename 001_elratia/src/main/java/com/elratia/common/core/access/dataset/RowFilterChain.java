package com.elratia.common.core.access.dataset;

import com.elratia.common.core.util.ValidationHelper;

/**
 * This row filter chains a primary filter to two optional filters.  If the
 * primary result is true and a keep filter is given, the keep filter decides.
 * If the primary result is false and a toss filter is given, the toss filter
 * decides.  Otherwise the primary result stands.
 *
 */
public class RowFilterChain implements JoinedRowFilter {

    private JoinedRowFilter primaryRowFilter;
    private JoinedRowFilter optionalKeepRowFilter;
    private JoinedRowFilter optionalTossRowFilter;

    /**
     * Only the primary filter is required; either optional filter may be null.
     */
    public RowFilterChain(JoinedRowFilter primaryRowFilter, JoinedRowFilter optionalKeepRowFilter, JoinedRowFilter optionalTossRowFilter) {

        ValidationHelper.checkForNull("Primary filter", primaryRowFilter);
        this.primaryRowFilter = primaryRowFilter;
        this.optionalKeepRowFilter = optionalKeepRowFilter;
        this.optionalTossRowFilter = optionalTossRowFilter;
    }

    @Override
    public boolean keep(JoinedDataSet jds, Object[] row) {

        // The primary filter always runs; then at most one optional filter runs, chosen by its
        // result.
        boolean primaryResult = primaryRowFilter.keep(jds, row);

        if (primaryResult) {
            if (optionalKeepRowFilter != null) {
                return optionalKeepRowFilter.keep(jds, row);
            }
        } else {
            if (optionalTossRowFilter != null) {
                return optionalTossRowFilter.keep(jds, row);
            }
        }

        return primaryResult;
    }
}

package com.elratia.common.core.access.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.DataFilterMatcher;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Filters the rows of a DataSet with a DataFilterMatcher and sorts them with a SortField, as the
 * finders and table models do.
 */
class DataSetFilterSortTest {

	private static Proxy proxy(String name, String description) {
		Proxy p = new Proxy();
		p.setName(name);
		p.setDescription(description);
		return p;
	}

	@Test
	void filterAndSortRows() throws Exception {
		DataSet ds = new ArrayDataSet<Proxy>(new Proxy[] { proxy("B", "x"), proxy("C", "y"), proxy("A", "x") });

		DataFilter filter = new DataFilter();
		filter.addCriteria(new FilterCriteria("description", "x", FilterFieldConstants.OPERATOR_EQUALS));
		DataFilterMatcher matcher = new DataFilterMatcher(filter);
		List<Proxy> kept = new ArrayList<Proxy>();
		for (Object row : ds.get(0, ds.size())) {
			if (matcher.matches(row)) {
				kept.add((Proxy) row);
			}
		}

		Proxy[] rows = kept.toArray(new Proxy[0]);
		Proxy.sort(rows, new GenericSortField(Proxy.SORT_NAME, SortField.SORT_DESCENDING));
		assertEquals(2, rows.length);
		assertEquals("B", rows[0].getName());
		assertEquals("A", rows[1].getName());
	}

	@Test
	void filterOnMissingFieldFails() {
		DataFilter filter = new DataFilter();
		filter.addCriteria(new FilterCriteria("colour", "red", FilterFieldConstants.OPERATOR_EQUALS));
		assertThrows(ActionFailedException.class, () -> new DataFilterMatcher(filter).matches(proxy("A", "x")));
	}
}

/*
 * Holds per-severity counts of status messages for one product proxy and derives two values from
 * them: the highest severity present, as a rank from 0 to 3, and the total count. The counts are
 * set directly with no checks.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

public class StatusSummary extends NetworkProxy {
	private static final long serialVersionUID = 8627014475192845123L;

	private int numberOfInfoStatuses;
	private int numberOfWarningStatuses;
	private int numberOfAttentionStatuses;

	public static final int HIGHEST_SEVERITY_NONE = 0;
	public static final int HIGHEST_SEVERITY_INFO = 1;
	public static final int HIGHEST_SEVERITY_WARN = 2;
	public static final int HIGHEST_SEVERITY_ATTN = 3;

	public StatusSummary() {
	}

	public int getNumberOfInfoStatuses() {
		return numberOfInfoStatuses;
	}

	public void setNumberOfInfoStatuses(int numberOfInfoStatuses) {
		this.numberOfInfoStatuses = numberOfInfoStatuses;
	}

	public int getNumberOfWarningStatuses() {
		return numberOfWarningStatuses;
	}

	public void setNumberOfWarningStatuses(int numberOfWarningStatuses) {
		this.numberOfWarningStatuses = numberOfWarningStatuses;
	}

	public int getNumberOfAttentionStatuses() {
		return numberOfAttentionStatuses;
	}

	public void setNumberOfAttentionStatuses(int numberOfAttentionStatuses) {
		this.numberOfAttentionStatuses = numberOfAttentionStatuses;
	}

	/**
	 * Checks the counts from most to least severe, so one attention status outweighs any number of
	 * warnings. For example, info 5, warning 0 and attention 2 gives HIGHEST_SEVERITY_ATTN (3). A
	 * count of zero or below is treated as absent.
	 */
	public int getHighestSeverity() {

		if (numberOfAttentionStatuses > 0)
			return HIGHEST_SEVERITY_ATTN;
		if (numberOfWarningStatuses > 0)
			return HIGHEST_SEVERITY_WARN;
		if (numberOfInfoStatuses > 0)
			return HIGHEST_SEVERITY_INFO;
		return HIGHEST_SEVERITY_NONE;
	}

	public int getTotalStatusCount() {
		int i = 0;
		i += numberOfAttentionStatuses;
		i += numberOfWarningStatuses;
		i += numberOfInfoStatuses;
		return i;
	}

	/**
	 * The counts are not compared. Two summaries are equal when the superclass says so and their
	 * product IIDs match.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof StatusSummary))
			return false;

		StatusSummary other = (StatusSummary) o;
		boolean rc = super.equals(o);
		rc = rc && Equal.isEqual(this.getProductIIDInt(), other.getProductIIDInt());

		return rc;
	}

}

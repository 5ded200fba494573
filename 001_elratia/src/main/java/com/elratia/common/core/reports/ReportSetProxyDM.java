package com.elratia.common.core.reports;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.dataset.DataSetProducer;

/**
 * Lists the report sets (ReportSetProxy) of a system; registered as "COMMON.ReportSetProxyDM".
 */
public interface ReportSetProxyDM extends IAbstractManager, DataSetProducer<ReportSetProxy> {
}

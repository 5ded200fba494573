package com.elratia.common.core.dm;

import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.Proxy;

/**
 * A user list manager that also produces its users as a data set of proxies.
 */
public interface IUserListManagerDSP extends IUserListManager, DataSetProducer<Proxy> {
}

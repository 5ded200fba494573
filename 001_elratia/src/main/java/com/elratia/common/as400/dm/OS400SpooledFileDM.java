/*
 * Lists, reads, saves and deletes spooled files for a user, and supplies the filters, filter
 * fields and sort fields that a list offers. Methods that reach the system may throw
 * ResourceUnavailableException; the three descriptor getters declare no exceptions.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.as400.ex.JobException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.SortField;

/**
 * Contract of the OS400SpooledFileDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400SpooledFileDM extends IAbstractManager {
	public void delete(UserIdentity identity, OS400SpooledFileProxy os400SpooledFileProxy) throws ResourceUnavailableException;

	public OS400SpooledFile getSpooledFile(UserIdentity identity, OS400SpooledFileProxy os400SpooledFileProxy) throws ResourceUnavailableException;

	/**
	 * Takes one DataFilter and one SortField, such as those returned by getDataFilters and
	 * getSortFields, and may also throw JobException.
	 */
	public DataSet getList(UserIdentity identity, DataFilter dataFilter, SortField sort) throws ResourceUnavailableException, JobException;

	/**
	 * Returns the file's lines as a DataSet and also declares IllegalArgumentException and
	 * NotAuthorizedException.
	 */
	public DataSet getSpooledFileLineData(UserIdentity identity, OS400SpooledFileProxy os400SpooledFileProxy) throws ResourceUnavailableException, IllegalArgumentException, NotAuthorizedException;

	public void save(UserIdentity identity, OS400SpooledFile os400SpooledFile) throws ResourceUnavailableException;

	public DataFilter[] getDataFilters();

	public FilterField[] getFilterFields();

	public SortField[] getSortFields();
}

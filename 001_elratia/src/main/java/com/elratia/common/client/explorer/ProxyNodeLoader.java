package com.elratia.common.client.explorer;

import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads child nodes from a DataSetProducer, found either by manager name and routing identifier or
 * given directly; exactly one of dmName and dsp is set.
 */
public class ProxyNodeLoader implements ExplorerNodeLoader
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyNodeLoader.class);
	private static final Logger logger = LogManager.getLogger(ProxyNodeLoader.class);
	private ExplorerNode example;
	private String dmName;
	private DataSetProducer dsp = null;
	private boolean emptyList;
	private boolean bottomOfTree;

	/**
	 * Constructor
	 *
	 * @param example An ExplorerNode instance to use for each row of data.
	 * @param dmName The data manager name that implements DataSetProducer interface.
	 * @param bottomOfTree True if this loader loads the bottom leaves, False if it loads the trunk.
	 * @param emptyList If true, then no messages will automatically be added to the ExplorerNodeHolder that is returned
	 *            from buildList if it is empty.
	 */
	public ProxyNodeLoader(ExplorerNode example, String dmName, boolean bottomOfTree, boolean emptyList)
	{
		super();
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("example_node"), example);
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("data_manager_name"), dmName);
		this.example = example;
		this.dmName = dmName;
		this.bottomOfTree = bottomOfTree;
		this.emptyList = emptyList;
	}

	/**
	 * Constructor.
	 *
	 * @param example An ExplorerNode instance to use for each row of data.
	 * @param dsp The DataSetProducer of data
	 * @param bottomOfTree True if this loader loads the bottom leaves, False if it loads the trunk.
	 * @param emptyList If true, then no messages will automatically be added to the ExplorerNodeHolder that is returned
	 *            from buildList if it is empty.
	 */
	public ProxyNodeLoader(ExplorerNode example, DataSetProducer dsp, boolean bottomOfTree, boolean emptyList)
	{
		super();
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("example_node"), example);
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("data_set_producer"), dsp);
		this.example = example;
		this.dsp = dsp;
		this.bottomOfTree = bottomOfTree;
		this.emptyList = emptyList;
	}

	/**
	 * Uses the given DefaultMutableTreeNode and traverses back up the tree hierarchy to find the appropriate
	 * BasicIdentifier to use. Uses the dataset returned from getDataSet(parentNode) to create ExplorerNode instances.
	 */
	@Override
	public ExplorerNodeHolder buildList(DefaultMutableTreeNode parentNode)
	{
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("parent_node"), parentNode);

		DataSetList dsl = null;
		RuntimeException error = null;

		// The holder is built first so a partial load still knows its parent and flags.
		ExplorerNodeHolder enh = new ExplorerNodeHolder(parentNode, bottomOfTree, emptyList);

		try
		{
			dsl = new DataSetList(getDataSet(parentNode));

			while (dsl.next())
			{
				Proxy proxy = null;

				try
				{
					proxy = (Proxy)dsl.get();

					ExplorerNode node = buildExplorerNode(parentNode, proxy);

					enh.addExplorerNode(node);
				}
				catch (BadDataException ex)
				{
					logger.debug("Could not load the Explorer Node " + parentNode + ".", ex);
				}
			}
		}
		catch (Exception ex)
		{
			// Any other failure is turned into a runtime exception, but the throw waits in finally
			// until the dataset is closed.
			logger.error(dmName, ex);
			error = new RuntimeException("Could not load the Explorer Node " + parentNode + ".", ex);
		}
		finally
		{
			if (dsl != null)
			{
				try
				{
					dsl.close();
				}
				catch (DataSetException ex)
				{
					logger.error(dmName, ex);
				}
			}
			// Throwing here, after close, means a close failure is only logged and never hides the
			// original error.
			if (error != null) { throw error; }
		}

		return (enh);
	}

	/**
	 * Builds a new node for the given proxy, based on the example node.
	 *
	 * @param parentNode The parent node of the one being built
	 * @param proxy The proxy the new node represents
	 */
	protected ExplorerNode buildExplorerNode(DefaultMutableTreeNode parentNode, Proxy proxy)
	{
		ExplorerNode node = new ExplorerNode(proxy, example, parentNode);
		return (node);
	}

	/**
	 * @param parentNode The node whose children are loaded
	 * @param identity The user identity
	 * @param filter The data filter
	 * @param sort The sort field
	 * @return A caching dataset of the children
	 * @throws ResourceUnavailableException
	 */
	protected DataSet getDataSet(DefaultMutableTreeNode parentNode, UserIdentity identity, DataFilter filter, SortField sort) throws ResourceUnavailableException
	{
		BasicIdentifier routingID = getBasicIdentifier(parentNode);

		DataSetProducer localDsp = null;

		if (getDmName() != null)
		{
			IAbstractManager iam = null;

			try
			{
				// The manager is chosen per routing identifier, so different subtrees can reach
				// different managers under one name prefix.
				iam = ManagerRegistry.getManagerStartsWith(routingID, getDmName());
			}
			catch (ManagerNotFoundException ex)
			{
				throw new ResourceUnavailableException(rbh.getMsg("data-manager-error", getDmName()), ex);
			}

			if (!(iam instanceof DataSetProducer))
			{
				// A found manager that is not a DataSetProducer is a setup error and fails at
				// runtime, not as ResourceUnavailableException.
				throw new RuntimeException("Manager name for this ProxyNodeLoader must be from a manager that implements DataSetProducer.");

			}

			localDsp = (DataSetProducer)iam;

		}
		else
		{
			localDsp = dsp;
		}

		CachingDataSet cds = null;
		try
		{
			DataSet ds = localDsp.getDataSet(identity, filter, sort);
			// The raw dataset is wrapped in a caching dataset with fixed sizes of 150 and 600.
			cds = new CachingDataSet(ds, 150, 600);

			return ((DataSet)cds);
		}
		catch (DataSetException dse)
		{
			throw new ResourceUnavailableException(rbh.getText("dataset_error"), dse);
		}
	}

	/**
	 * @param parentNode The node whose children are loaded
	 * @return A caching dataset of the children for the current user
	 * @throws ResourceUnavailableException
	 */
	protected DataSet getDataSet(DefaultMutableTreeNode parentNode) throws ResourceUnavailableException
	{
		// Uses the current user with no filter or sort.
		return (getDataSet(parentNode, CurrentUser.getInstance().getIdentity(), null, null));
	}

	/**
	 * Walks back up the tree to find a node with a BasicIdentifier object to use.
	 */
	protected BasicIdentifier getBasicIdentifier(DefaultMutableTreeNode parentNode)
	{
		BasicIdentifier id = null;
		DefaultMutableTreeNode loopNode = parentNode;
		// The parent's user object must be an ExplorerNode; other objects fail this cast.
		ExplorerNode exNode = (ExplorerNode)parentNode.getUserObject();

		id = exNode.getIdentifier();

		while (id == null)
		{
			loopNode = (DefaultMutableTreeNode)loopNode.getParent();

			// Reaching the root without an identifier returns the last checked node's identifier,
			// which is null, so routing then uses null.
			if (loopNode == null)
			{
				id = exNode.getIdentifier();
				break;
			}

			exNode = (ExplorerNode)loopNode.getUserObject();

			id = exNode.getIdentifier();
		}

		return (id);
	}

	/**
	 * @return Data manager name.
	 */
	public String getDmName()
	{
		return dmName;
	}
}

package com.elratia.common.client.components.table;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.access.dataset.DataSetClosedException;
import com.elratia.common.core.access.dataset.DataSetConsumer;
import com.elratia.common.core.access.dataset.ReloadableMultiCountDataSet;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Extend this class if your table model data is backed by a DataSet.
 *
 * After you have done that:
 * <ol>
 * <li>Override getValueForColumn() and return the proper value.</li>
 * <li>Call setDataSet() to set the dataset that this table model should use.</li>
 * <li>Make sure you call closeDataSet() to make sure that the DataSetTableModel does not open a thread that is not closed.</li>
 * </ol>
 */
public abstract class DataSetTableModel
	extends AbstractTableModel implements SortableTableModel, DataSetConsumer, ColumnDefinitionTableModel
{
	private static final Logger logger = LogManager.getLogger(DataSetTableModel.class);
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DataSetTableModel.class);
	/**
	 * Compared by identity, not equals, so a row object can never be mistaken for this marker.
	 */
	public static final Object FETCH_IN_PROGRESS = new Object();
	private ImageIcon LOADING_ICON;
	static final String LOADING_STRING = rbh.getText("loading");

	private CachingDataSet dataSet;
	protected int rowCount;
	private SortField[] sortFieldArray;
	private Component waitComponent;
	private boolean allowAsynchronousFetch;
	/**
	 * Set only just before getValueForColumn is called, so it holds the last row painted and not
	 * necessarily the row being asked about.
	 */
	private int currentRow;		// saves the row number we are currently painting in case the column() renderer asks for it
	private JTable jTable;
	/**
	 * A one-element array so the flag has a fixed object to lock on. Only one background fetch
	 * runs at a time.
	 */
	private boolean[] fetchInProgress = new boolean[1];

	/**
	 * These marker strings are returned by identity (for example, object == DATA_SET_CLOSED), so
	 * they must stay distinct constants.
	 */
	private static final String NULL_OBJECT = "-";
	private static final String DATA_SET_ERROR = "--";
	private static final String DATA_SET_CLOSED = "---";
	private static final String OUT_OF_BOUNDS = "----";

	public DataSetTableModel()
	{
		this(null);
	}

	public DataSetTableModel(CachingDataSet set)
	{
		// Runs on the event thread, or waits for it when constructed elsewhere.
		setDataSet((DataSet) set);
		setUseAsynchronousFetch(true);
		LOADING_ICON = HSImages.getImage("com/elratia/common/client/images/hourglass_16.png");
	}

	public final Object get(int row) throws DataSetException, BadDataException
	{
		if (dataSet == null)
			throw new NullPointerException(rbh.getText("null_dataset"));

		return dataSet.get(row);
	}

	void setJTable(JTable table)
	{
		jTable = table;
	}

	/**
	 *
	 * This method fetches the object in accordance to its settings for background fetching.
	 *
	 * @param row
	 * @return		The object from the data set or one of the special markers (like FETCH_IN_PROGRESS).
	 * @throws DataSetException
	 * @throws BadDataException
	 */
	private Object internalGet(int row) throws DataSetException, BadDataException
	{
		if (dataSet == null)
			throw new NullPointerException(rbh.getText("null_dataset"));

		// Rows that are already cached are returned right away. A missing row either starts a
		// background fetch and returns FETCH_IN_PROGRESS, or blocks, depending on
		// allowAsynchronousFetch.
		if (dataSet.isInCache(row))
			return dataSet.get(row);
		else
		{
			// If the dataset is closed go ahead and return DATA_SET_CLOSED.
			if (dataSet.isClosed())
				return DATA_SET_CLOSED;

			// If we are allowed to do an asynchronous fetch do it...
			if (allowAsynchronousFetch)
			{
				backgroundFetch(row);
				return FETCH_IN_PROGRESS;
			}

			// We are supposed to be synchronous, but we will go ahead and set the wait cursor in case the fetch happens to take a while..
			Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
			Cursor previousCursor = null;
			if (waitComponent != null)
			{
				previousCursor = waitComponent.getCursor();
				waitComponent.setCursor(waitCursor);
			}
			try
			{
				return dataSet.get(row);
			}
			finally
			{
				if (previousCursor != null)
				{
					// If the saved cursor was already the wait cursor, for example because another
					// fetch was running, restoring it would leave the wait cursor stuck, so the
					// default cursor is used instead.
					if (previousCursor.equals(waitCursor))
						previousCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
					waitComponent.setCursor(previousCursor);
				}
			}
		}
	}

	/*
	 * This method is used by the getValueForColumn() method in the implementing classes.
	 */
	public Object getSafely(int row, Class<?> clazz)
	{
		if (dataSet == null)
			return null;

		Object o = null;
		Throwable badThing = null;

		try
		{
			o = dataSet.get(row);
		}
		catch (BadDataException ex)
		{
			badThing = ex;
			o = ex.getLoadedObject();
		}
		catch (Exception ex)
		{
			badThing = ex;
			o = null;
		}

		if (o != null)
		{
			if (clazz != null && !clazz.isAssignableFrom(o.getClass()))
			{
				badThing = new ClassCastException(rbh.getMsg("incompatible_class", o.getClass(), clazz));
				o = null;
			}
		}

		if (badThing != null)
		{
			logger.debug("GetSafely encountered a problem.", badThing);
		}

		return o;
	}

	/*
	 * This method is made final so that all error checking can be done prior to caling getValueForColumn.
	 */
	public final Object getValueAt(int row, int column)
	{
		if (dataSet == null)
			return NULL_OBJECT;

		// Only rows past getRowCount() are caught. A row equal to the count reaches internalGet.
		if (row > getRowCount())
			return OUT_OF_BOUNDS;

		Object object = null;
		try
		{
			object = internalGet(row);
		}
		catch (DataSetException ex)
		{
			logger.debug("Unable to retrieve object at row " + row, ex);
			return DATA_SET_ERROR;
		}
		catch (BadDataException ex)
		{
			// Bad data is still shown, using whatever part of the object was loaded.
			object = ex.getLoadedObject();
		}

		if (object == null)
			return null;

		if (object == DATA_SET_CLOSED)
			return object;

		/*
		 * This is a signal that we are reading data in the background... so the
		 * first column is normally what gets shown while the fetch is occurring.
		 */
		if (object == FETCH_IN_PROGRESS)
		{
			// While a fetch is running, only column 0 shows the loading marker: an icon if that
			// column's class is an Icon type, otherwise text. Other columns are blank.
			if (column == 0)
			{
				Class clazz = getColumnClass(0);
				if (clazz != null && Icon.class.isAssignableFrom(clazz))
					return LOADING_ICON;

				return LOADING_STRING;
			}
			return "";
		}

		currentRow = row;
		return getValueForColumn(object, column);
	}

	/**
	 * Override this method in order to return values for the TableModel.
	 * 
	 * @param obj
	 *            The object returned from the get(row) method in this class.
	 * @param column
	 *            The column that is being displayed.
	 * @return The value for the specified object's column.
	 */
	protected abstract Object getValueForColumn(Object obj, int column);

	/**
	 * Returns the zero based index of the row that was most recently
	 * rendered.
	 * 
	 * Call this method if your getValueForColumn() needs to know what row it is
	 * evaluating.
	 */
	protected int guessCurrentRow()
	{
		return currentRow;
	}
	
	/**
	 * Returns an empty array when there is no data set, the wrapped set has no multiple counts, or
	 * reading them fails.
	 */
	public int [] getDataSetCounts()
	{
		if (dataSet!=null) {
			DataSet realDS = dataSet.getWrappedDataSet();
			if (realDS instanceof ReloadableMultiCountDataSet)
			{
				try
				{
					return ((ReloadableMultiCountDataSet) realDS).getCounts();
				}
				catch (Exception ex)
				{
					logger.error("Error loading data set counts.", ex);
				}
			}
		}
		return new int[0];
	}

	public int getRowCount()
	{
		if (dataSet == null)
			return 0;

		// -1 means "not known yet". The size is read once and then cached until
		// notifyDataSetChanged.
		if (rowCount == -1)
		{
			rowCount = dataSet.size();
		}

		return rowCount;
	}

	/**
	 * Forces the table to recalculate the row count and redraw itself.
	 */
	protected void notifyDataSetChanged()
	{
		rowCount = -1;
		fireTableDataChanged();
	}

	protected void setUseAsynchronousFetch(boolean useBackgroundFetch)
	{
		this.allowAsynchronousFetch = useBackgroundFetch;
	}

	class DataSetChange implements Runnable
	{
		DataSet newDataset;

		DataSetChange(DataSet newDataset)
		{
			this.newDataset = newDataset;
		}

		public void run()
		{
			// The old set is closed only when it wraps a different set. Giving the same wrapped
			// set again keeps it open.
			if (dataSet != null && dataSet.getWrappedDataSet() != newDataset)
			{
				close();
			}

			if (newDataset == null)
			{
				dataSet = null;
			}
			else if (newDataset instanceof CachingDataSet)
			{
				dataSet = (CachingDataSet) newDataset;
			}
			else
			{
				// We are setting a new data set, so we make a caching version of is using either
				// the defaults or
				// the previous data set size info.

				int maxEntries = getDefaultMaxEntries();
				int blockSize = getDefaultBlockSize();
				// A replacement set keeps the block size and cache limit of the previous one. Only
				// the first set uses the defaults: 100 and 1000.
				if (dataSet != null)
				{
					blockSize = dataSet.getBlockSize();
					maxEntries = dataSet.getMaximumEntries();
				}

				try
				{
					dataSet = new CachingDataSet(newDataset, blockSize, maxEntries);
				}
				catch (DataSetException ex)
				{
					logger.debug("Unable to create a CachingDataSet.", ex);
					dataSet = null;
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * The change always runs on the event dispatch thread, and the caller waits for it to finish.
	 * Exceptions from invokeAndWait are ignored.
	 */
	public void setDataSet(DataSet ds)
	{
		Runnable r = new DataSetChange(ds);

		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (Exception e)
			{
			}
		}
	}

	public void closeDataSet()
	{
		close();
	}

	public void close()
	{
		if (dataSet != null)
		{
			try
			{
				dataSet.close();
			}
			catch (Exception ex)
			{
				logger.debug("Problem closing a data set.", ex);
			}
		}
	}

	protected SortField findSortField(int field)
	{
		if (sortFieldArray == null)
			return null;

		for (int i = 0; i < sortFieldArray.length; i++)
		{
			if (sortFieldArray[i].getField() == field)
				return sortFieldArray[i];
		}

		return null;
	}

	public SortField getSortFieldForColumn(int column)
	{
		if (sortFieldArray == null)
			return null;

		return overrideSortFieldForColumn(column);
	}

	protected SortField overrideSortFieldForColumn(int column)
	{
		return null;
	}

	public void setSortFields(SortField[] array)
	{
		sortFieldArray = array;
	}

	public boolean isValidSortField(SortField sort)
	{
		if (sortFieldArray == null)
			return false;

		for (int i = 0; i < sortFieldArray.length; i++)
		{
			if (sortFieldArray[i].equals(sort))
				return true;
		}
		return false;
	}

	public ColumnDefinition getColumnDefinition(int column)
	{
		return new ColumnDefinition(getColumnName(column), 100, true, null);
	}

	protected int getDefaultBlockSize()
	{
		return 100;
	}

	protected int getDefaultMaxEntries()
	{
		return 1000;
	}

	public Component getWaitComponent()
	{
		return waitComponent;
	}

	public void setWaitComponent(Component waitComponent)
	{
		this.waitComponent = waitComponent;
	}

	public void finalize()
	{
		try
		{
			dataSet.close();
		}
		catch (Exception e)
		{
		}
	}

	public boolean isInCache(int row)
	{
		if (dataSet == null)
			return false;

		return dataSet.isInCache(row);
	}

	CachingDataSet getDataSet()
	{
		return dataSet;
	}

	/**
	 * If a fetch is already running, the request is dropped. The row will be requested again when
	 * repaint calls getValueAt after that fetch finishes.
	 */
	private void backgroundFetch(int row)
	{
		// We synchronize here. We only want one fetch thread active at a time.

		synchronized (fetchInProgress)
		{
			if (fetchInProgress[0])
				return;

			fetchInProgress[0] = true;

			Cursor previousCursor = null;

			if (waitComponent != null)
			{
				previousCursor = waitComponent.getCursor();
				waitComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			final FetchThread ft = new FetchThread(row, previousCursor);
			SwingUtilities.invokeLater(new Runnable() {

				public void run()
				{
					ft.start();
				}
			});
		}
	}

	class FetchThread extends HSSwingWorker
	{
		int row;
		Cursor previousCursor;
		CachingDataSet myDataSet;

		FetchThread(int row, Cursor previousCursor)
		{
			this.row = row;
			this.previousCursor = previousCursor;
			// The data set is captured when the fetch is created, so a later setDataSet does not
			// redirect a fetch already under way.
			this.myDataSet = dataSet;
		}

		public Object construct()
		{
			if (myDataSet == null)
				return null;

			Thread.currentThread().setName("Fetch Thread");
			Thread.currentThread().setPriority(3);
			if (!myDataSet.isClosed())
			{
				try
				{
					// The row is loaded only to fill the cache. The value is thrown away, and the
					// repaint in finished() reads it from the cache.
					myDataSet.get(row);
				}
				catch (DataSetClosedException de)
				{
				}
				catch (Exception ex)
				{
					logger.debug("FetchThread encountered a problem.", ex);
				}
			}

			return null;
		}

		public void finished()
		{
			if (jTable != null)
				jTable.repaint();

			if (waitComponent != null)
			{
				if (previousCursor != null)
				{
					if (previousCursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)))
						previousCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
					waitComponent.setCursor(previousCursor);
				}

				waitComponent.repaint();
			}
			synchronized (fetchInProgress)
			{
				// The flag is cleared last, after the repaint is queued, so a new fetch can begin
				// for rows that are still missing.
				fetchInProgress[0] = false;
			}
		}
	}

}

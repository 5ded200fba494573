package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.LocalizedDate;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.MessageFile;
import com.ibm.as400.access.QueuedMessage;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps a MessageSource in a DataSet.
 *
 */
public class MessageDataSet implements DataSet
{
	private static final Logger logger = LogManager.getLogger(MessageDataSet.class);
	/**
	 * The default row count threshold.
	 */
	public static final int DEFAULT_THRESHOLD = 200;

	protected MessageSource source;

	private boolean isClosed;

	/**
	 * Private so instances come only from createDataSet, which loads the source first.
	 */
	private MessageDataSet(MessageSource source)
	{
		if (source == null)
			throw new NullPointerException("The source passed in is null.");

		this.source = source;
	}

	@Override
	public void close() throws DataSetException
	{
		if (isClosed)
			return;

		isClosed = true;

		try
		{
			// The system is read before the source is closed, then the connection itself is
			// closed.
			WrappedAS400 as400 = source.getSystem();

			source.close();

			as400.close();
		}
		catch (Exception ex)
		{
			throw new DataSetException("Error when closing the data set.", ex);
		}
	}

	/**
	 * Creates a dataset for use with the passed in MessageSource and the default threshold.
	 *
	 * @param source The MessageSource.
	 * @return DataSet The DS.
	 * @throws DataSetException If the underlying MessageSource cannot be loaded.
	 */
	public static DataSet createDataSet(MessageSource source) throws DataSetException
	{
		return createDataSet(source, MessageDataSet.DEFAULT_THRESHOLD);
	}

	/**
	 * Creates a dataset for use with the passed in MessageSource and the passed in threshold.
	 *
	 * @param source The MessageSource.
	 * @param threshold The row threshold that determines the largest number of rows that can be represented before the returned DS should be wrapped around an ArrayDataSet.
	 * @return DataSet The DS.
	 * @throws DataSetException If the underlying MessageSource cannot be loaded.
	 */
	public static DataSet createDataSet(MessageSource source, int threshold) throws DataSetException
	{
		// We need to force loading of the source so we know how big it is
		try
		{
			// Loading first makes getLength accurate for the threshold check.
			source.load();
		}
		catch (Exception ex)
		{
			throw new DataSetException("Unable to determine the size of the message source.", ex);
		}

		MessageDataSet mqds = new MessageDataSet(source);

		// Determine if we should revert to array mode
		return ArrayDataSet.checkThreshold(mqds, threshold);
	}

	/**
	 * Returns an Object[] with element representing the requested row and length.
	 * <p>
	 * Required by the <code>DataSet</code> interface.
	 *
	 * @param row The zero-based (wrt the QueuedMessage array) start record.
	 * @param length The number of records to read from the data source.
	 * @return An array containing OS400Message elements.
	 * @throws DataSetException If there is a problem occurred in the get() operation.
	 */
	@Override
	public Object[] get(int row, int length) throws DataSetException
	{
		if (isClosed)
			throw new DataSetException("This DataSet has been closed.");

		// A zero-length request returns an empty array without touching the source.
		if (length == 0)
			return new Object[0];

		// We cannot allocate more than the given length.
		OS400Message[] returnArray = new OS400Message[length];

		int partialOffset = 0;

		try
		{
			// Partial get() operation
			int len = length;
			// The source may return fewer messages than asked for, so reads repeat from the
			// advanced offset. For example, asking for 50 might return 30, then 20 at offset 30.
			while (len > 0)
			{
				QueuedMessage[] messages = source.getMessages(row + partialOffset, len);

				if (logger.isTraceEnabled())
					logger.trace("Offset= " + (row + partialOffset) + "\t  Length= " + len + "\t  Returned= " + messages.length);

				if (messages.length == 0)
					break;

				for (int i = 0; i < messages.length; i++)
				{
					QueuedMessage oldMsg = messages[i];
					OS400Message newMsg = new OS400Message();

					newMsg.setAlertOption(oldMsg.getAlertOption());
					newMsg.setCurrentUser(oldMsg.getCurrentUser());
					newMsg.setDefaultReply(oldMsg.getDefaultReply());

					newMsg.setFirstLevelText(oldMsg.getText());

					newMsg.setMessageData(oldMsg.getSubstitutionData());

					// The message date is converted to a LocalizedDate and corrected before being
					// stored.
					Date d = new LocalizedDate(oldMsg.getDate().getTime());
					LocalizedDate.correctTime(d);
					newMsg.setMessageDate(d);
					newMsg.setMessageFileName(oldMsg.getFileName());
					newMsg.setMessageFileLibrary(oldMsg.getLibraryName());
					newMsg.setMessageId(oldMsg.getID());
					newMsg.setMessageKey(oldMsg.getKey());
					newMsg.setMessageQueue(oldMsg.getFileName());
					newMsg.setMessageQueueLibrary(oldMsg.getLibraryName());
					newMsg.setReplyStatus(oldMsg.getReplyStatus());
					// Defaults to empty, and is replaced below only when the help text does not
					// start with the first-level text.
					newMsg.setSecondLevelText("");

					// If the help starts with the text, the help is used as the first level text; otherwise the help,
					// stripped of its formatting characters, becomes the second level text.
					if (oldMsg.getHelp().startsWith(oldMsg.getText()))
						newMsg.setFirstLevelText(oldMsg.getHelp());
					else
						newMsg.setSecondLevelText(MessageFile.substituteFormattingCharacters(oldMsg.getHelp()));

					newMsg.setSendingJobName(oldMsg.getFromJobName());
					newMsg.setSendingJobNumber(oldMsg.getFromJobNumber());
					newMsg.setSendingProgram(oldMsg.getFromProgram());
					newMsg.setSendingUser(oldMsg.getUser());
					newMsg.setSeverity(oldMsg.getSeverity());
					// Assumes the source's system is an AS400 in order to read its name.
					newMsg.setSystem(((AS400) source.getSystem()).getSystemName());
					newMsg.setType(oldMsg.getType());

					returnArray[partialOffset + i] = newMsg;
				}

				len = len - messages.length;
				partialOffset += messages.length;
			}
		}
		catch (Exception ex)
		{
			throw new DataSetException("Error reading data from the Message Queue", ex);
		}

		return returnArray;
	}

	/**
	 * Required by the <code>DataSet</code> interface.
	 *
	 * @return The number of rows in the underlying source.
	 * @throws DataSetException If the DataSet has been closed.
	 */
	@Override
	public int size() throws DataSetException
	{
		if (isClosed)
			throw new DataSetException("This DataSet has been closed.");

		return source.getLength();
	}
}

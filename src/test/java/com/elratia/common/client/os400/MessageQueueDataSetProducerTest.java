package com.elratia.common.client.os400;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.EmptyDataSet;

import org.junit.jupiter.api.Test;

/**
 * The message queue viewer presets an empty data set when the queue cannot be read (CPF2441), so
 * its table reloads with no rows.
 */
class MessageQueueDataSetProducerTest
{
	@Test
	void emptyPresetGivesNoRowsWithoutReloadingTheQueue() throws Exception
	{
		MessageQueueDataSetProducer producer = new MessageQueueDataSetProducer("QSYSOPR", "QSYS", null);
		// The producer was built with a null third argument, so the rows here come only from the
		// preset.
		producer.ds = new EmptyDataSet();

		DataSet ds = producer.getDataSet(null, null, null);

		assertEquals(0, ds.size());
	}
}

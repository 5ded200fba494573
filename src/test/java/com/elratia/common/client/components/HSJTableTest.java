/*
 * Turns off grey-bar banding on a two-row, one-column HSJTable and renders cell 0,0 through a
 * renderer that paints its component red. prepareRenderer is expected to leave that red background
 * in place rather than replace it with a band colour.
 */
package com.elratia.common.client.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.Test;

/**
 * Row banding in an HSJTable.
 */
class HSJTableTest
{
	@Test
	void withoutGreyBarsTheRenderersOwnBackgroundIsKept()
	{
		HSJTable table = new HSJTable(2, 1);
		table.setUseGreyBarRenderer(false);
		TableCellRenderer renderer = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
			{
				Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
				c.setBackground(Color.RED);
				return c;
			}
		};

		// prepareRenderer is called directly, without showing the table, so this test needs no
		// display.
		assertEquals(Color.RED, table.prepareRenderer(renderer, 0, 0).getBackground());
	}
}

package com.elratia.common.client.components.table;

/**
 * Marks a cell renderer whose component {@link com.elratia.common.client.components.HSJTable}
 * leaves as the renderer made it (no selection or display-only colouring).
 */
public interface NonOverridableRenderer
{
}

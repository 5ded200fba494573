/*
 * Supplies the English strings for the table components as a resource bundle. Each row of the
 * contents array pairs a lookup key with its text. Keys follow the pattern of component name, then
 * msg or text, then a suffix. Entries with {0} or {1} markers are patterns whose markers are meant
 * to be filled with arguments, while the rest are used as they stand. The bundle reads the array
 * through getContents and finds each text by an exact match on its key.
 */
package com.elratia.common.client.components.table;

import java.util.ListResourceBundle;

/**
 * Named resources for the table components.
 */
public class TableResources extends ListResourceBundle {

    /**
     * The array is created as String[][] although it is typed Object[][], so storing anything but
     * a String into it throws ArrayStoreException. Each inner row must hold exactly a key and a
     * value. ListResourceBundle rejects a null key or value with NullPointerException, and a
     * repeated key would have its later row replace the earlier one. Several texts appear under
     * two keys, such as the bad data wording and the unable to start or finish request wording, so
     * changing one entry leaves the other as it was.
     */
    private final static Object[][] contents = new String[][] {
      { "DataSetTableModel_msg_column",                                   "Column {0}{1}" },
      { "DataSetTableModel_text_loading",                                 "Loading..." },
      { "SortableTable_msg_unableLoadNamedData",                          "Unable to load {0} data." },
      { "SortableTable_text_unableLoadData",                              "Unable to load the data." },
      { "AbstractColumnDefinitionTableModel_text_column",                 "Column" },
      { "AbstractColumnDefinitionTableModel_text_column_definitions",     "Column Definitions" },
      { "AbstractColumnDefinitionTableModel_text_table_model_not_editable","Table model may not be edited." },
      { "AbstractOrderedTableModel_text_table_property_set_once_only",    "table property can only be set once" },
      { "DataSetTableModel_msg_incompatible_class",                       "Incompatible classes: {0} and {1}" },
      { "DataSetTableModel_text_null_dataset",                            "DataSet is null." },
      { "GreyBarTableCellRenderer_text_null_renderer",                    "Child Renderer may not be null." },
      { "ImageTableCellRenderer_text_null_image_hashtable",               "Image hashtable cannot be null." },
      { "MixedColumnRenderer_msg_invalid_alignment",                      "Invalid alignment used.  {0}" },
      { "MixedColumnRenderer_msg_invalid_padding",                        "Invalid padding range.  Should be 0-256.  {0}" },
      { "OrderedTablePanel_msg_invalid_leftmost_column",                  "The leftmost select-the-row column cannot have it's value set." },
      { "OrderedTablePanel_msg_invalid_model_index",                      "column cannot have a model index of {0}" },
      { "OrderedTablePanel_msg_invalid_object_type",                      "The newTableModel parameter must be an instance of " +
              "AbstractSingleDataListTableModel, you passed in a instance of {0}" },
      { "OrderedTablePanel_msg_move_up",                                  "Move Up" },
      { "OrderedTablePanel_msg_null_table_model",                         "You cannot set the table model to null." },
      { "OrderedTablePanel_msg_table_model_set_once_only",                "Table model was already set once to an instance of {0}. You cannot set the table model more than once." },
      { "OrderedTablePanel_text_move_down",                               "Move Down" },
      { "OrderedTablePanel_text_move_up_mnemonic",                        "U" },
      { "OrderedTablePanel_text_move_dowm_mnemonic",                      "D" },
      { "ProxyTableModel_text_table_cannot_update",                       "The table data cannot be updated." },
      { "SortableTable_text_bad_data_detected",                           "Bad data detected" },
      { "SortableTable_text_cannot_reload",                               "Cannot execute reload on Event Dispatch thread." },
      { "SortableTable_text_exception_class",                             "Exception class" },
      { "SortableTable_text_null_table_model",                            "Table model passed in is null." },
      { "SortableTable_text_null_window_parameter",                       "parentWindow parameter cannot be null" },
      { "SortableTable_text_problem_retrieving_data",                     "There was a problem retrieving the data for this row." },
      { "SortableTable_text_unable_finish_request",                       "Unable to finish the request." },
      { "SortableTable_text_unable_start_request",                        "Unable to start the request." },
      { "SortableTable_text_bad_data",                                    "Bad data detected" },
      { "SortableTable_msg_bad_data",                                     "There was a problem retrieving the data for this row." },
      { "SortableTable_msg_unable_start_request",                         "Unable to start the request." },
      { "SortableTable_msg_unable_finish_request",                        "Unable to finish the request." },
      { "LocalizedRenderer_text_timezone",                                "Timezone"},
      { "LocalizedRenderer_text_invalid_mode",                            "Invalid mode: "},
      { "LocalizedRenderer_text_servers_time_zone",                       "Server's Time Zone"},
      { "LocalizedRenderer_msg_local_gui",                                "Local GUI [{0}]"},
      { "LocalizedRenderer_msg_local_gui_radio",                          "[{0}]"},
      { "LocalizedRenderer_text_use_pc_time_zone",                        "Use your PC's time zone"},
      { "LocalizedRenderer_text_use_server_time_zone",                    "Use the server's time zone"},
      { "LocalizedRenderer_text_change_displayed_time_zone",              "Change displayed timezone"}
    };

    /**
     * ListResourceBundle calls this on the first lookup and then caches the pairs in its own map,
     * so changes made to the array after that lookup are not seen by the bundle. The shared array
     * itself is returned rather than a copy.
     */
    protected Object[][] getContents()
    {
        return contents;
    }
}

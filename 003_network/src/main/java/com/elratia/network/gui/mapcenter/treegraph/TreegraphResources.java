/*
 * Supplies the English texts for the save-graph-as-image dialogs, which a ResourceBundle looks up
 * by key.
 */
package com.elratia.network.gui.mapcenter.treegraph;

import java.util.ListResourceBundle;

/**
 * This class is the resource for the treegraph package.
 *
 */
public class TreegraphResources extends ListResourceBundle
{
  /**
   * In the not-valid message, {0} receives the file name, and each doubled quote is a
   * MessageFormat escape that yields one literal quote.
   */
  private static final Object[][] contents = new String[][]
  {
    {"SaveGraphAsImage_text_confirm", "Confirm"},
    {"SaveGraphAsImage_text_error", "Error"},
    {"SaveGraphAsImage_text_supported_jpg_file", "Joint Photographics Group(JPG)"},
    {"SaveGraphAsImage_text_supported_png_file", "Portable Network Graphics(PNG)"},
    {"SaveGraphAsImage_msg_file_required", "File name is required."},
    {"SaveGraphAsImage_msg_file_exists", "File exists, OK to replace?"},
    {"SaveGraphAsImage_msg_save_error", "Image could not be saved."},
    {"SaveGraphAsImage_msg_not_valid_file", "File name \'\'{0}\'\' is not valid."},
  };


  protected Object[][] getContents()
  {
    return contents;
  }
}

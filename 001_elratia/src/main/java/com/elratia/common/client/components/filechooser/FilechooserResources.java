/*
 * A ListResourceBundle that supplies English display text for the file chooser, such as labels,
 * tooltips, an error message and the native, IFS and both choices. ResourceBundle lookups fetch
 * these by key through getContents.
 */
package com.elratia.common.client.components.filechooser;

import java.util.ListResourceBundle;

public class FilechooserResources extends ListResourceBundle {

    /**
     * Each row is a key followed by its text. A String[][] is stored, typed as the Object[][] that
     * getContents must return.
     */
    private static final Object[][] contents = new String[][] {
        {"HSFileChooser_text_retrieve_file_listing_error", "Unable to retrieve the file listing."},
        {"HSFileChooser_text_look_in", "Look In:"},
        {"HSFileChooser_text_tooltip_up_one_level", "Up One Level"},
        {"HSFileChooser_text_tooltip_home", "Home"},
        {"HSFileChooser_text_include_hidden", "Include hidden directories and files"},
        {"HSFileChooser_text_include_hidden_dirs", "Include hidden directories"},
        {"HSFileChooser_text_include_hidden_files", "Include hidden files"},
        {"HSFileChooser_text_native", "Native Files"},
        {"HSFileChooser_text_ifs", "IFS Files"},
        {"HSFileChooser_text_both", "Both"},
    };

    @Override
    protected Object[][] getContents() {
        return FilechooserResources.contents;
    }

}

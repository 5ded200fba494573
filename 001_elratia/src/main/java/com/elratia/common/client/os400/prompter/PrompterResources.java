/*
 * Supplies the English texts for the command prompter as a ListResourceBundle, pairing each key
 * with the text shown for it. Each key is built from the name of the class that uses it, then
 * "text" for labels and titles or "msg" for messages, then a short name such as "more_values".
 * Texts holding {0} or {1} are MessageFormat patterns that take arguments when formatted, and the
 * doubled single quotes in them format as one literal quote around the parameter name. Line breaks
 * inside a text come from embedded "\n" characters.
 */
package com.elratia.common.client.os400.prompter;

import java.util.ListResourceBundle;

/**
 * The Class PrompterResources.
 */
public class PrompterResources extends ListResourceBundle {

   /** The Constant contents. */
   static final private Object[][] contents = new String[][] {
         { "CommandPrompterDialog_text_command_prompter", "Command Prompter" },
         { "CommandPrompterDialog_text_load_command", "Loading command information...." },

         { "CommandPrompterDialog_text_param_error", "Parameter error" },
         { "CommandPrompterDialog_msg_unable_retrieve_ebcdic_charset",
               "Unable to retrieve the EBCDIC character set from the server." },
         { "CommandPrompterDialog_msg_err_getting_info_msg",
               "There was a problem retrieving the command information.\n{0}" },
         { "CommandPrompterDialog_msg_invalid_command", "Invalid library/command: {0}" },
         { "CommandPrompterDialog_msg_unable_parse_command",
               "There was a problem parsing the command line.\n{0}" },

         { "CommandPrompterDialog_text_debug_title", "Command Prompter Debugging" },
         { "CommandPrompterDialog_text_err_getting_info", "Error retrieving command info" },
         { "CommandPrompterDialog_text_no_debug_info",
               "There is not any XML debugging information available." },
         { "CommandPrompterDialog_text_no_params",
               "This command does not have any parameters." },
         { "CommandPrompterDialog_text_unable_build_command",
               "Unable to build the command string." },
         { "CommandPrompterDialog_text_unable_determine_command",
               "Unable to determine the command name." },
         { "CommandPrompterDialog_text_unable_to_display",
               "Unable to display this command's parameters." },
         { "CommandPrompterDialog_text_xml_debug", "XmlDebug" },
         { "CommandPrompterDialog_text_xml_ready",
               "The XML data has been copied to the clipbaord.\n"
                     + "Please paste it into an e-mail and send it to Examplesoft support.\n" },

         { "MultiParameterDialog_text_add_another", "Add another value" },

         { "MultiParameterPanel_msg_max_params_exceeded",
               "The maximum number of parameter values ({0}) has been exceeded." },

         { "ParameterRenderer_text_more", "More..." },
         { "ParameterRenderer_msg_unable_clear",
               "Unable to clear entry in class {0} for parameter ''{1}''" },
         { "ParameterRenderer_msg_unable_get",
               "Unable to get value in class {0} for parameter ''{1}''" },
         { "ParameterRendererMap_msg_no_renderer", "No renderer available for {0}" },
         { "QualifiedParameterRenderer_text_bad_param", "Error qualified parameter" },

         { "QualifiedParameterRenderer_text_more_values", "More Values..." } };

   /*
    * (non-Javadoc)
    * 
    * @see java.util.ListResourceBundle#getContents()
    */
   @Override
   protected Object[][] getContents() {
      // The shared static table is returned itself, and ListResourceBundle reads it when it builds
      // its key lookup. Because the array was created as String[][], storing anything other than a
      // String in it would throw ArrayStoreException.
      return contents;
   }
}

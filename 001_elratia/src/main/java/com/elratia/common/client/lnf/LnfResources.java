/*
 * Provides the English display texts for the look-and-feel menu and its theme actions as a fixed
 * key/value table that ListResourceBundle looks up by key.
 */
package com.elratia.common.client.lnf;

import java.util.ListResourceBundle;

public class LnfResources
extends ListResourceBundle
{
	/**
	 * Each key is a consumer class name, then "_text_", then the short key that code passes to
	 * getText, such as "Alloy" or "AlloyDesc"; the Desc entries become each action's long
	 * description and MenuMnemonic supplies the menu mnemonic from its first character. The table
	 * is declared as String[][] so every value is a String.
	 */
	private static final Object[][] contents = new String[][] {
		{ "LookAndFeelActionList_text_Alloy", "Alloy" },
		{ "LookAndFeelActionList_text_AlloyDesc", "Brightline Default Theme" },
		{ "LookAndFeelActionList_text_Glass", "Glass" },
		{ "LookAndFeelActionList_text_GlassDesc",  "Brightline Glass Theme" },
		{ "LookAndFeelActionList_text_Bedouin", "Bedouin" },
		{ "LookAndFeelActionList_text_BedouinDesc", "Brightline Bedouin Theme" },
		{ "LookAndFeelActionList_text_Acid", "Acid" },
		{ "LookAndFeelActionList_text_AcidDesc", "Brightline Acid Theme" },
		{ "LookAndFeelActionList_text_Java", "Java Look and Feel" },
		{ "LookAndFeelActionList_text_JavaDesc", "Java's Metal Theme" },
		{ "LookAndFeelActionList_text_Windows", "Microsoft Windows" },
		{ "LookAndFeelActionList_text_WindowsDesc", "Microsoft Windows Appearance" },
		{ "LookAndFeelActionList_text_Robot", "Robot" },
		{ "LookAndFeelActionList_text_RobotDesc", "Brightline Robot Theme" },
		{ "LookAndFeelActionList_text_Fiesta", "Fiesta" },
		{ "LookAndFeelActionList_text_FiestaDesc", "Brightline Fiesta Theme" },
		{ "LookAndFeelActionList_text_Rainforest", "Rainforest" },
		{ "LookAndFeelActionList_text_RainforestDesc", "Brightline Rainforest Theme" },
		{ "LookAndFeelActionList_text_Disco", "Disco" },
		{ "LookAndFeelActionList_text_DiscoDesc", "Brightline Disco Theme" },
		{ "LookAndFeelMenu_text_MenuName", "Look & Feel" },
		{ "LookAndFeelMenu_text_MenuMnemonic", "L" },

		{ "last_entry", "unused placement entry" }

	};

	protected Object[][] getContents()
	{
		return contents;
	}
}

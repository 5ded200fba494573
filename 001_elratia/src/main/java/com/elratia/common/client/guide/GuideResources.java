package com.elratia.common.client.guide;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class GuideResources extends ListResourceBundle {

	/**
	 * Mnemonic letters should occur in the matching button texts, such as B in Back and N in Next.
	 * GuideControl_msg_out_of_range takes the step, then the low bound, then the high bound. The
	 * save message speaks of creating because the save button reads Create.
	 */
	private static final Object[][] contents = new String[][] {
		{"GuideControl_msg_out_of_range", "Step {0} is out of range ({1} to {2})."},
		{"GuideDialog_msg_back_not_allowed", "Going back is not allowed from this step."},
		{"GuideDialog_msg_cancel_msg", "Are you sure you want to cancel?"},
		{"GuideDialog_msg_finish_not_allowed", "The guide cannot finish yet."},
		{"GuideDialog_msg_save_not_allowed", "The guide cannot create yet."},
		{"GuideDialog_msg_step_not_allowed", "This step cannot be shown yet."},
		{"GuideDialog_text_back", "Back"},
		{"GuideDialog_text_back_mnemonic", "B"},
		{"GuideDialog_text_cancel", "Cancel"},
		{"GuideDialog_text_confirm", "Confirm"},
		{"GuideDialog_text_create", "Create"},
		{"GuideDialog_text_create_mnemonic", "C"},
		{"GuideDialog_text_error", "Error"},
		{"GuideDialog_text_finish", "Finish"},
		{"GuideDialog_text_finish_mnemonic", "F"},
		{"GuideDialog_text_insert_desc_here", " "},
		{"GuideDialog_text_insert_step_title", " "},
		{"GuideDialog_text_next", "Next"},
		{"GuideDialog_text_next_mnemonic", "N"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}

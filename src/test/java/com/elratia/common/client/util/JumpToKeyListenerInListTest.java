package com.elratia.common.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Type-ahead in a list: a key typed while the list is still empty must not stay in the prefix.
 */
class JumpToKeyListenerInListTest
{
	@Test
	void keyOnEmptyListIsClearedBeforeTheListFills() throws Exception
	{
		DefaultListModel<String> model = new DefaultListModel<String>();
		JList<String> list = new JList<String>(model);
		new JScrollPane(list);
		JumpToKeyListenerInList listener = new JumpToKeyListenerInList(list) {
			public void defaultAction() { }
		};

		SwingUtilities.invokeAndWait(() -> listener.keyReleased(key(list, 'x')));
		// 800 ms leaves a margin over the 500 ms clear.
		Thread.sleep(800); // the buffer clears 500 ms after a key
		SwingUtilities.invokeAndWait(() -> {
			model.addElement("apple");
			model.addElement("banana");
			model.addElement("cherry");
			listener.keyReleased(key(list, 'b'));
		});
		// The pause and empty invokeAndWait let any work queued by the key run before the check.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });

		// "b" alone finds banana; a stale "xb" would land on cherry.
		assertEquals(1, list.getSelectedIndex());
	}

	private static KeyEvent key(JList<String> list, char c)
	{
		// A KEY_RELEASED event carrying both the key code and the character, which is what
		// keyReleased receives.
		return new KeyEvent(list, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
				KeyEvent.getExtendedKeyCodeForChar(c), c);
	}
}

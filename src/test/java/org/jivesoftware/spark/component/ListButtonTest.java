/*
 * Checks on the event thread that a new ListButton gives its arrow button a preferred size that is
 * a third of the width the button reports once that setting is cleared, with the same height; for
 * example, a computed width of 30 is expected as 10.
 */
package org.jivesoftware.spark.component;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ListButtonTest {
	@Test
	public void arrowButtonIsAThirdOfItsOwnWidthBeforeLayout() throws Exception {
		Dimension[] sizes = new Dimension[2];
		SwingUtilities.invokeAndWait(() -> {
			ListButton button = new ListButton("发送");
			sizes[0] = button.listbtn.getPreferredSize();
			button.listbtn.setPreferredSize(null);
			sizes[1] = button.listbtn.getPreferredSize();
		});
		assertEquals(new Dimension(sizes[1].width / 3, sizes[1].height), sizes[0]);
	}
}

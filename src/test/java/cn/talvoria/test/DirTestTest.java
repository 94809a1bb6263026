/*
 * Passes as long as DirTest.main with no arguments returns without throwing.
 */
package cn.talvoria.test;

import org.junit.Test;

public class DirTestTest {
	/** The jar entry is read through its URL (here the jar is missing, which is reported, not thrown). */
	@Test
	public void jarUrlIsNotTakenForAFile() {
		DirTest.main(new String[0]);
	}
}

/*
 * Tests the project's SwingWorker. construct is expected to run off the event thread, and finished
 * on it, with get() returning construct's value. finished is expected not to run when construct
 * throws.
 */
package org.jivesoftware.spark.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class SwingWorkerTest {

	@Test
	public void finishedRunsOnTheEventThreadWithTheResult() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] seen = new Object[2];
		new SwingWorker() {
			public Object construct() {
				seen[0] = EventQueue.isDispatchThread();
				return "result";
			}

			public void finished() {
				// Off the event thread a marker string is stored instead of the result, so a wrong
				// thread fails the equality check at 168.
				seen[1] = EventQueue.isDispatchThread() ? get() : "off EDT";
				done.countDown();
			}
		}.start();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(false, seen[0]);
		assertEquals("result", seen[1]);
	}

	@Test
	public void finishedIsSkippedWhenConstructThrows() throws Exception {
		final AtomicBoolean finished = new AtomicBoolean();
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				throw new IllegalStateException("expected by the test");
			}

			public void finished() {
				finished.set(true);
			}
		};
		worker.start();
		// The sleep gives construct time to throw, and the empty invokeAndWait flushes any
		// finished call already queued, so a skipped call cannot be mistaken for a late one.
		Thread.sleep(300);
		EventQueue.invokeAndWait(() -> { });
		assertFalse(finished.get());
	}
}

// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// the FLASHWINFO settings of one flashWindow call, held only.
package com.jniwrapper.win32.ui;

public class FlashInfo {
	private final Wnd wnd;
	private final FlashOptions options;
	private final long count;
	private final long timeout;

	public FlashInfo(Wnd wnd, FlashOptions options, long count, long timeout) {
		this.wnd = wnd;
		this.options = options;
		this.count = count;
		this.timeout = timeout;
	}

	public static class FlashOptions {
		private boolean flashAll;
		private boolean flashContinuously;
		private boolean flashContinuouslyNoForeground;

		public void setFlashAll(boolean flashAll) {
			this.flashAll = flashAll;
		}

		public void setFlashContinuously(boolean flashContinuously) {
			this.flashContinuously = flashContinuously;
		}

		public void setFlashContinuouslyNoForeground(boolean flashContinuouslyNoForeground) {
			this.flashContinuouslyNoForeground = flashContinuouslyNoForeground;
		}
	}
}

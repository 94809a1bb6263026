// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// the FLASHWINFO settings of one flashWindow call; as flashing does nothing, nothing is kept.
package com.jniwrapper.win32.ui;

public class FlashInfo {
	public FlashInfo(Wnd wnd, FlashOptions options, long count, long timeout) {
	}

	public static class FlashOptions {
		public void setFlashAll(boolean flashAll) {
		}

		public void setFlashContinuously(boolean flashContinuously) {
		}

		public void setFlashContinuouslyNoForeground(boolean flashContinuouslyNoForeground) {
		}
	}
}

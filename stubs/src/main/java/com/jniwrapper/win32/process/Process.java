// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// a Win32 process. The stand-in starts no process (it could not drive its windows nor close it), so
// waitFor returns at once.
package com.jniwrapper.win32.process;

public class Process {
	public Process(String command) {
	}

	public void waitFor() {
	}
}

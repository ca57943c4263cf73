/*
 * Reports whether a debugger is currently connected, using Android's Debug class.
 */
package util.device.probe;

import android.os.Debug;

import util.a.y.signature.MethodMarker;

public class DebuggerDetector {
	
	@MethodMarker
	public boolean isDebuggerAttached() {
		return Debug.isDebuggerConnected();
	}

}

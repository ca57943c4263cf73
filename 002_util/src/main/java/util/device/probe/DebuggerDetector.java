package util.device.probe;

import android.os.Debug;

import util.collect2.ProbeMarker;

public class DebuggerDetector {
	
	@ProbeMarker
	public boolean isDebuggerAttached() {
		// True only while a debugger is attached at the moment of the call.
		return Debug.isDebuggerConnected();
	}

}

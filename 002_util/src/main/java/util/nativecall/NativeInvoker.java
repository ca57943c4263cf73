/*
 * Allocates a NativeBlock, stores the passcode pointer and mode in it, reads back an int status
 * and hands the block's pointer to the caller through opaqueStorage.
 */
package util.nativecall;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

import util.nativemem.NativeBlock;

public class NativeInvoker {

	public static NativeInvoker INSTANCE = new NativeInvoker();

	private NativeInvoker() {
	}

	public int invokeNative(PointerByReference opaqueStorage, Pointer passcode, int mode) {
		int result;
		try {
			NativeBlock block = new NativeBlock();
			block.allocate();
			block.storePointer(passcode);
			block.allocateInt(mode);
			result = block.readInt();
			opaqueStorage.setValue(block.getPointer());
		} catch (IOException e) {
			// -100 reports an IOException; opaqueStorage then keeps its old value.
			result = -100;
		}
		return result;
	}

}

/*
 * Single-method callback interface that is handed one byte array.
 */
package util.hex;

public interface ByteSink
{	
	void accept(byte[] value);
}

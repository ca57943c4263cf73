package util.stream2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
	private static int BUFFER_SIZE = 4096;
	
	public static byte[] readAllBytes( InputStream in ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream( in, out );
		return out.toByteArray();
	}
	
	/***
	 * Reads from the stream until the given amount of
	 * has been read or until the end of stream.
	 * 
	 * Returns the actual amount of bytes read.
	 */
	public static int readFully( InputStream in, byte[] buffer ) throws IOException
	{
		return readUpTo( in, buffer, 0, buffer.length );
	}
	
	/***
	 * Reads from the stream until the given size
	 * has been read or until the end of stream.
	 * 
	 * If successful, this function returns 'size'.
	 */
	public static int readUpTo( InputStream in, byte[] buffer, int offset, int size ) throws IOException
	{
		int total = 0;
		int read;

		for( ; total < size; total += read )
		{
			read = in.read( buffer, offset + total, size - total );

			if( read < 0 )
			{
				break;
			}
		}

		return total;
	}
	
	public static void copyStream( InputStream in, OutputStream out ) throws IOException
	{
		byte[] buffer = new byte[BUFFER_SIZE];

		int read = 0;
		while( ( read = in.read( buffer, 0, buffer.length ) ) >= 0 )
		{
			out.write( buffer, 0, read );
		}
	}
}

/*
 * Reads a whole input stream into memory at construction so it can be replayed many times through
 * fresh byte-array streams; length holds the number of bytes read.
 */
package com.melridex.mbsmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer{
	private InputStream source = null;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	public int length = 0;
	
	public StreamBuffer(InputStream is){
		source = is;
		// A read error is swallowed, which leaves length at 0 while data keeps any bytes that
		// arrived.
		try {
			this.length = readAll();
		}
		catch (IOException e) {
		}
	}
	
	private int readAll() throws IOException{
		int size = 0;
		byte[] buf = new byte[0x400];
		int readcnt = 0;
		while (true) {
			if ((readcnt = source.read(buf)) == -1) break;
			size += readcnt;
			data.write(buf, 0, readcnt);
		}
		return size;
	}
	
	public InputStream getInputStream(){
		return new ByteArrayInputStream(data.toByteArray());
	}
	
	public void close(){
		try {
			source.close();
			data.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}

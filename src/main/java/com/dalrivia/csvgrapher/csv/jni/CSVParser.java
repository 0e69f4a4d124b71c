/*
 * Wraps a native CSV parser whose state handle is kept in mNative. The static initializer loads
 * the native library, so the first use of the class loads it, even a call to the empty nop().
 * Callers construct the parser, may change the delimiter, call parse, then read cells, column
 * names and counts through the native methods. destroy releases the native state.
 */
package com.dalrivia.csvgrapher.csv.jni;

import com.dalrivia.csvgrapher.R;
import com.dalrivia.libs.base.utils.AndroidContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Parses a CSV file with the given delimiter through the native library.
 * Column -1 stands for the row number.
 */

public class CSVParser {
	long mNative;
	File mFile;
	long mTotalBytes;
	
	
	public static void nop() {
		
	}
	public CSVParser(final String fileName) {
		this(new File(fileName), ',');
	}
	
	public CSVParser(final String fileName, char del) {
		this(new File(fileName), del);
	}
	
	public CSVParser(File file, char del) {
		mFile = file;
		mNative = jniAllocate();
		// The size is read at construction, so totalBytes does not follow later changes to the
		// file.
		mTotalBytes = mFile.length();
		setDelimiter(del);
	}
	
	public void parse() throws IOException {
		// The checks run in this order, so a missing file gives FileNotFoundException before the
		// read and type checks.
		if ( ! mFile.exists() )
			throw new FileNotFoundException("could not find '" + mFile + "'");

		if ( ! mFile.canRead() ) 
			throw new IOException("cannot read file '" + mFile + "'");
	
	
		if ( mFile.isDirectory() )
			throw new IOException("file should not be a directory '" + mFile + "'");

	 
		if ( ! mFile.isFile() )
			throw new IOException("it's not a file '" + mFile + "'");
		
		jniSetFile(mFile.getAbsolutePath());
		jniParse();
	}
	
	public double getDouble(int row, int col) {
		// Column -1 yields the one-based row number, so row 0 gives 1.0; any other negative column
		// throws.
		if ( col == -1 ) {
			return (double)(row+1);
		}
		if ( col < 0 ) {
			throw new RuntimeException("invalid column number " + col);
		}
		return jniGetDouble(row, col);
	}
	
	public String getString(int row, int col) {
		if ( col == -1 ) {
			return (row+1) + "";
		}
		if ( col < 0 ) {
			throw new RuntimeException("invalid column number " + col);
		}
		return jniGetString(row, col);
	}
	
	public String getColumnName(int i) {
		return i == -1 ? AndroidContext.getContext().getString(R.string.row_number) : jniColName(i);
	}
	
	private native void 	jniDestroy();
	private native void 	jniSetFile( String fileName);
	private native void 	jniSetDelimiter( int delimiter);
	private native long jniAllocate();
	private native void	jniParse();
	private native double 	jniGetDouble( int row, int col);
	private native String 	jniGetString( int row, int col);
	private native String 	jniColName(int col);
	private native int	jniNumRows();
	private native int	jniNumCols();
	private native int	jniBytesRead();
	
	public int getNumRows() {
		return jniNumRows();
	}
	public int getNumCols() {
		return jniNumCols();
	}
	
	public int bytesRead() {
		return jniBytesRead();
	}
	
	public long totalBytes() {
		return mTotalBytes;
	}
	
	public void destroy() {
		// Zeroing mNative means repeated calls, including the one from finalize, reach jniDestroy
		// at most once.
		if ( mNative != 0 ) jniDestroy();
		mNative = 0;
	}
	@Override
	public void finalize() {
		destroy();
	}
	
	public long getNativeState() {
		return mNative;
	}
	public void setDelimiter(char delimiter) {
		jniSetDelimiter(delimiter);
	}
	
	private static native void registerNatives();
    static {
    	System.loadLibrary("dalrivia");
    	registerNatives();
    }
    

	
}

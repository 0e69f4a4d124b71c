/*
 * Builds a sorted array of x,y points from two columns of a CSVParser, and reads the x column as
 * dates when its values do not parse as numbers. prepare must run before getX, getY or count,
 * because mData is only set there.
 */
package com.dalrivia.csvgrapher.csv;

import android.util.Log;

import com.dalrivia.csvgrapher.csv.jni.CSVParser;
import com.dalrivia.csvgrapher.graph.XYData;
import com.dalrivia.csvgrapher.graph.XYDataArray;
import com.dalrivia.csvgrapher.time.StrToTime;
import com.dalrivia.libs.base.progress.FrameLimiter;
import com.dalrivia.libs.base.progress.ProgressEvent;
import com.dalrivia.libs.base.progress.ProgressListener;

import java.util.Date;

public class CSVXYData implements XYData {
	private static final String TAG = "CSVXYData";

	CSVParser mParser;
	int mColX, mColY;
	XYDataArray mData;
	boolean mIsXDate = false;
	FrameLimiter mLimiter = new FrameLimiter(null, 30.0);
	
	public CSVXYData(CSVParser parser, int colX, int colY) {
		mParser = parser;
		mColX = colX;
		mColY = colY;
	}
	
	
	public static boolean isValid(double x) {
		return !Double.isInfinite(x)  && !Double.isNaN(x);
	}
	
	/**
	 * The listener is called only when mLimiter.post() returns true, not once per row.
	 */
	void post(int i, int N, ProgressListener progressListener) {
		if ( mLimiter.post() ) {
			ProgressEvent progress = new ProgressEvent(this, i, N);
			if ( progressListener != null ) {
				progressListener.progressDidChange(progress);
			}
		}
	}
	
	
	/**
	 * Dates become seconds since the epoch, so 1500 ms gives 1.5; unparseable text gives NaN,
	 * which drops the row.
	 */
	double parseDate(String timeStr) {
		Date date = StrToTime.strToDate(timeStr);
		return date == null ? Double.NaN : date.getTime() / 1000.0;
	}
	
	String removeNonsense(String str) {
		return str.replace("%", "");
	}

	public void prepare(ProgressListener progressListener) {
		XYDataArray data = new XYDataArray();
		data.allocate(mParser.getNumRows());
		int N = mParser.getNumRows();
		for ( int i = 0; i < N; i++) {
			post(i,N,progressListener);
			double x,y;
			try {
				if ( isDateX() ) {
					String timeStr = mParser.getString(i, mColX);
					x = parseDate(timeStr);
				} else {
					try {
						x = mParser.getDouble(i, mColX);
					} catch (Throwable ex) {
						x = Double.NaN;
					}
					// Once any row's x parses as a date, mIsXDate stays true, and later rows go
					// straight to date parsing.
					if (! isValid(x) ) {
						x = parseDate(mParser.getString(i, mColX));
						if (isValid(x)) {
							mIsXDate = true;
						}
					}
				}
			} catch (Throwable ex) {
				// A failure while reading x skips the row without reading y.
				Log.e(TAG,Log.getStackTraceString(ex));
				continue;
			}

			try {
				y = mParser.getDouble(i, mColY);
			} catch (Throwable ex) {
				y = Double.NaN;
			}

			// Rows whose x or y is NaN or infinite are dropped, so count() can be below
			// getNumRows().
			if ( (isValid(x)) && ( isValid(y))) {
				data.add(x,y);
			}
		}
		mData = data;
		mData.sort();
		post(N,N,progressListener);
	}
	
	@Override
	public double getX(int i) {
		// Only indices at or past count() are checked here.
		if ( i >= count()) {
			throw new IndexOutOfBoundsException("index of " + i + " size is " + count());
		}
		return mData.getX(i);
	}

	@Override
	public double getY(int i) {
		if ( i >= count()) {
			throw new IndexOutOfBoundsException("index of " + i + " size is " + count());
		}
		return mData.getY(i);
	}

	@Override
	public boolean isDateX() {
		return mIsXDate;
	}

	@Override
	public int count() {
		return mData.count();
	}
	

}

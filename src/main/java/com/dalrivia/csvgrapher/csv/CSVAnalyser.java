/*
 * Inspects a CSV file on disk to guess its delimiter from per-line character counts, to check
 * whether it starts with a three-line report header, and to open it as a character reader. Setting
 * the file name reruns the header check at once. Delimiter detection runs lazily on the first
 * getDelimiter or getPosibleDelimiters call and is cached in possibleDelimeters. Detection reads
 * the file through open(null); open with a non-null listener also reports read progress.
 */
package com.dalrivia.csvgrapher.csv;

import android.util.Log;

import com.stackoverflow.answer.UnicodeBOMInputStream;
import com.dalrivia.csvgrapher.streams.ProgressInputStream;
import com.dalrivia.libs.base.autoclose.AutoClosePool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import org.apache.commons.io.IOUtils;

public class CSVAnalyser {
	private static final String TAG = "GraphLoader";
	
	String fileName;
	char delimiter; 
	char[] possibleDelimeters;
	List<String[]> csvData;
	boolean isAdmobData = false;

	boolean[] mIsDate;

	public CSVAnalyser(String fileStr) {
		setFileName(fileStr);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		detectIsAdmobData();
	}

	/**
	 * The first call runs detection and overwrites delimiter, so a value given to setDelimiter
	 * before that call is lost, while one given after it is kept.
	 */
	public char getDelimiter() {
		getPosibleDelimiters();
		return delimiter;
	}
	public String getFileName() {
		return fileName;
	}
	
	public String getDelimiterName() {
		return getDelimiterName(getDelimiter());
	}
	public static String getDelimiterName(char d) {
		String name;
		if ( d == '\t' ) {
			name = "TAB";
		} else if ( d == ' ' ) {
			name = "SPACE";
		} else {
			name = d + "";
		} 
		return name;
	}
	public char[] getPosibleDelimiters() {
		if ( possibleDelimeters == null ) {
			getBestDelimiter();
		}
		return possibleDelimeters;
	}

    public List<String[]> getCSVData() {
        return csvData;
    }

    public void setDelimiter(char d) {
		this.delimiter = d;
	}
	/**
	 * Returns '\0' without caching anything when the file cannot be opened, so a later call tries
	 * again.
	 */
	char getBestDelimiter() {
		if ( possibleDelimeters == null ) {
			InputStreamReader reader;
			try {
				reader = open(null);
			} catch (IOException ex) {
				return '\0';
			}
			BufferedReader breader = new BufferedReader(reader);
			int i;
			int linesRead = 0;
			
			// Per-line histogram indexed by line times 256 plus character code, for up to 100
			// lines; characters at or above 256 are not counted.
			int[] charCounts = new int[256*100];
			for ( i = 0; i < charCounts.length; i++ ) {
				charCounts[i] = 0;
			}
			int prevChar = 0;
			try {	
				while ( linesRead < 100 ) {
					try {
						int which = breader.read();
						if (( which < 256 ) ) {
							if ( which == -1 ) {
								break;//EOF 
							}
							// A run of \r and \n counts as one line break, so CRLF endings and
							// blank lines add no empty rows.
							if ( ( which == '\n' ) ||  ( which == '\r' )) {
								if ( ( prevChar != '\n' ) &&  ( prevChar != '\r' )) {
									linesRead++;
								}
							} else {
								charCounts[linesRead*256+which]++;
							}							
						}
						prevChar = which;
					} catch (IOException ex2) {
						ex2.printStackTrace();
						break;
					}
				}
			} finally {
				IOUtils.closeQuietly(breader);
			}
			// Counts the last line when the final character read is not '\n'; an empty file counts
			// as one line, which keeps the averages below from dividing by zero.
			if ( prevChar != '\n' ) {
				linesRead++;
			}
			if (linesRead > 100 ) {
				linesRead = 100;
			}
			double[] averages = new double[256];
			double[] variances = new double[256];
			int j;
			for ( j = 0; j < 256; j++ ) {
				variances[j] = 0.0;
				averages[j] = 0.0;
				for (i=0; i < linesRead; i++ ) {
					averages[j] += charCounts[i*256+j];
				}
				averages[j] = averages[j] / (double)linesRead;
			}
			// Variance here is the sum of squared deviations from the per-line mean, so a
			// character appearing equally often on every line scores zero.
			for ( j = 0; j < 256; j++ ) {
				variances[j] = 0.0;
				for (i=0; i < linesRead; i++ ) {
					double p = charCounts[i*256+j] - averages[j];
					variances[j] += p * p;
				}
				// Every other character gets 0.001 added and the comma is scaled by 0.98, so the
				// comma wins ties: with counts 3,3,3 it scores 0, while a tab with 2,2,2 scores
				// 0.001.
				if ( j != ',' ) {
					variances[j] += 0.001;
				}
			}
			variances[','] = variances[','] * 0.98; 
			//now remove characters that can't be delimiters
			boolean []valid = new boolean[256];
			// Only characters seen on at least one counted line are candidates; quotes, letters,
			// digits and line breaks are then excluded.
			for ( j = 0; j < 256; j++ ) {
				valid[j] = false;
				for (i=0; i < linesRead; i++ ) {
					if ( charCounts[i*256+j] > 0 ) {
						valid[j] = true;
						break;
					}
				}
			}
			valid['"'] = false;
			valid['\''] = false;
			for ( j = 'a'; j <= 'z'; j++ ) {
				valid[j] = false;
			}
			for ( j = 'A'; j <= 'Z'; j++ ) {
				valid[j] = false;
			}
			for ( j = '0'; j <= '9'; j++ ) {
				valid[j] = false;
			}
			valid['\n'] = false;
			valid['\r'] = false;
			
			//now pick the valid character with the smallest variance across lines
			int smallest_char = -1;
			int possible = 0;
			for ( i = 0; i < 256; i++ ) {
				if ( valid[i] ) {
					possible++;
					if ( smallest_char == -1 || variances[i] < variances[smallest_char] ) {
						smallest_char = i;
					}
				}
			}
			
			// With no candidate left the comma is used, and possibleDelimeters is then empty.
			if ( smallest_char == -1 ) {
				smallest_char = ',';
			}
			
			possibleDelimeters = new char[possible];
			int count = 0;
			for ( i = 0; i < 256; i++ ) {
				if ( valid[i] ) {
					possibleDelimeters[count] = (char)i;
					count++;
				}
			}
			
			delimiter = Character.toChars(smallest_char)[0];
		}
		return delimiter;
	}


	public boolean detectIsAdmobData() {
		isAdmobData = detectIsAdmobData(fileName);
		return isAdmobData;
	}
	/**
	 * Matches only when the first three lines start, ignoring case, with the three header strings.
	 * A missing line makes readLine return null, and the exception this causes counts as no match.
	 * The pool closes both readers on every exit, including the early returns.
	 */
	public boolean detectIsAdmobData(String file) {
		boolean isAdmobData = false;
		FileReader reader;
		try {
			reader = new FileReader(file);
		} catch (FileNotFoundException e1) {
			return false;
		}
		AutoClosePool pool = new AutoClosePool();
		pool.add(reader);
		try {
			BufferedReader breader = new BufferedReader(reader);
			pool.add(breader);
			String admobHeader []= {
				"report type",
				"start date",
				"end date",
			};
			for ( int i =0; i < admobHeader.length; i++ ) {
				String line;
				try {
					line = breader.readLine().toLowerCase(Locale.US);
					// A byte order mark reads as U+FEFF at the start of the first line.
					if (i == 0 && line.startsWith("\uFEFF")) {
						line = line.substring(1);
					}
				} catch (IOException | NullPointerException ex) {
					return false;
				}
				if ( ! line.startsWith(admobHeader[i])) {
					return false;
				}
				
			}
			isAdmobData = true;
		} finally {
			pool.close();
		}
		return isAdmobData;
	}


	
    static long fileSize(String fileName) {
    	File f = new File(fileName);
        return f.length();
    }
    
    public InputStreamReader open(Object progressListener) throws IOException {
    	InputStream stream = new FileInputStream(fileName);
    	if ( progressListener != null ) {
    		ProgressInputStream pstream = new ProgressInputStream(stream, fileSize(fileName));
    		pstream.eventBus().register(progressListener);
    		stream = pstream;
    	}
		UnicodeBOMInputStream bomInput = new UnicodeBOMInputStream(stream);

		bomInput.skipBOM();
		UnicodeBOMInputStream.BOM bom = bomInput.getBOM();

		// Only logs every charset name the platform offers; the reader's charset does not depend
		// on it.
		SortedMap<String,Charset> set = Charset.availableCharsets();
		Iterator<Charset> it = set.values().iterator();
		while ( it.hasNext() ) {
			Charset charset = it.next();
			Log.d(TAG,charset.name());
		}
		
		// A file without a byte order mark is decoded as UTF-8; otherwise the detected mark's name
		// picks the charset.
		if ( bom == UnicodeBOMInputStream.BOM.NONE ) {
			bom = UnicodeBOMInputStream.BOM.UTF_8;
		}
		bomInput.skipBOM();
		InputStreamReader reader = new InputStreamReader(bomInput, bom.toString());
        return reader;
	}
}

/*
 * Reads a whole input stream into a string, and parses comma- or tab-delimited text into a list of
 * maps keyed by a header row. The reader grows its buffer as it fills. Both delimited readers
 * share one parser, which takes the first row with a non-empty first cell as the header, names
 * blank header cells by position, and closes the stream when it finishes.
 */
package net.java.valnelio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import au.com.bytecode.opencsv.CSVReader;
import net.java.valnelio.common.type.ArgMap;

public class StringUtil {
	/**
	 * Returns null when the stream gives no bytes at all, and decodes the bytes with the
	 * platform's default charset.
	 */
	public static String read(InputStream is) throws IOException {
		int len = 0;
		byte[] buffer = new byte[32*1024];
		while ( true ) {
			int read = is.read(buffer, len, buffer.length - len);
			if ( read < 0 ) break;
			if ( read != 0 ) {
				len += read;
				// When a read fills the buffer exactly, for example at 32768 bytes, it doubles to
				// 65536 so the next read has room to write.
				if ( len == buffer.length ) {
					// buffer is full: double it in place
					byte[] buf2 = new byte[buffer.length * 2];
					System.arraycopy(buffer, 0, buf2, 0, buffer.length);
					buffer = buf2;
					continue;
				}
			}
		}
		return len != 0 ? new String(buffer, 0, len) : null;
	}
	
	public static List<ArgMap> readCSVStream(InputStream is) throws Exception {
		return readDelimitedStream(is, ',');
	}
	public static List<ArgMap> readTSVStream(InputStream is) throws Exception {
		return readDelimitedStream(is, '\t');
	}
	
	public static List<ArgMap> readDelimitedStream(InputStream is, char delim) throws Exception {
	  CSVReader csvReader = new CSVReader(new InputStreamReader(is), delim, '"', 0);
	  String[] line = null;
	  String[] cols = null;
	  List<ArgMap> lm = new ArrayList<ArgMap>();
	  try {
	  	// get the header row, if there is one
	  	while ( true ) {
		    cols = csvReader.readNext();
			  if ( cols != null ) {
				  if ( cols.length == 1 ) {
					  throw new Exception("Malformed CSV contet");
				  }
				  if ( cols[0].contains("<") ) {
					  throw new Exception("Malformed CSV contet");
				  }
					if ( cols[0].length() == 0 ) {
						continue;
					}
					for ( int i = 0; i < cols.length; i++ ) {
						if ( cols[i].length() == 0 ) {
							// Blank header cells get a name from their position, so an empty third
							// header cell becomes "Col C".
							cols[i] = "Col " + (char)('A' + i);
						}
					}
			  }
			  break;
	  	}
	  	if ( cols == null ) {
				throw new Exception("Malformed CSV contet");
	  	}
		  while ( (line = csvReader.readNext()) != null ) {  
			  ArgMap prow = new ArgMap();
			  for ( int i = 0; i < cols.length; i++ ) {
				  String c = cols[i];
				  // A data row shorter than the header keeps only its leading columns, and cells
				  // beyond the header's width are dropped.
				  if ( i < line.length ) {
					  prow.put(c, line[i]);
				  }
				  else {
					  break;
				  }
			  }
			  lm.add(prow);
		  }
	  }
	  catch (java.io.IOException ex) {
	  	ex.printStackTrace();
	  	// An I/O failure returns null rather than a partial list.
	  	return null;
	  }
	  finally {
		  try {
			  is.close();
		  }
		  catch ( IOException ex ) {
		  }
	  }
	  return lm;
	}
}

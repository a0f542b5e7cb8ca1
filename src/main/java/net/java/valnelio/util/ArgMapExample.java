/*
 * Walks through typical ArgMap use on one map: reading values with and without fallbacks, putting
 * strings, numbers, a nested map and a list, round-tripping the map and list through JSON, and
 * parsing in-memory CSV text into rows that are printed. main passes a new ArgMap, so every read
 * runs before the puts that follow.
 */
package net.java.valnelio.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import net.java.valnelio.common.type.ArgMap;

public class ArgMapExample {
	public static final String N_FIRST = "First";
	public static final String N_LAST = "Last";	
	public static final String N_COUNT = "Count";
	public static final String N_NUMBER = "Number";
	public static final String N_CITY = "City";
	public static final String N_ADDRESS1 = "Address1";
	public static final String N_DETAIL = "Detail";
	public static final String N_FIELD1 = "Field1";
	public static final String N_FIELD2 = "Field2";
	public static final String N_OPTIONS = "Options";
	
	public ArgMapExample() {
	}
	
	public static void main(String[] args) {
		new ArgMapExample().doStuff(new ArgMap());
	}
	
	/**
	 * Example of how to handle common ArgMap types.
	 */
	public void doStuff(ArgMap map) {
		// Typical fetches.
		String first = map.getString(N_FIRST);
		String last = map.getString(N_LAST,"Smith");
		int count = map.getInt(N_COUNT,100);
		// The float fallback is widened to double, and the same key is read again below at 64-bit
		// width.
		double number32 = map.getFloat32(N_NUMBER,3.14f);
		double number64 = map.getFloat64(N_NUMBER,3.14159);
		ArgMap detail = map.getArgMap(N_DETAIL);
		
		// Populating argmaps...
		map.put(N_FIRST,"Bob");
		map.put(N_COUNT,1024);
		map.put(N_NUMBER,3.14);
		ArgMap d = new ArgMap();
		d.put(N_FIELD1,"Test");
		d.put(N_FIELD2,"More Stuff");
		// The nested map d goes under N_DETAIL, the key read earlier with getArgMap.
		map.put(N_DETAIL,d);
		
		// Dealing with Lists
		List<String> list = new ArrayList<String>();
		list.add("ABC");
		list.add("DEF");
		map.put(N_OPTIONS,list);
		List<Object> options = map.getList(N_OPTIONS);
		
		// Dealing with JSON
		String json = JSON.encode(map);
		ArgMap decoded = JSON.decodeToArgMap(json);
		String lJSON = JSON.encode(list);
		List<Object> decodedList = JSON.decodeToList(lJSON);
		
		// Dealing with CSV...
		String csv = "First,Last\nBob,Smith\nJane,Doe";
		List<ArgMap> rows;
		try {
			// Any exception from parsing leaves rows empty, so the loop below prints nothing.
			rows = StringUtil.readCSVStream(new ByteArrayInputStream(csv.getBytes()));
		} catch (Exception e) {
			rows = new ArrayList<ArgMap>();
		}
		for (ArgMap row : rows) {
			System.out.println("First="+row.getString("First","")+", Last="+row.getString("Last",""));
		}
	}
	
}

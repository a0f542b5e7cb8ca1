package net.java.valnelio.common.type;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of named values with typed getters; JSON decodes objects into it.
 */
public class ArgMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	private static final Map<String, ArgConverter> converters = new HashMap<String, ArgConverter>();

	/**
	 * Converts objects of one type to an ArgMap and back; JSON writes them with a "_type" key
	 * that holds getArgTypeName().
	 */
	public interface ArgConverter {
		ArgMap toArgMap(Object o);
		Object fromArgMap(ArgMap map);
		String getArgTypeName();
	}

	/**
	 * Registers a converter under its getArgTypeName(); a converter for class C names itself
	 * with C's class name, so the encoder also finds it for C's instances.
	 */
	public static void registerArgConverter(ArgConverter converter) {
		converters.put(converter.getArgTypeName(), converter);
	}

	public static ArgConverter findArgConverter(String typeName) {
		return converters.get(typeName);
	}

	public String getString(String key) {
		return getString(key, null);
	}
	public String getString(String key, String def) {
		Object v = get(key);
		return v != null ? v.toString() : def;
	}

	public int getInt(String key, int def) {
		Object v = get(key);
		if ( v == null ) return def;
		return v instanceof Number ? ((Number)v).intValue() : Integer.parseInt(v.toString());
	}
	public float getFloat32(String key, float def) {
		Object v = get(key);
		if ( v == null ) return def;
		return v instanceof Number ? ((Number)v).floatValue() : Float.parseFloat(v.toString());
	}
	public double getFloat64(String key, double def) {
		Object v = get(key);
		if ( v == null ) return def;
		return v instanceof Number ? ((Number)v).doubleValue() : Double.parseDouble(v.toString());
	}

	public ArgMap getArgMap(String key) {
		return (ArgMap)get(key);
	}
	@SuppressWarnings("unchecked")
	public List<Object> getList(String key) {
		return (List<Object>)get(key);
	}
}

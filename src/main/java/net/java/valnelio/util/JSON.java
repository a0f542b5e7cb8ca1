package net.java.valnelio.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.valnelio.common.type.ArgMap;

public class JSON  {
	
		/**
		 * The output format for
	     * <a href="http://tools.ietf.org/html/rfc3339">RFC 3339</a> (also
	     * <a href="http://www.w3.org/TR/NOTE-datetime">W3C Note</a>) date
	     * and time.  Common usages include <i>xs:datetime</i> values as defined
	     * in
	     * <a href="http://www.w3.org/TR/xmlschema-2/">W3C Recommendation XML Schema Part 2</a>,
	     * and <i>ISO-8601</i> formats.
		 */	
	    public static final SimpleDateFormat RFC3339_FORMAT
	  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	/**
	 * Converts a JSON string to Java objects.
	 * @param src The JSON string to decode.
	 * @return The decoded object.
	 */
	public static Object decode(String src) {
		Object res;
		if ( src == null || src.length() == 0 ) {
			res = null;
		}
		else {			
			JSON.PosString source = new JSON.PosString();
			source.text = src;
			res = getObject(source);	
		}
		return res;
	}
	
	/**
	 * Converts a JSON string to Java objects.
	 * @param src The JSON encoded byte array to decode.
	 * @return The decoded object.
	 */
	public static Object decode(byte[] src) {
		Object res;
		if ( src == null || src.length == 0 ) {
			res = null;
		}
		else {			
			JSON.PosString source = new JSON.PosString();
			source.text = new String(src, StandardCharsets.UTF_8);
			res = getObject(source);	
		}
		return res;
	}
	
	public static ArgMap decodeToArgMap(String src) {
		return (ArgMap)decode(src);
	}
	
	/**
	 * Converts a JSON string to Java objects.
	 * @param src The JSON string to decode.
	 * @return The decoded object.
	 */
	public static <T> List<T> decodeToList(String src) {
		return (List<T>)decode(src);
	}
	/**
	 * Converts a JSON string to Java objects.
	 * @param src The JSON string to decode.
	 * @return The decoded object.
	 */
	public static Map<String, Object> decodeToMap(String src) {
		return (Map<String, Object>)decode(src);
	}	
	public static Map<String, Object> decodeToMap(byte[] src) {
		return (Map<String, Object>)decode(src);
	}
	
	/**
	 * Converts an arbitrary Java object into the JSON equivalent.
	 * @param o The Java object.  In the simplest case, this is just a boolean, Number, or String, but
	 * can also be an array or Collection that is converted into a JSON array, or a Map that is converted
	 * into a JSON object. It is also possible to use a native Java 'array' for representing a JSON array.
	 * @return The equivalent JSON string.
	 */
	public static String encode(Object o) {		
		return encode(o, 0);
	}	
	public static String encode(Object o, long indent) {
		JSON b = new JSON(indent);
		StringBuffer s = new StringBuffer();
		b.jsonObj(o, s);
		return s.toString();
	}	
	long indentLevel = 0;
	long indentOffset = 0;
	private JSON(long indentOffset) {
		this.indentOffset = indentOffset;
	}
	
	static final byte[] binToBase64= {
		  (byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',
		  (byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',
		  (byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',
		  (byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',
		  (byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',
		  (byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',
		  (byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',(byte)'2',(byte)'3',
		  (byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'+',(byte)'/' };
	
	public static String encodeToBase64(byte[] data) {
		int cbData = data.length;   
		byte[] aOut = new byte[( (cbData + 2) / 3 ) * 4];
		
    int cbSafe = cbData - cbData % 3;

    int o, i;
    for ( i = 0, o = 0; i < cbSafe; ) {
        int temp1 = data[i++] & 0xff;
        int temp2 = data[i++] & 0xff;
        int temp3 = data[i++] & 0xff;
        aOut[o++] = binToBase64[temp1 >>> 2];
        aOut[o++] = binToBase64[((temp1 << 4) | (temp2 >>> 4)) & 0x3f];
        aOut[o++] = binToBase64[((temp2 << 2) | (temp3 >>> 6)) & 0x3f];
        aOut[o++] = binToBase64[temp3 & 0x3f];
    }
		if ( cbSafe == cbData - 1 ) {
			 int temp1 = data[i++] & 0xff;
			 aOut[o++] = binToBase64[temp1 >>> 2];
			 aOut[o++] = binToBase64[(temp1 << 4) & 0x3f];
			 aOut[o++] = (byte)'=';
			 aOut[o++] = (byte)'=';
		} else if ( cbSafe == cbData - 2) {
			 int temp1 = data[i++] & 0xff;
			 int temp2 = data[i++] & 0xff;
			 aOut[o++] = binToBase64[temp1 >>> 2];
			 aOut[o++] = binToBase64[((temp1 << 4) | (temp2 >>> 4)) & 0x3f];
			 aOut[o++] = binToBase64[(temp2 << 2) & 0x3f];
			 aOut[o++] = (byte)'=';
		}

    return new String(aOut);    
	}	
	
	public static void main(String[] s) {
		Object m;
		m = decode("[1, [true, false, null, 12345, 12.35, 12e22, \"123jdjda\\u1234a\\\"a\\\\a\\/a\\ba\\fa\\na\\ra\\tabc\",{\"a\":\"c\",\"b\":2}], {}, []]");
		String ser = encode(m);
		System.err.println("[1, [true, false, null, 12345, 12.35, 12e22, \"123jdjda\\u1234a\\\"a\\\\a\\/a\\ba\\fa\\na\\ra\\tabc\",{\"a\":\"c\",\"b\":2}], {}, []]");
		System.err.println(m);
		System.err.println(ser);
	}
	
	public static Object getObject(PosString source) {
		Token t = getToken(source);
	  Object res = null;
		switch ( t.kind ) {
		case Token.ListEnd:
		case Token.MapEnd:
				res = null;
				break;
		case Token.String: case Token.Number: case Token.Boolean: case Token.Null: 				
			  res = t.val;
			  break;
		case Token.MapStart:
			ArgMap map = new ArgMap();
			while ( t.kind != Token.MapEnd ) {
				String key = (String)getObject(source);
				if ( key == null && source.lastToken.kind == Token.MapEnd ) {
					break; // trailing comma case
				}
				t = getToken(source);
				if ( t.kind == Token.Colon ) {
					Object o = getObject(source);
					if ( key.endsWith("_$t_sa") ) {
						key = key.replace("_$t_sa", "");
						List<String> os = (List<String>)o;
						String[] arr = new String[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							arr[i] = os.get(i);
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_fa") ) {
						key = key.replace("_$t_fa", "");
						List<Object> os = (List<Object>)o;
						float[] arr = new float[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Double ) {
								arr[i] = ((Double)so).floatValue();
							}
							else if ( so instanceof Long ) {
								arr[i] = ((Long)so).floatValue();
							}
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_da") ) {
						key = key.replace("_$t_da", "");
						List<Object> os = (List<Object>)o;
						double[] arr = new double[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Double ) {
								arr[i] = ((Double)so).doubleValue();
							}
							else if ( so instanceof Long ) {
								arr[i] = ((Long)so).doubleValue();
							}
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_la") ) {
						key = key.replace("_$t_la", "");
						List<Object> os = (List<Object>)o;
						long[] arr = new long[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Double ) {
								arr[i] = ((Double)so).longValue();
							}
							else if ( so instanceof Long ) {
								arr[i] = ((Long)so).longValue();
							}
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_ia") ) {
						key = key.replace("_$t_ia", "");
						List<Object> os = (List<Object>)o;
						int[] arr = new int[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Double ) {
								arr[i] = ((Double)so).intValue();
							}
							else if ( so instanceof Long ) {
								arr[i] = ((Long)so).intValue();
							}
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_sha") ) {
						key = key.replace("_$t_sha", "");
						List<Object> os = (List<Object>)o;
						short[] arr = new short[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Double ) {
								arr[i] = ((Double)so).shortValue();
							}
							else if ( so instanceof Long ) {
								arr[i] = ((Long)so).shortValue();
							}
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_ba") ) {
						key = key.replace("_$t_ba", "");
						List<Object> os = (List<Object>)o;
						byte[] arr = new byte[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Double ) {
								arr[i] = ((Double)so).byteValue();
							}
							else if ( so instanceof Long ) {
								arr[i] = ((Long)so).byteValue();
							}
						}
						o = arr;
					}
					else if ( key.endsWith("_$t_boa") ) {
						key = key.replace("_$t_boa", "");
						List<Object> os = (List<Object>)o;
						boolean[] arr = new boolean[os.size()];
						for ( int i = 0; i < arr.length; i++ ) {
							Object so = os.get(i);
							if ( so instanceof Boolean ) {
								arr[i] = ((Boolean)so).booleanValue();
							}
							else {
								arr[i] = false;
							}
						}
						o = arr;
					}


					map.put(key, o);
				}
				else {
			  	throw new RuntimeException("Invalid character at " + (source.pos - 1));					
				}
				t = getToken(source);
				if ( t.kind != Token.Comma && t.kind != Token.MapEnd ) {
					throw new RuntimeException("Invalid character at " + (source.pos - 1));
				}
			}
			res = map;
			ArgMap.ArgConverter ac = ArgMap.findArgConverter(map.getString("_type"));
			if ( ac != null ) {
				res = ac.fromArgMap(map);
			}
			break;

		case Token.ListStart:
			List<Object> list = new ArrayList<Object>();
			while ( t.kind != Token.ListEnd ) {
				Object o = getObject(source);
				if ( o == null && source.lastToken.kind == Token.ListEnd ) {
					break; // trailing comma case
				}
				list.add(o);
				t = getToken(source);
				if ( t.kind != Token.Comma && t.kind != Token.ListEnd ) {
					throw new RuntimeException("Invalid character at " + (source.pos - 1));
				}
			}
			res = list;
			break;
			default:
		  	throw new RuntimeException("Invalid character at " + (source.pos - 1));					
		}
		return res;					
	}	
		
private static Token getToken(JSON.PosString source) {
	Token t = new Token();
	char ch;
	do {
		ch = source.text.charAt(source.pos++);
		if ( ch == '"' ) {
		  StringBuffer sb = new StringBuffer();
		  while ( true ) {
			  ch= source.text.charAt(source.pos++);
			  if ( ch == '"') {
			  	break;
			  }
			  if ( ch == '\\' ) {
			      ch= source.text.charAt(source.pos++);
			  	switch (ch) {
				  	case 't': sb.append('\t'); break;
				  	case 'n': sb.append('\n'); break;
				  	case 'r': sb.append('\r'); break;
				  	case 'f': sb.append('\f'); break;
				  	case 'b': sb.append('\b'); break;
				  	case '"': sb.append('"'); break;
				  	case '/': sb.append('/'); break;
				  	case '\\': sb.append('\\'); break;
				  	case 'u':
				  		String uc = source.text.substring(source.pos, source.pos + 4);
				  		source.pos += 4;
				  		sb.append((char)Integer.parseInt(uc, 16));
				  		break;
			  	}
			  }
			  else {
			  	sb.append(ch);
			  }
		  }
		  t.kind = Token.String;
		  t.val = sb.toString();
			break;
		}
		else if ( ch == '{') {t.kind = Token.MapStart; break;}
		else if ( ch == '}') {t.kind = Token.MapEnd; break;}
		else if ( ch == '[') {t.kind = Token.ListStart; break;}
		else if ( ch == ']') {t.kind = Token.ListEnd; break;}
		else if ( ch == ':') {t.kind = Token.Colon; break;}
		else if ( ch == ',') {t.kind = Token.Comma; break;}
		else if ( ch == 'T' || ch == 't' ) {
			if ( source.text.substring(source.pos - 1, source.pos + 3).toLowerCase().equals("true") ) {
				t.kind = Token.Boolean; 
				t.val = Boolean.TRUE;
				source.pos += 3;
				break;
			}
			else {
	    	throw new RuntimeException("Invalid token at position " + (source.pos - 1));				
			}
		}
		else if ( ch == 'F' || ch == 'f' ) {
			if ( source.text.substring(source.pos - 1, source.pos + 4).toLowerCase().equals("false") ) {
				t.kind = Token.Boolean; 
				t.val = Boolean.FALSE;
				source.pos += 4;
				break;
			}
			else {
	    	throw new RuntimeException("Invalid token at position " + (source.pos - 1));				
			}
		}
		else if ( ch == 'N' || ch == 'n' ) {
			if ( source.text.substring(source.pos - 1, source.pos + 3).toLowerCase().equals("null") ) {
				t.kind = Token.Null; 
				t.val = null;
				source.pos += 3;
				break;
			}
			else {
	    	throw new RuntimeException("Invalid token at position " + (source.pos - 1));				
			}
		}
		else if ( ch >= '0' && ch <= '9' || ch == '-' ) {
			int start = source.pos - 1;
			while ( source.pos < source.text.length() && "0123456789-eE+.".indexOf(source.text.charAt(source.pos)) >= 0 ) source.pos++;
			String val = source.text.substring(start, source.pos).toLowerCase();
			if ( val.indexOf('.') >= 0 || val.indexOf('e') >= 0 ) {
				t.val = Double.valueOf(val);
			} else {
				t.val = Long.valueOf(val);
			}
			t.kind = Token.Number; 
			break;
		}
		else if ( " \n\r\t".indexOf(ch) >= 0 ) {
			// skip whitespace
		}
		else {
    	throw new RuntimeException("xxUnexpected character '" + source.text.charAt(source.pos - 1) + "' at " + source.pos + " str=" + source.text);
		}
	} while (t.kind == '\u0000' && source.text.length() >= source.pos );
	if (t.kind == '\u0000' ) t.kind = Token.End;
	source.lastToken = t;
	return t;
}
protected static class PosString {
	String text;
	int pos = 0;
	Token lastToken;
}


protected static class Token {
	final static char Boolean = 'b';
	final static char Number = '0';
	final static char String = '"';
	final static char MapStart = '{';
	final static char MapEnd = '}';
	final static char ListStart = '[';
	final static char ListEnd = ']';
	final static char Colon = ':';
	final static char Comma = ',';
	final static char End = 'e';
	final static char Null = 'n';
    char kind = '\u0000';
    Object val = null;
}
protected void indent(StringBuffer s) {
	if ( indentOffset != 0 ) {
		s.append('\n');
		for ( int i = 0; i < indentLevel; i++ ) {
			s.append(' ');
		}
	}
}

protected void jsonList(Collection<?> o, StringBuffer s) {
    boolean isFirst = true;
    s.append("[");
		indentLevel += indentOffset;
		indent(s);
    for (Object v : o) {
    	if ( !isFirst ) {
    		s.append(",");
    		indent(s);
    	}
        jsonObj(v, s);
        isFirst = false;
    }
	indentLevel -= indentOffset;
	indent(s);
    s.append("]");
}

protected void jsonMap(Map map, StringBuffer s) {
    s.append("{");
	indentLevel += indentOffset;
	indent(s);
	boolean isFirst = true;
    for ( String kv : (Set<String>)map.keySet() ) {
      if (kv == null) continue;
       Object v = map.get(kv);
       if ( v != null ) {
    	   StringBuffer ks = new StringBuffer();
    	   jsonObj(kv, ks);
    	   kv = ks.substring(1, ks.length() - 1); // the key, escaped as a JSON string
    	   if ( !isFirst ) {
    		   s.append(",");
    		   indent(s);
    	   }
    	   if ( v instanceof String[] ) {
             s.append("\"" + kv + "_$t_sa\":");
             jsonNativeArray(v, s);
    	   }
    	   else if ( v instanceof float[] ) {
        	s.append("\"" + kv + "_$t_fa\":");
           jsonNativeArray(v, s);
    	   }
    	   else if ( v instanceof double[] ) {
        	s.append("\"" + kv + "_$t_da\":");
           jsonNativeArray(v, s);
    	   }
    	   else if ( v instanceof long[] ) {
        	s.append("\"" + kv + "_$t_la\":");
           jsonNativeArray(v, s);
    	   }
    	   else if ( v instanceof int[] ) {
        	s.append("\"" + kv + "_$t_ia\":");
           jsonNativeArray(v, s);
    	   }
    	   else if ( v instanceof short[] ) {
        	s.append("\"" + kv + "_$t_sha\":");
           jsonNativeArray(v, s);
    	   }
    	   else if ( v instanceof byte[] ) {
        	s.append("\"" + kv + "\":");
           jsonObj(encodeToBase64((byte[])v), s);
    	   }
    	   else if ( v instanceof boolean[] ) {
	        	s.append("\"" + kv + "_$t_boa\":");
	           jsonNativeArray(v, s);
    	   }
    	   else {
          s.append("\"" + kv + "\":");
          jsonObj(v, s);
    	   }
        isFirst = false;
       }
    }
	indentLevel -= indentOffset;
	indent(s);
    s.append("}");
}

protected void jsonNativeArray(Object o, StringBuffer s) {
    s.append("[ ");
	indentLevel += indentOffset;
	indent(s);
    // many, many kinds of primitive arrays..
	if ( o instanceof short[] ) {
		short[] cast = (short[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i]);
		}
	}
	else if ( o instanceof int[] ) {
		int[] cast = (int[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i]);
		}
	}
	else if ( o instanceof long[] ) {
		long[] cast = (long[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i]);
		}
	}
	else if ( o instanceof float[] ) {
		float[] cast = (float[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i]);
		}
	}
	else if ( o instanceof double[] ) {
		double[] cast = (double[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i]);
		}
	}
	else if ( o instanceof byte[] ) {
		byte[] cast = (byte[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i]);
		}
	} 
	else if ( o instanceof boolean[] ) {
		boolean[] cast = (boolean[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			s.append(cast[i] ? "true" : "false");
		}
	} 
	else if ( o instanceof String[] ) {
		String[] cast = (String[])o;
		for ( int i = 0; i < cast.length; i++ ) {
			if ( i > 0 ) {
				s.append(", ");
			}
			jsonObj(cast[i], s);
		}
	}
	indentLevel -= indentOffset;
	indent(s);
	s.append(" ]");
}

protected void jsonObj(Object o, StringBuffer s) {
    if (o == null) {
    	s.append("null");
    	return;
    }
    if ( o instanceof ArgMap.ArgConverter ) {
    	ArgMap.ArgConverter ac = (ArgMap.ArgConverter)o;
    	ArgMap m = ac.toArgMap(o);
    	m.put("_type", ac.getArgTypeName());
    	jsonObj(m, s);
    }
    else {
	    ArgMap.ArgConverter ac = ArgMap.findArgConverter(o.getClass().getName());
	    if ( ac != null ) {
	    	ArgMap m = ac.toArgMap(o);
	    	m.put("_type", ac.getArgTypeName());
	    	jsonObj(m, s);
	    }
	    else if (o instanceof Map) {
	        jsonMap((Map) o, s);
	    }
	    else if (o instanceof Collection) {
	        jsonList((Collection<?>) o, s);
	    }
	    else if (o instanceof Object[]){
	        jsonObjArray((Object[]) o, s);
	    }
	    else if ( o instanceof Date ) {
	    	s.append('\"');
	    	synchronized ( RFC3339_FORMAT ) { // SimpleDateFormat is not thread-safe
	    		s.append(RFC3339_FORMAT.format((Date)o));
	    	}
	    	s.append('\"');
	    }
	    else if ( o instanceof byte[] ) {
	    	jsonObj(encodeToBase64((byte[])o), s);
	    }
	    else if ( o instanceof boolean[] || o instanceof short[] || o instanceof int[]
	    		|| o instanceof long[] || o instanceof float[] || o instanceof double[] ) {
	    	jsonNativeArray(o, s);
	    }
	    else {
	      String str = o.toString();
	      if ((o instanceof Number) || (o instanceof Boolean) || o == null) {
	        s.append(str);
	      } else {
	        s.append('\"');
	        for (int i = 0; i < str.length(); i++) {
	          char c = str.charAt(i);
	          if (c == '\\') // backslash
	            s.append("\\\\");
	          else if  (c == '"') // double quote 
	            s.append("\\\"");
	          else if (c < ' ') {  // non-printable 
	        	s.append('\\');
	            // short escapes for well-known unprintables
	            if (c == '\b')
	              s.append('b');
	            else if (c == '\f')
	              s.append('f');
	            else if (c == '\n')
	              s.append('n');
	            else if (c == '\r')
	              s.append('r');
	            else if (c == '\t') // tab 
	              s.append('t');
	            else {
	              // convert to 4 hex chars
	              s.append("u00" + "0123456789abcdef".charAt(c / 16) + "0123456789abcdef".charAt(c % 16));
	            }
	          }
	          else s.append(c);
	        }
	        s.append('\"');
	      }
	    }
    }   
}

protected void jsonObjArray(Object[] o, StringBuffer s) {
	s.append("[");
	indentLevel += indentOffset;
	indent(s);
	boolean isFirst = true;
	for (int i = 0; i < o.length; i++) {
		Object v = o[i];
		if ( !isFirst ) {
			s.append(",");
			indent(s);
		}
		jsonObj(v, s);
		isFirst = false;
	}
	indentLevel -= indentOffset;
	indent(s);
	s.append("]");
}
}

/*
 * Holds one string key and an arbitrary value in public, mutable fields.
 */
package com.velverel.VTRENDSVicunha2.Utils;

public class JsonData {

	public String key;
	public Object value;
	
	public JsonData(String k, Object v){
		key = k;
		value = v;
	}

}

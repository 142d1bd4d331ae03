/*
 * Serializable pair of a tag string and a map of values; serializing it needs the map and its
 * values to be serializable.
 */
package com.garviria.utils;

import java.io.Serializable;
import java.util.Map;

public class MyData implements Serializable {

	private static final long serialVersionUID = 1L;
	public Map<String, Object> map;
	public String tag;
	
	public MyData(String tag, Map<String, Object> map){
		this.tag=tag;
		this.map=map;
	}
	
}

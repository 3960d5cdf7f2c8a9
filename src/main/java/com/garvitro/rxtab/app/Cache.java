/*
 * Keeps named in-memory key/value stores. createCache registers one Cache per type string and
 * returns that same Cache on later calls, while getCache only looks it up and gives null when the
 * type is absent.
 */
package com.garvitro.rxtab.app;

import java.util.HashMap;
import java.util.Map;

public class Cache {
	private final Map<Object, Object> data = new HashMap<Object, Object>();
	
	public static Cache cache = new Cache();
	public static final String RX_FILLER = "R";
	private Cache() {
	
	}
	
	private static Map<String, Cache> instances = new HashMap<String, Cache>();
	
	public static Cache createCache(String type){
		Cache c = instances.get(type);
		if(c == null){
			c = new Cache();
			instances.put(type, c);
		}
		return c;
	}
	
	public static Cache getCache(String type) {
		Cache c = instances.get(type);
		return c;
	}

	public Object get(Object key){
		return data.get(key);
	}
	
	public void put(Object key, Object obj){
		data.put(key, obj);
	}
	
	/**
	 * Only empties the registry. Caches already handed out keep their entries.
	 */
	public static void freeAll() {
		instances.clear();
	}
	
	/**
	 * Clears this store's entries and removes it from the registry, so a later createCache with
	 * its type builds a new, empty Cache.
	 */
	public void free(){
		data.clear();
		instances.values().remove(this);
	}
}

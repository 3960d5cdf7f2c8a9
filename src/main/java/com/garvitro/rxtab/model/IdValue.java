package com.garvitro.rxtab.model;

/**
 * An id with its label, e.g. a pick-list entry or a sync row (object id and type).
 */
public class IdValue {

	private final int id;

	private final String value;

	public IdValue(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}

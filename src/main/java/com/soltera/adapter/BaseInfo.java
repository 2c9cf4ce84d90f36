package com.soltera.adapter;

/**
 * An item with an id and a name.
 */
public class BaseInfo {
	protected String id;
	protected String name;

	public BaseInfo() {}

	public BaseInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}
}

/*
 * Group entry that passes only an id and a name on to BaseInfo.
 */
package com.soltera.adapter;

public class GroupInfo extends BaseInfo {
	public GroupInfo() {}
	public GroupInfo(String id,String name) {
		super(id,name);
	}
}

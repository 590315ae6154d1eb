package com.melridex.mbsmap;

/**
 * An entry of key, value and tag bound to its owning collection.
 */
public class Item {
	final ItemCollection owner;
	public String key;
	public String value;
	public String tag;
	public Item(ItemCollection owner) {
		super();
		this.owner = owner;
		this.key=null;
		this.value=null;
		this.tag=null;
	}
}

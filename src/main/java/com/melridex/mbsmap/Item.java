package com.melridex.mbsmap;

/**
 * One path of an icon: its style, path data and clip rule, bound to its owning collection.
 */
public class Item {
	final ItemCollection owner;
	public String style;
	public String path;
	public String clipRule;
	public Item(ItemCollection owner) {
		super();
		this.owner = owner;
		this.style=null;
		this.path=null;
		this.clipRule=null;
	}
}

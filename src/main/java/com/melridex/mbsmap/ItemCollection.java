/*
 * Groups icon paths under a title, subtitle and size; addItem skips null paths and creates the
 * list on the first add.
 */
package com.melridex.mbsmap;

import java.util.ArrayList;

public final class ItemCollection {
	
	public int size = 40;
	public String title = null;
	public String subtitle = null;
	public ArrayList items = null;

	protected void addItem(String style,String path,String clipRule){
		if(path != null){
			Item item = new Item(this);
			item.style =style;
			item.path = path;
			item.clipRule = clipRule;
			if(this.items ==null)this.items =new ArrayList();
			items.add(item);
		}
	}
}

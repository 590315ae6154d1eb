/*
 * Holds a raw list of items, which starts empty, plus an index and the fragment that owns them.
 */
package com.melridex.map;

import java.util.ArrayList;
import java.util.List;

class ItemHolder{
	
	public List items;
	
	public int index;
	
	final IndoorMapFragment outer;
	
	ItemHolder(IndoorMapFragment outer){
		this.outer=outer;
		items=new ArrayList();
	}
}

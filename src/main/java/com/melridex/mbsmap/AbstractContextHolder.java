/*
 * Base class that keeps one Android Context, fixed at construction, for subclasses to use.
 */
package com.melridex.mbsmap;

import android.content.Context;

public abstract class AbstractContextHolder {

	protected final Context context;
	
	public AbstractContextHolder(Context context) {
		this.context = context;
	}
}

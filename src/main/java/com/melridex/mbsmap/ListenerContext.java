package com.melridex.mbsmap;

import android.content.Context;

public class ListenerContext extends EdgeSlopView {

	private final Callback listener;

	public ListenerContext(Context context, Callback listener) {
		super(context);
		this.listener = listener;
	}

}

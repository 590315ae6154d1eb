/*
 * Image view that keeps two drawables and shows one on request: setUnfocusDrawable stores and
 * shows its drawable at once, setFocusDrawable only stores, and updateDrawableForFocus shows
 * whichever matches the flag. Null arguments are ignored, so a stored drawable can be replaced but
 * not cleared.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FocusableImageView extends ImageView {

	Drawable unfocusDrawable = null;
	Drawable focusDrawable = null;
	
	public FocusableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusableImageView(Context context) {
		super(context);
	}
	
	/**
	 * If the matching drawable was never set, the current image stays, e.g. passing true before
	 * any setFocusDrawable call changes nothing.
	 */
	public void updateDrawableForFocus(boolean isFocused) {
		if(isFocused) {
			if(focusDrawable != null) {
				super.setImageDrawable(focusDrawable);
			}
		} else {
			if(unfocusDrawable != null) {
				super.setImageDrawable(unfocusDrawable);
			}
		}
	}
	
	public void setFocusDrawable(Drawable drawable) {
		if(drawable != null) {
			focusDrawable = drawable;			
		}
	}
	
	public void setUnfocusDrawable(Drawable drawable) {
		if(drawable != null) {
			unfocusDrawable = drawable;
			super.setImageDrawable(unfocusDrawable);
		}
	}

}

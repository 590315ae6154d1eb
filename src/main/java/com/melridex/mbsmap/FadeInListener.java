/*
 * Animation listener that removes the animation from one tile image when its fade-in ends;
 * TileMapLayout.fadeIn creates one for each tile it fades.
 */
package com.melridex.mbsmap;

import android.view.animation.Animation;
import android.widget.ImageView;

class FadeInListener implements Animation.AnimationListener
{
	final TileMapLayout tileLayout;
	final ImageView imageView;
	
	FadeInListener(TileMapLayout tileMapLayout, ImageView imageView)
	{
		super();
		tileLayout = tileMapLayout;
		this.imageView = imageView;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Clearing here detaches the finished animation from the view.
		imageView.clearAnimation();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}

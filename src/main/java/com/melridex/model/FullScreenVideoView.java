/*
 * A VideoView that first measures to the size its parent allows, then shrinks one side so the view
 * matches the aspect ratio set through setVideoWidth and setVideoHeight. Both sizes start at zero,
 * and until both are positive the view keeps the default measured size.
 */
package com.melridex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 包含一个全屏的VideoView
 */
public class FullScreenVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        this.videoHeight = height;
    } 
    

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        this.videoWidth = width;
    }
    
    
    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Shrink one side so the view keeps the video's aspect ratio
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the two ratios without division: a 1920x1080 video in a
            // 1000x1000 space gives 1920000 > 1080000, so height becomes 1000*1080/1920 = 562
            // after integer division.
            if ( videoWidth * height  > width * videoHeight ) {
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height  < width * videoHeight ) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }   
}

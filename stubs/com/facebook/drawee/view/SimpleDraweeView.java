/*
 * Stand-in for Fresco's image view: an ImageView that shows the image of an address through the
 * pipeline's disk cache.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // A null address throws here; Fresco's view accepts null.
        Fresco.getImagePipeline().show(this, uri.toString());
    }
}

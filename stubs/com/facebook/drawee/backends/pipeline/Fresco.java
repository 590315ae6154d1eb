/*
 * Stand-in for Fresco's entry point (com.facebook.fresco, served only as an AAR with native parts):
 * initialize(Context) makes the one image pipeline, with its disk cache in the app's cache folder.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;

public class Fresco {
    private static ImagePipeline pipeline;

    public static void initialize(Context context) {
        if (pipeline == null) {
            pipeline = new ImagePipeline(new File(context.getCacheDir(), "image_cache"));
        }
    }

    /**
     * Null before initialize in this stub; Fresco throws instead.
     */
    public static ImagePipeline getImagePipeline() {
        return pipeline;
    }
}

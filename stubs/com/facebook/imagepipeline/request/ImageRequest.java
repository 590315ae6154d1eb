/*
 * Stand-in for Fresco's image request: the address of one image.
 */
package com.facebook.imagepipeline.request;

public class ImageRequest {
    private final String uri;

    private ImageRequest(String uri) {
        this.uri = uri;
    }

    public static ImageRequest fromUri(String uri) {
        return new ImageRequest(uri);
    }

    /**
     * Gives a String; Fresco's ImageRequest gives a Uri.
     */
    public String getSourceUri() {
        return uri;
    }
}

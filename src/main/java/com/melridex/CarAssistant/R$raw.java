package com.melridex.CarAssistant;

/**
 * Raw resource IDs, in name order, running consecutively from 2131034112 to 2131034114.
 */
public final class R$raw {
    public static final int motion = 2131034112;
    public static final int splashvideo = 2131034113;
    public static final int subtle = 2131034114;

    public R$raw() {
    }
}

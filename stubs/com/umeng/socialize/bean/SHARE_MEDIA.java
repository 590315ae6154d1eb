/*
 * Stand-in for the Umeng social SDK: where a share went. Shares go through Android's share
 * sheet here, so the platform is the app the user picked there.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    GENERIC
}

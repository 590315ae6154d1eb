/*
 * Stand-in for the Umeng social SDK: the listener of a share.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    private SocializeListeners() {
    }

    public interface SnsPostListener {
        void onStart();

        /** stCode 200: the content went to the platform. */
        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}

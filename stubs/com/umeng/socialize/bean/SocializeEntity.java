/*
 * Stand-in for the Umeng social SDK: the content that was shared.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String content;

    public SocializeEntity(String content) {
        this.content = content;
    }
}

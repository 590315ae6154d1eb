package com.melridex.mbsmap;

/**
 * 加载数据回掉
 * 
 */
public interface LoadResultListener {

    /**
     * 加载成功
     */
    void onSuccess(String result);

    /**
     * 加载失败
     */
    void onFailure(String error);
}

/*
 * Static SDK entry points: two URL getters forward to UrlBuilder, and initialize stores the
 * context, saves appId and token with TokenManager when an instance exists, and sets the storage
 * root.
 */
package com.melridex.mbsmap;

import android.content.Context;

public class MapSdkFacade {
    
    public static String getRequestPath() {
        return UrlBuilder.getRequestPath();
    }
    
    public static String getQueryUrl(String projection) {
        return UrlBuilder.getQueryUrl(projection);
    }

    public static void initialize(Context context, String appId, String token, String name) {
        SessionManager sm = SessionManager.getInstance();
        sm.setContext(context);
        
        TokenManager tm = TokenManager.getInstance();
        if (tm != null) {
            tm.saveAccessSecret(appId, token);
        }
        
        // A null name falls back to the app's package name.
        if (name == null) {
            name = sm.getContext().getPackageName();
        }
        StorageManager.getInstance().setRootDir(context, name);
    }
    
}

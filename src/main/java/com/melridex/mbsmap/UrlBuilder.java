/*
 * Builds request URLs and fetches tokens through TokenManager. Endpoint names come from
 * NetUtil.decryptParam and host parts from ServerUrls. The frame and space builders join an
 * endpoint name with spid, frno and city query parameters, and they return null when a required id
 * is missing.
 */
package com.melridex.mbsmap;

public class UrlBuilder {

    /**
     * Returns the token that TokenManager holds, whereas fetchNewToken calls fetchToken instead.
     */
    public static String getAccessToken() {
        TokenManager tm = TokenManager.getInstance();
        String token = tm.getToken();
        return token;
    }
    
    /**
     * Prefixes postFix with ServerUrls' primary part and adds no separator, so postFix supplies
     * its own.
     */
    public static String getServiceUrl(final String postFix) {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.getPrimaryUrlPart());
        sb.append(postFix);
        return sb.toString(); 
    }
    
    public static String buildFrameUrl(String mallId, String floorNo) {
        if (mallId == null || floorNo == null) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        // Example: mallId 12 and floorNo 3 give the endpoint name followed by ?spid=12&frno=3.
        sb.append(NetUtil.decryptParam("ZnJiZWFjb24")).append("?")
          .append("spid=").append(mallId)
          .append("&frno=").append(floorNo); 
        return sb.toString();
    }

    /**
     * Null mallId or floorNo yields null. city is optional and, when present, is appended
     * last.
     */
    public static String buildCityFrameUrl(String city, String mallId, String floorNo) {
        if (mallId == null || floorNo == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(NetUtil.decryptParam("ZnJtYXA"));
        sb.append("?");
        sb.append("spid=");
        sb.append(mallId);
        sb.append("&frno=");
        sb.append(floorNo);
        if (city != null) {
            sb.append("&city=");
            sb.append(city);
        }
        return sb.toString();
    }
    
    /**
     * isMe chooses between two endpoint names. A null mallId yields null, and city is added only
     * when non-null.
     */
    public static String buildSpaceUrl(String city, String mallId, boolean isMe) {
        if (mallId == null) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(isMe ? NetUtil.decryptParam("c3BmbG9vcjI") : NetUtil.decryptParam("c3BmbG9vcg")).append("?").append("spid=").append(mallId);
        if (city != null) {
            sb.append("&city=");
            sb.append(city);
        }
        return sb.toString();
    }
    
    public static String fetchNewToken() {
        TokenManager tm = TokenManager.getInstance();
        String token = tm.fetchToken();
        return token;
    }
    
    /**
     * Returns the secondary URL part followed by a question mark, for callers to append the query.
     */
    public static String getQueryUrl(String token) {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.getSecondaryUrlPart()).append("?");
        return sb.toString();
    }
    
    public static String getRequestPath() {
        return NetUtil.decryptParam("L21lc3NhZ2Utd2ViL2NsaWVudENvbnRyb2xsZXIvZ2V0TGF0ZXN0TWVzc2FnZVN0YXR1cy5tdmM");
    }

    public static String buildTrackUrl(String accessToken) {
        // The token is appended as it is after ?t=, so a null token becomes the text null.
        StringBuilder sb = new StringBuilder(NetUtil.decryptParam("YWxsaWNvbg")).append("?t=" + accessToken);
        return sb.toString();
    }
    
}

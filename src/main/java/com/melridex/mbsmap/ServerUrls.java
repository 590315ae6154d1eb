/*
 * Builds server URL parts by passing constant strings through StringCodec.asWritten. getBaseUrl
 * logs the converted base and returns it with '/' appended, and getSegment returns a slice of one
 * converted constant.
 */
package com.melridex.mbsmap;

import android.util.Log;

public class ServerUrls {

    public static String getBaseUrl(){
        String encoded = "aHR0cDovL3d3dy53aWRpdHUuY24";
        String baseUrl = StringCodec.asWritten(encoded);
        Log.d("url = -------   ",baseUrl+"");
        return StringCodec.asWritten("aHR0cDovL3d3dy53aWRpdHUuY24") + '/';
    }

    /**
     * end is an end index, not a length: off 2 and end 5 give three characters.
     */
    public static String getSegment(int off,int end){
        return substring(StringCodec.asWritten("U1RSQkdFTVBUWURTQkxEUElDT05TUVVFR0FURVRYVERMSU5FQ0hFSU5DSUlDUE9JTlRFTlRMRw"), off,end);
    }

    private static String substring(String str, int off,int end){
        // Throws StringIndexOutOfBoundsException when off or end lies outside the string or off is
        // greater than end.
        String sub = str.substring(off,end);
        return sub;
    }

    public static String getPrimaryUrlPart(){
          return StringCodec.asWritten("L2NrZGgtd2ViL2FjY2Vzc190b2tlbi5tdmM/Y2xpZW50X2lkPQ");
    }

    public static String getSecondaryUrlPart(){
        return StringCodec.asWritten("L2NrZGgtd2ViL2Rvd25sb2FkLm12Yw");
    }
}

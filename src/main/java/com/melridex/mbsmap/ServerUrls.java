package com.melridex.mbsmap;

import android.util.Log;

public class ServerUrls {

    public static String getBaseUrl(){
        String test = "aHR0cDovL3d3dy53aWRpdHUuY24";
        String dd = StringCodec.onFail(test);
        Log.d("url = -------   ",dd+"");
        // The trailing '/' lets callers append a path directly.
        return StringCodec.onFail("aHR0cDovL3d3dy53aWRpdHUuY24") + '/';
    }

    /**
     * len is passed on as an end index, not a length: off 2 and len 5 give three characters.
     */
    public static String getSegment(int off,int len){
        return substring(StringCodec.onFail("U1RSQkdFTVBUWURTQkxEUElDT05TUVVFR0FURVRYVERMSU5FQ0hFSU5DSUlDUE9JTlRFTlRMRw"), off,len);
    }

    private static String substring(String str, int off,int len){
        String sub = str.substring(off,len);
        return sub;
    }

    public static String getPrimaryUrlPart(){
          return StringCodec.onFail("L2NrZGgtd2ViL2FjY2Vzc190b2tlbi5tdmM/Y2xpZW50X2lkPQ");
    }

    public static String getSecondaryUrlPart(){
        return StringCodec.onFail("L2NrZGgtd2ViL2Rvd25sb2FkLm12Yw");
    }
}

/*
 * Stand-in for the Umeng update SDK (an app-store service): what an update check found.
 */
package com.umeng.update;

public class UpdateResponse {
    /** What the update brings, shown in the update dialog. */
    public final String updateLog;

    /**
     * Umeng's also carries the version and download path.
     */
    public UpdateResponse(String updateLog) {
        this.updateLog = updateLog;
    }
}

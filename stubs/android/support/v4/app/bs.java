/*
 * Stand-in for the support library's notification builder (support-v4, shipped under the
 * obfuscated name android.support.v4.app.bs). Each call is handed on to the framework's
 * Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class bs {
    private final Notification.Builder builder;

    public bs(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Title. */
    public bs a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public bs b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public bs a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Sound. */
    public bs a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Content intent. */
    public bs a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Progress bar. */
    public bs a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** Build. */
    public Notification a() {
        return builder.build();
    }
}

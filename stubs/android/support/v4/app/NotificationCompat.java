/*
 * Stand-in for the support library's notification builder (support-v4, shipped under the
 * name NotificationCompat.Builder). Each call is handed on to the framework's
 * Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
public static class Builder {
    private final Notification.Builder builder;

    public Builder(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Title. */
    public Builder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public Builder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public Builder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Sound. */
    public Builder setSound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Content intent. */
    public Builder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Progress bar. */
    public Builder setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** Build. */
    public Notification build() {
        return builder.build();
    }
}
}

/*
 * Stand-in for the Umeng feedback service (an outside service, not rebuilt): each message sent is
 * added as a line to the outbox file feedback_outbox.txt in the app's files folder, and logged.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FeedbackSender {
    public static void send(Context context, String message) {
        try (FileOutputStream out = context.openFileOutput("feedback_outbox.txt", Context.MODE_APPEND)) {
            out.write((message.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FeedbackSender", "not sent", e);
            return;
        }
        Log.i("FeedbackSender", "sent " + message);
    }
}

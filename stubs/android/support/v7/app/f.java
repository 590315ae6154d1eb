/*
 * Stand-in for the support library's app-compat activity base (appcompat-v7, shipped under the
 * obfuscated name android.support.v7.app.f). Only what the app calls: a(Toolbar) sets the toolbar
 * as the action bar, handed on to the framework's Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class f extends Activity {
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

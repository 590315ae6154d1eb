/*
 * Stand-in for the support library's app-compat activity base (appcompat-v7's ActionBarActivity).
 * Only what the app calls: setSupportActionBar(Toolbar) sets the toolbar
 * as the action bar, handed on to the framework's Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

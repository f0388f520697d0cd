package nz.co.meldavia.android.appcompat.app;

import android.support.v7.app.ActionBarActivity;

/**
 * Base for the library's app-compat activities.
 */
public class JSAActionBarActivity extends ActionBarActivity {
}

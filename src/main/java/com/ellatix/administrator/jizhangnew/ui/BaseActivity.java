package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;

/**
 * Base of the form screens.
 */
public class BaseActivity extends Activity {
}

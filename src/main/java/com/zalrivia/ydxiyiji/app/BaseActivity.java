/*
 * Base activity whose initData and initView hooks do nothing unless overridden.
 */
package com.zalrivia.ydxiyiji.app;

import android.app.Activity;

public class BaseActivity extends Activity {

    protected void initData() {
    }

    protected void initView() {
    }
}

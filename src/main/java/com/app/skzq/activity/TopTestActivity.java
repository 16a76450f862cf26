/*
 * Declares an activity that adds nothing to CommonMenuActivity, so all of its behavior comes from
 * that base class.
 */
package com.app.skzq.activity;

import com.app.skzq.common.CommonMenuActivity;

public class TopTestActivity extends CommonMenuActivity {

}

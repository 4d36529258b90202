/*
 * Declares an activity with no members, relying only on BaseActivity.
 */
package org.rendara.badminton.activitys;

import org.rendara.badminton.base.BaseActivity;

public class QuickLoginActivity extends BaseActivity {
}

package org.rendara.badminton.activitys;

import org.rendara.badminton.base.BaseActivity;

/**
 * 修改密码
 */

public class ChangePwdActivity extends BaseActivity {
}

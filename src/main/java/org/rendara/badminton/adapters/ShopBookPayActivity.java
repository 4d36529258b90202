/*
 * An activity that takes click events with an empty handler, so clicks do nothing.
 */
package org.rendara.badminton.adapters;

import android.view.View;

import org.rendara.badminton.base.BaseActivity;

public class ShopBookPayActivity extends BaseActivity implements  View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

}

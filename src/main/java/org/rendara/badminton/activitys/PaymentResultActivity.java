/*
 * Shows a fixed payment-result screen with no data passed in. Its top bar's left button goes back
 * through onBackPressed, so it acts like the system back key.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.views.TopView;

public class PaymentResultActivity extends BaseActivity {
    TopView topView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_result);

        initView();

    }

    private void initView() {
        topView = (TopView) findViewById(R.id.topView);
        // The layout must contain a TopView with id topView, or the cast result is null and this
        // call fails.
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts the screen with a bare intent and no extras, from any Context the caller supplies.
     */
    public static void startPaymentResultActivity(Context c){
        Intent it = new Intent(c,PaymentResultActivity.class);
        c.startActivity(it);
    }
}

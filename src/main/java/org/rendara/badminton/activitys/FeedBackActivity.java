/*
 * Collects a free-text feedback message and submits it through MessagePresenter, with this
 * activity acting as the presenter's callback. A click on the submit view checks the text, shows a
 * progress dialog and starts the request. onSuccess or onFaild then hides that dialog, and only a
 * success for the add-feedback call id closes the screen with RESULT_OK.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valterel.tools.utils.ToastUtil;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.MessagePresenter;
import org.rendara.badminton.views.TopView;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    EditText msgEt;

    MessagePresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fackback);

        findViewById(R.id.tv_submit).setOnClickListener(this);

        msgEt = (EditText) findViewById(R.id.et_desc);

        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // The presenter reports back to this activity's onSuccess and onFaild, so it has to exist
        // before a submit click can reach submit().
        presenter = new MessagePresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit(){
        String msg = msgEt.getText().toString();
        // Empty text is rejected with a toast and no request is sent; text made only of spaces has
        // non-zero length and passes.
        if(TextUtils.isEmpty(msg)){
            ToastUtil.shortShow(this, "不能为空！");
        } else {
            showProgressDialog("正在提交数据...");
            presenter.submitFeedBack(msg);
        }
    }

    public static void startFeedBackActivity(Context c){
        Intent it = new Intent(c, FeedBackActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // The dialog is hidden for every call id, but only the add-feedback result shows the
        // success toast, sets RESULT_OK and finishes.
        if(callId == presenter.CODE_ADD_FEEDBACK){
            ToastUtil.shortShow(this, "创建成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
    }
}

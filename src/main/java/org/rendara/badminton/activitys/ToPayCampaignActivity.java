/*
 * Shows an order waiting for payment for a campaign and pays it by account balance, WeChat or
 * Alipay. The order number comes in as the "aid" extra. initView reads the user's balance and asks
 * OrderPresenter for the order detail; when that detail arrives in onSuccess, the views are
 * filled, the code decides whether the balance covers the amount and a ten-minute countdown
 * starts. Tapping pay sends a payment request with the chosen payModel. Balance payment ends in
 * the presenter's success callback, WeChat results arrive as AccountEvent posts and Alipay results
 * arrive as messages on mHandler; on success the campaign detail is opened and this screen
 * finishes.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.ToastUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.AliPayInfo;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.beans.PayResult;
import org.rendara.badminton.beans.WxPayInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.OrderPresenter;
import org.rendara.badminton.utils.PayUtil;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

public class ToPayCampaignActivity extends BaseActivity implements
		BaseCallBack, View.OnClickListener {

	public TextView addrTv;
	public TextView expressTv;
	public TextView goodsNumTv;
	TextView payTv;
	TextView ordNoTv; // 订单号
	TextView moneyTv;
	TextView tipTv;
	TextView roomTv;
	TextView dateTv;
	RowView totalRow;
	/**
	 * Intent extra key; its value is the order number used for both the detail request and the
	 * payment request.
	 */
	public static String KEY_AID = "aid";
	private String ordNo = "";
	/**
	 * Account balance, assigned only in initView from ShareApp's user info; canPay is computed
	 * against this value.
	 */
	private double money = 0;
	/**
	 * 1 when the order amount is at most the balance, else 0. It stays 0 until the order detail
	 * arrives, so balance payment is refused until then.
	 */
	private int canPay = 0;
	ImageView checkIv;
	ImageView wxCheckIv;
	ImageView aliCheckIv;
	TextView exchangeTv;

	int payModel = 1;// 1、余额支付,2、微信支付,3、支付宝支付

	/**
	 * The check icon currently shown as selected; each pay-method click clears it before marking
	 * the new one, so only one icon is selected at a time.
	 */
	View selectedView;
	OrderPresenter orderPresenter;
	IWXAPI wxApi;
	OrderItem order;

	/**
	 * Receives Alipay results: PayUtil.startAliPay is given this handler, and messages with what
	 * SDK_PAY_FLAG carry the result map. Built with no looper argument while the activity is
	 * constructed, it runs on the main thread, so it can show toasts and start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PayUtil.SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				LogUtil.show(resultStatus);
				LogUtil.show(resultInfo);
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.shortShow(ToPayCampaignActivity.this, "支付成功！");
					// order is set only in initData; without the order detail there is no campaign
					// to open.
					if (order != null) {
						ActivityDetailActivity.startActivityDetailActivity(
								ToPayCampaignActivity.this, order.campaign_id);
					}
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表支付失败
					Toast.makeText(ToPayCampaignActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
		};
	};

	/**
	 * Starts this screen for one order; aid is read back as the order number.
	 */
	public static void startToPayCampaignActivity(Context c, String aid) {
		Intent it = new Intent(c, ToPayCampaignActivity.class);
		it.putExtra(KEY_AID, aid);
		c.startActivity(it);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topay_campaign);
		initView();
	}

	/**
	 * Wires the views, registers for AccountEvent posts and requests the order detail. Balance
	 * payment (checkIv) is the initial choice, matching payModel's starting value of 1.
	 */
	private void initView() {
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				ToPayCampaignActivity.this.setResult(Activity.RESULT_CANCELED);
				onBackPressed();
			}
		});
		// Registration has to happen before a WeChat payment so its AccountEvent result is
		// delivered here; onDestroy unregisters.
		EventBus.getDefault().register(this);
		wxApi = PayUtil.initWx(this);
		ordNo = getIntent().getStringExtra(KEY_AID);
		ordNoTv = (TextView) findViewById(R.id.tv_order_no);
		ordNoTv.setText("订单号:" + ordNo);
		tipTv = (TextView) findViewById(R.id.tv_pay_tip);
		roomTv = (TextView) findViewById(R.id.tv_room);
		dateTv = (TextView) findViewById(R.id.tv_date);
		totalRow = (RowView) findViewById(R.id.row_total);
		payTv = (TextView) findViewById(R.id.tv_pay);
		payTv.setOnClickListener(this);
		moneyTv = (TextView) findViewById(R.id.tv_money);
		checkIv = (ImageView) findViewById(R.id.iv_check);
		exchangeTv = (TextView) findViewById(R.id.tv_exchange);
		exchangeTv.setOnClickListener(this);
		checkIv.setOnClickListener(this);
		checkIv.setSelected(true);
		findViewById(R.id.view_wxpay).setOnClickListener(this);
		findViewById(R.id.view_alipay).setOnClickListener(this);
		wxCheckIv = (ImageView) findViewById(R.id.iv_check_wxpay);
		aliCheckIv = (ImageView) findViewById(R.id.iv_check_alipay);

		selectedView = checkIv;
		money = ShareApp.getInstance().getUserInfo().balance;
		moneyTv.setText(money + "");
		orderPresenter = new OrderPresenter(this);
		payTv.setSelected(true);
		// The progress dialog shown here is hidden by onSuccess or onFaild.
		getOrderDetail();
	}

	private void getOrderDetail() {
		showProgressDialog("获取订单...");
		orderPresenter.getOrderDetail(ordNo);
	}

	/**
	 * Only balance payment is checked locally. With amount 30 and balance 50, canPay is 1 and the
	 * request goes out; with amount 60 it is 0 and a toast stops it. WeChat and Alipay always send
	 * the request.
	 */
	private void payIt() {
		if (payModel == 1 && canPay == 0) {
			ToastUtil.shortShow(this, "余额不足");
			return;
		}
		showProgressDialog("正在支付...");
		orderPresenter.payment(ordNo, payModel, "", "");
	}

	/**
	 * Called from onSuccess with a non-null detail. It stores the order for the later campaign
	 * navigation. It sets canPay using <=, so an amount equal to the balance can be paid. It then
	 * starts the countdown, which startTimer ignores if a timer already exists.
	 */
	private void initData(OrderItem item) {
		order = item;
		canPay = item.amount <= money ? 1 : 0;
		roomTv.setText("球   馆:" + item.venue_name);
		dateTv.setText("时   间:" + item.created_at);
		totalRow.getTextView().setText(item.amount + "元");
		startTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Balance payment; v is checkIv itself, so it is marked directly.
		case R.id.iv_check: {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			payModel = 1;
			v.setSelected(true);
			selectedView = v;
		}
			break;
		case R.id.tv_pay: {
			payIt();
		}
			break;
		// The click lands on the whole Alipay row, but the selected state goes on its check icon,
		// which becomes selectedView.
		case R.id.view_alipay: {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			payModel = 3;
			aliCheckIv.setSelected(true);
			selectedView = aliCheckIv;
			payTv.setSelected(true);
		}
			break;
		// Same pattern as the Alipay row, for WeChat with payModel 2.
		case R.id.view_wxpay: {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			payModel = 2;
			wxCheckIv.setSelected(true);
			selectedView = wxCheckIv;
			payTv.setSelected(true);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Both presenter calls report here, told apart by callId. The type of obj depends on the call
	 * and, for payment, on payModel: nothing is read for balance, WxPayInfo for WeChat and
	 * AliPayInfo for Alipay.
	 */
	@Override
	public void onSuccess(int callId, int status, Object obj, String msg) {
		hiddenDialog();
		if (callId == orderPresenter.CODE_GET_ORDER_DETAIL) {
			OrderItem mItem = (OrderItem) obj;
			if (mItem != null) {
				initData(mItem);
			}
		} else if (callId == orderPresenter.CODE_PAYMENT) {
			// Balance payment completes on this server response alone, so the flow goes straight
			// to the campaign.
			if (payModel == 1) {// 余额支付
				ActivityDetailActivity.startActivityDetailActivity(this,
						order.campaign_id);
				finish();
			} else if (payModel == 2) {// 微信支付
				WxPayInfo wxPayInfo = (WxPayInfo) obj;
				// The WeChat outcome comes back later through AccountEventBus, not through this
				// callback.
				PayUtil.startWxPay(wxApi, wxPayInfo);
			} else if (payModel == 3) {// 支付宝
				AliPayInfo aliPayInfo = (AliPayInfo) obj;
				// The Alipay outcome is handled in mHandler under SDK_PAY_FLAG.
				PayUtil.startAliPay(ToPayCampaignActivity.this,
						aliPayInfo.pay_params, mHandler);
			}
		}
	}

	/**
	 * Handles failures of both the detail request and the payment request by hiding the dialog and
	 * showing the server message; the screen stays open.
	 */
	@Override
	public void onFaild(int callId, int errorId, String msg) {
		hiddenDialog();
		ToastUtil.shortShow(this, msg);
	}

	/**
	 * Delivered on the main thread because of ThreadMode.MAIN. Only a success event closes the
	 * screen; failure and cancel leave it open so another method can be tried.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void AccountEventBus(AccountEvent message) {
		switch (message.eventId) {
		case AccountEvent.TYPE_PAY_SUCCESS:
			ToastUtil.shortShow(this, "支付成功！");
			if (order != null) {
				ActivityDetailActivity.startActivityDetailActivity(this,
						order.campaign_id);
			}
			finish();
			break;
		case AccountEvent.TYPE_PAY_FAILD:
			ToastUtil.shortShow(this, "支付失败！");
			break;
		case AccountEvent.TYPE_PAY_CANCEL:
			ToastUtil.shortShow(this, "取消支付！");
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters from EventBus and cancels the countdown so no further events or ticks are
	 * produced for this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		stopTimer();
	}

	/**
	 * 订单倒计时
	 */
	Timer timer;
	/**
	 * Countdown length in minutes; minutesLeft starts from it and drops by one on each tick.
	 */
	private int totalMinutes = 10;
	private int minutesLeft = 0;

	/**
	 * Repeat calls do nothing while a timer exists. With totalMinutes 10, the first tick
	 * comes at once with 9, one a minute follows, and the 10th, at 9 minutes, sends 0 to stop.
	 */
	public void startTimer() {
		// 懒加载 Timer
		if (null == timer) {
			minutesLeft = totalMinutes;
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread; minutesLeft is written here and read on the main
					// thread in updateTime.
					minutesLeft -= 1;
					if (minutesLeft <= 0) {
						updateTime.sendEmptyMessage(0);
					} else {
						updateTime.sendEmptyMessage(2);
					}
				}
			}, 0, 60 * 1000);
		}
	}

	/**
	 * The finally block clears timer even if cancel throws, so a later startTimer call can build a
	 * new one. With no timer, this does nothing.
	 */
	private void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
				return;
			} finally {
				timer = null;
			}
		}
	}

	/**
	 * Runs on the main thread and redraws the tip from minutesLeft. what 2 is a normal tick; what
	 * 0 is the last tick, which also cancels the timer.
	 */
	private Handler updateTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				if (tipTv != null) {
					String tip = "请在%s分钟内完成付款，否则将会取消订单";
					String timeStr = String.valueOf(minutesLeft);
					tip = String.format(tip, timeStr);
					tipTv.setText(tip);
				}
			} else if (msg.what == 0) {
				// Stops further ticks; the tip then shows the final value, 0.
				stopTimer();
				if (tipTv != null) {
					String tip = "请在%s分钟内完成付款，否则将会取消订单";
					String timeStr = String.valueOf(minutesLeft);
					tip = String.format(tip, timeStr);
					tipTv.setText(tip);
				}
			}
		}
	};
}

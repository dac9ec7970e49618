/*
 * Shows a goods order loaded by its order number, lets the user tick red envelopes and one of four
 * payment ways, then asks the server for payment data and starts that payment. The flow runs from
 * onCreate through initBase, initView and initData to loadData, whose callback fills the page in
 * initPage and sets totalMoney. mHandler is shared state: EnvelopeAdapter is given it, PayUtils
 * posts its result to it, and it runs the delayed return home. Every successful payment ends in
 * createPaySuccessDialog, which either returns a result to the caller or shows a dialog and goes
 * back to MainActivity.
 */
package com.quavalor.jy.qiche.activity.goodsshop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.adapter.EnvelopeAdapter;
import com.quavalor.jy.qiche.alipay.PayResult;
import com.quavalor.jy.qiche.alipay.PayUtils;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.models.AlipayPayModel;
import com.quavalor.jy.qiche.models.CarGoodsOrderDetailModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.dialog.DialogUtils;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarGoodsConfirmOrderActivity extends ZZBaseActivity implements View.OnClickListener {

	/**
	 * Sent 3000 ms after the completion dialog is shown. The handler only navigates while that
	 * dialog is still showing, so a tap that has already dismissed it does not start MainActivity
	 * a second time.
	 */
	private static final int MSG_GO_HOME = 1001;        // 自动跳转回首页
	/**
	 * Handled with msg.arg1 as an index into bonusEntities and msg.obj as a Boolean that is true
	 * when the envelope is ticked.
	 */
	private static final int MSG_SELECTED_ENVELOP = 1002;

	private Dialog dialog;
	private String order_no;
	/**
	 * Stays at -1 when the extra is absent, and createPaySuccessDialog uses that to choose the
	 * dialog path over returning a result.
	 */
	private int position; // 来源列表中的item位置
	@InjectView(R.id.iv_goods_cover) private ImageView ivGoodsCover;
	@InjectView(R.id.tv_goods_name) private TextView tvGoodsName;
	@InjectView(R.id.tv_original_price) private TextView tvOriginalPrice;
	@InjectView(R.id.tv_promote_price) private TextView tvPromotePrice;
	@InjectView(R.id.ll_store_info) private LinearLayout llStoreInfo;
	private StoreInfoUIHelper storeInfoUIHelper;
	@InjectView(R.id.ll_adviser_info) private LinearLayout llAdviserInfo;
	private AdviserInfoUIHelper adviserInfoUIHelper;
	@InjectView(R.id.lv_envelope) private MyListView lvEnvelope;
	/**
	 * The same list instance is handed to EnvelopeAdapter, so it is refilled in place and never
	 * reassigned. selectedBonus holds entries taken from it, and removal depends on their equals.
	 */
	private List<ConfirmOrderModel.BonusEntity> bonusEntities;
	private List<ConfirmOrderModel.BonusEntity> selectedBonus;
	private EnvelopeAdapter envelopeAdapter;
	/**
	 * Holds 1 to 4, matching rl_pay1 to rl_pay4, and is 0 until a row is clicked. isSelectPayWay,
	 * not payWay, decides whether immediatePay may proceed.
	 */
	private int payWay;   // 支付方式
	private boolean isSelectPayWay;
	@InjectView(R.id.rl_pay1) private RelativeLayout rlPay1;
	@InjectView(R.id.rl_pay2) private RelativeLayout rlPay2;
	@InjectView(R.id.rl_pay3) private RelativeLayout rlPay3;
	@InjectView(R.id.rl_pay4) private RelativeLayout rlPay4;
	@InjectView(R.id.cb_alipay) private CheckBox cbAlipay;
	@InjectView(R.id.cb_card) private CheckBox cbCard;
	@InjectView(R.id.cb_yue) private CheckBox cbYue;
	@InjectView(R.id.cb_daodian) private CheckBox cbDaodian;
	@InjectView(R.id.ll_envelope) private LinearLayout llEnvelope;
	@InjectView(R.id.tv_real_pay) private TextView tvRealPay;

	@InjectView(R.id.tv_commit_order) private TextView tvCommitOrder;
	/**
	 * Starts at the promote price and drops by each ticked envelope, so it can go negative. It is
	 * shown and sent as 0 in that case. bonusMoney is the running sum of the ticked envelopes.
	 */
	private double totalMoney;
	private double bonusMoney;

	@Override
	public int getLayoutId() {
		return R.layout.activity_car_goods_confirm_order;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before initView, which dereferences the injected views.
		Injector.get(this).inject();
		initBase();
		initView();
		initData();
	}

	/**
	 * Runs before initView because the adapter built there needs bonusEntities to exist.
	 */
	private void initBase() {
		Intent intent = this.getIntent();
		if (intent != null) {
			order_no = intent.getStringExtra("order_no");
			// If there is no intent, order_no stays null and is still passed to goodsOrderDetail.
			position = intent.getIntExtra("position", -1);
		}
		bonusEntities = new ArrayList<>();
		selectedBonus = new ArrayList<>();
	}

	private void initTitle() {
		showBackView();
		showStatusView();
		showTitleView(getResources().getString(R.string.bottom_bar_confirm_order));
	}

	private void initView() {
		initTitle();
		storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
		storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
		adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
		adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
		// OR-ing the flag keeps the paint's existing flags while adding the strike-through.
		tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		envelopeAdapter = new EnvelopeAdapter(this, bonusEntities, mHandler);
		lvEnvelope.setAdapter(envelopeAdapter);
		rlPay1.setOnClickListener(this);
		rlPay2.setOnClickListener(this);
		rlPay3.setOnClickListener(this);
		rlPay4.setOnClickListener(this);
		tvCommitOrder.setOnClickListener(this);
	}

	private void initData() {
		showLoading();
		loadData();
	}

	private void loadData() {
		MallApi mallApi = MallApiImpl.getDefault();
		// On success the "d" object is parsed into the model and drawn. On failure an error view
		// is shown whose retry button shows the loading view again and repeats this same request.
		mallApi.goodsOrderDetail(order_no, new ApiResult() {
			@Override
			public void onApiSuccess(String flag, JSONObject result) {
				JSONObject d = result.optJSONObject("d");
				Gson gson = new Gson();
				CarGoodsOrderDetailModel carGoodsOrderDetailModel = gson.fromJson(d.toString(), CarGoodsOrderDetailModel.class);
				initPage(carGoodsOrderDetailModel);
				showContent();
			}

			@Override
			public void onApiFailure(String flag, int code, String error) {
				String retry = getResources().getString(R.string.btn_get_vcode_retry);
				String errorTitle = getResources().getString(R.string.error_title_load_data);
				String errorContent = getResources().getString(R.string.error_content_no_network);
				showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadData();
					}
				});

			}
		});

	}

	/**
	 * Fills the store and adviser helpers, the goods cover, name and prices, and the envelope
	 * list, then seeds totalMoney from the promote price.
	 */
	private void initPage(CarGoodsOrderDetailModel carGoodsOrderDetailModel) {
		StoreModel store = carGoodsOrderDetailModel.getStore();
		if (storeInfoUIHelper != null) {
			storeInfoUIHelper.setName(store.getName());
			storeInfoUIHelper.setAddress(store.getAddress());
			storeInfoUIHelper.setTel(store.getPhone());
			storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
			storeInfoUIHelper.setStore(store);
			storeInfoUIHelper.setContentVisible(View.VISIBLE);
		}
		StaffModel staff = carGoodsOrderDetailModel.getStaff();
		if (adviserInfoUIHelper != null) {
			adviserInfoUIHelper.setName(staff.getName());
			adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
			adviserInfoUIHelper.setTel(staff.getPhone());
			adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
			adviserInfoUIHelper.setAdviser(staff);
			adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
		}
		CarGoodsOrderDetailModel.GoodsBean goods = carGoodsOrderDetailModel.getGoods();
		Picasso.with(context).load(Constant.DOMAIN + goods.getBanner())
				.placeholder(R.mipmap.icon_loading)
				.error(R.mipmap.icon_loading)
				.into(ivGoodsCover);
		tvGoodsName.setText(goods.getTitle());
		String guideFormat = context.getResources().getString(R.string.format_guide_price);
		tvOriginalPrice.setText(String.format(guideFormat, goods.getGuide_price()));
		String promoteFormat = context.getResources().getString(R.string.format_promote_price);
		tvPromotePrice.setText(String.format(promoteFormat, goods.getPromote_price()));
		// The envelope section is hidden when the bonus list is null or empty.
		if (carGoodsOrderDetailModel.getBonus() != null && carGoodsOrderDetailModel.getBonus().size() > 0) {
			bonusEntities.clear();
			bonusEntities.addAll(carGoodsOrderDetailModel.getBonus());
			envelopeAdapter.notifyDataSetChanged();
			llEnvelope.setVisibility(View.VISIBLE);
		} else {
			llEnvelope.setVisibility(View.GONE);
		}
		// The promote price string is parsed, e.g. "199.00" gives 199.0, which is shown as
		// "199.00" using the pattern "0.00".
		totalMoney = Double.valueOf(carGoodsOrderDetailModel.getGoods().getPromote_price());

		if (totalMoney < 0) {
			setPayMoney("0.00");
		} else {
			setPayMoney(Util.formatDecimal("0.00", totalMoney));
		}
	}


	private void setPayMoney(String payMoney) {
		String fmtPayMoney = getResources().getString(R.string.order_sum2);
		tvRealPay.setText(String.format(fmtPayMoney, payMoney));
	}

	/**
	 * Called by every payment path once payment is treated as done. When the activity was opened
	 * with a list position, it returns RESULT_OK carrying that position and finishes. Otherwise it
	 * shows the completion dialog.
	 */
	private void createPaySuccessDialog() {
		CustomToast.showToast(context, "支付成功");
		if (position >= 0) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			dialog = DialogUtils.createOrderCompleteDialog(context, getResources().getString(R.string.tips_car_goods_confirm_order), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(context, MainActivity.class);
					// NEW_TASK together with CLEAR_TOP brings an existing MainActivity forward and
					// clears the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			dialog.show();
			mHandler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Receives the result string that PayUtils posts to this handler after pay is
				// called in realPay.
				case 1: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						createPaySuccessDialog();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// "8000"代表支付结果还在等待确认，最终交易是否成功以服务端异步通知为准
						CustomToast.showToast(context, "支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						CustomToast.showToast(context, "支付失败");
					}
					break;
				}
				case MSG_GO_HOME:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					break;
				case MSG_SELECTED_ENVELOP:
					// Example: total 199.0 and an envelope with money "20" ticked gives bonusMoney
					// 20.0 and totalMoney 179.0, shown as "179.00". Unticking adds the 20 back. If
					// the ticked envelopes add up to more than the price, the total goes negative
					// and "0.00" is shown.
					boolean s = (boolean) msg.obj;
					if (s) {
						selectedBonus.add(bonusEntities.get(msg.arg1));
						bonusMoney += Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
						totalMoney -= Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
					} else {
						selectedBonus.remove(bonusEntities.get(msg.arg1));
						totalMoney += Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
						bonusMoney -= Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
					}
					setPayMoney(totalMoney < 0? "0.00":Util.formatDecimal("0.00",totalMoney));
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Dispatches on the payWay captured when immediatePay made its request. Ways 1 and 2 hand off
	 * to the payment SDKs, which report back asynchronously. Ways 3 and 4 complete at once after
	 * the server call succeeds.
	 */
	private void realPay(int payWay, AlipayPayModel alipayPayModel) {
		switch (payWay) {
			case 1:   // 支付宝支付
				PayUtils payUtils = new PayUtils();
				payUtils.setSeller(alipayPayModel.getAlipay_accout());
				payUtils.setPartner(alipayPayModel.getAlipay_pid());
				payUtils.setRsa_private(alipayPayModel.getAlipay_rsa_key());
				payUtils.setSerial_no(alipayPayModel.getSerial_no());
				// Alipay is charged the same clamped amount that is displayed.
				payUtils.pay(this,mHandler, totalMoney < 0 ? "0.00" : Util.formatDecimal("0.00", totalMoney));
				break;
			case 2:   // 银联支付
				// 服务端返回的银联交易流水号 tn
				String tn = alipayPayModel.getTn();
				UPPayAssistEx.startPay(this, null, null, tn, "00");
				break;
			case 3:   // 余额支付
				createPaySuccessDialog();
				break;
			case 4:   // 到店支付
				createPaySuccessDialog();
				break;
			default:

				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_commit_order:
				immediatePay();
				break;
			case R.id.rl_pay1:
				payWay = 1;
				setCbState(v.getId());
				break;
			case R.id.rl_pay2:
				payWay = 2;
				setCbState(v.getId());
				break;
			case R.id.rl_pay3:
				payWay = 3;
				setCbState(v.getId());
				break;
			case R.id.rl_pay4:
				payWay = 4;
				setCbState(v.getId());
				break;
			default:
				break;
		}
	}

	/**
	 * Flips the clicked row's box and clears the other three. Clicking rl_pay2 twice first checks
	 * cbCard, then unchecks everything. That sets isSelectPayWay false while payWay keeps 2.
	 */
	private void setCbState(int id) {
		cbAlipay.setChecked(id == rlPay1.getId() && !cbAlipay.isChecked() ? true : false);
		cbCard.setChecked(id == rlPay2.getId() && !cbCard.isChecked() ? true : false);
		cbYue.setChecked(id == rlPay3.getId() && !cbYue.isChecked() ? true : false);
		cbDaodian.setChecked(id == rlPay4.getId() && !cbDaodian.isChecked() ? true : false);
		isSelectPayWay = cbAlipay.isChecked() || cbCard.isChecked() || cbYue.isChecked() || cbDaodian.isChecked();
	}

	/*按所选支付方式获取支付信息并发起支付*/
	private void immediatePay() {
		// Without a ticked box no request is made. Only a toast is shown.
		if (!isSelectPayWay) {
			CustomToast.showToast(this, "请先选择支付方式");
		} else {
			showProgressDialog();
			// Each bonus id is followed by ";", so ids 5 and 8 give "5;8;". The string is empty
			// when no envelope is ticked.
			StringBuffer sb = new StringBuffer();
			if (selectedBonus.size() > 0) {
				for (int i = 0; i < selectedBonus.size(); i++) {
					sb.append(selectedBonus.get(i).getBonus_id()).append(";");
				}
			}
			SystemApiImpl systemApi = SystemApiImpl.getDefault();
			// The amount is sent by string concatenation of the clamped double, so 179.0 is sent
			// as "179.0" rather than in the "0.00" display format. bonusMoney is sent the same
			// way.
			systemApi.getAlipayInfo(order_no, 7, payWay, "" + ((totalMoney < 0 ? 0 : totalMoney)), sb.toString(), "" + bonusMoney, new ApiResult() {
				@Override
				public void onApiSuccess(String flag, JSONObject result) {
					hideProgressDialog();
					Gson gson = new Gson();
					// Unlike loadData, the whole response body is mapped, not a "d" child object.
					AlipayPayModel alipayPayModel = gson.fromJson(result.toString(), AlipayPayModel.class);
					// A null model ends silently once the progress dialog has been hidden.
					if (alipayPayModel != null) {
						realPay(payWay, alipayPayModel);
					}
				}

				@Override
				public void onApiFailure(String flag, int code, String error) {
					hideProgressDialog();
					showToast(error);
				}
			});
		}
	}

	private void alipayNotify() {
		// The success body is ignored. Only a failure shows the server's error text.
		SystemApiImpl.getDefault().getAlipayNofity(new ApiResult() {
			@Override
			public void onApiSuccess(String flag, JSONObject result) {

			}

			@Override
			public void onApiFailure(String flag, int code, String error) {
				showToast(error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理银联手机支付控件返回的支付结果
		String payResult = data != null ? data.getStringExtra("pay_result") : null;
		// "success" is matched case-insensitively. Any other non-null value shows the failure
		// toast.
		if ("success".equalsIgnoreCase(payResult)) {
			createPaySuccessDialog();
		} else if (payResult != null) {
			CustomToast.showToast(context, "支付失败");
		}
	}
}

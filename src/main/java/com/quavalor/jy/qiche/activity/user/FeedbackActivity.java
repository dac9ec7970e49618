/*
 * Collects free-text feedback from one input field and sends it with CommonApiImpl's
 * setUserFeedback when the commit button is tapped. An empty field shows a prompt toast instead of
 * sending. The result comes back through this activity's ApiResult callbacks. On success it shows
 * a toast and closes the screen. On failure it hides the progress dialog and shows the error text,
 * leaving the screen open for another try.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.utils.CustomToast;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements ApiResult,View.OnClickListener {

	private static final String TAG = "FeedbackActivity";
	
	private EditText feedbackEt;
	private TextView commitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initBase();
		initView();
		initData();
	}

	private void initBase() {
		// context must be set before any toast below uses it as the Context argument.
		context=this;
		showTitleView(R.string.text_advices);
		showBackView();
		showStatusView();
	}
	
	private void initView() {
		feedbackEt=(EditText) findViewById(R.id.feedback_et);
		commitBtn=(TextView) findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
	}
	
	private void initData(){
		
	}
	
	@Override
	public void onApiSuccess(String flag, JSONObject result) {
		Log.d(TAG, "onApiSuccess.result = " + result);
		CustomToast.showToast(context, "提交成功！");
		finish();
	}

	@Override
	public void onApiFailure(String flag, int code, String error) {
		hideProgressDialog();
		CustomToast.showToast(context, error);
		Log.d(TAG, "onActionFailure.message = " + error);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.commit_btn:
			String advice=feedbackEt.getText().toString();
			// TextUtils.isEmpty is true only for null or zero length, so text made only of spaces
			// still passes and is sent.
			if(TextUtils.isEmpty(advice)){
				CustomToast.showToast(context, R.string.please_input_your_advice);
			}else{
				// Passing this makes onApiSuccess/onApiFailure the receivers of the request
				// result.
				CommonApiImpl.getDefault().setUserFeedback(advice, this);
			}
			break;
		}
	}
	
	
}

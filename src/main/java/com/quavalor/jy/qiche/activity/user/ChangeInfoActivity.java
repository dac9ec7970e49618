/*
 * Lets the user edit one profile field, chosen by the integer "type" extra, starting from the
 * "info" extra. initBase reads both extras, sets the title and shows the verification-code row
 * only for the phone type. initView wires the confirm, back and send-code buttons to onClick. On
 * confirm, checkEdit trims and validates the text into info, and only if it passes is info
 * returned to the caller with RESULT_OK.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.ClearEditText;

/**
 * <p>各种信息修改activity</p>
 */
public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Field code from the caller: 1001 name, 1002 phone, 1003 email, 1004 identity card, 1005
     * address. It is 0 when the extra is absent, which gets no title and only the non-empty check.
     */
    private int infoType;
    /**
     * Starts as the caller's current value and is overwritten by checkEdit with the trimmed input,
     * which is the value sent back.
     */
    private String info;
    private ClearEditText editText;
    private View vcodeDiliver;
    private LinearLayout layoutSendVcode;
    private EditText vcodeText;
    private TextView sendVcodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;

        Intent intent = getIntent();
        infoType = intent.getIntExtra("type", 0);
        info = intent.getStringExtra("info");

        if (infoType == 1001) {
            showTitleView(R.string.text_my_name);
        } else if (infoType == 1002) {
            showTitleView(R.string.text_my_phone);
        } else if (infoType == 1003) {
            showTitleView(R.string.text_my_email);
        } else if (infoType == 1004) {
            showTitleView(R.string.text_my_identity_card);
        } else if (infoType == 1005) {
            showTitleView(R.string.text_my_address);
        }

        showBackView();
        showStatusView();

        // Left blank when no "info" extra was passed.
        editText = (ClearEditText) findViewById(R.id.info_edit_text);
        if (info != null) {
            editText.setText(info);
        }

        vcodeDiliver = findViewById(R.id.vcode_diliver);
        layoutSendVcode = (LinearLayout) findViewById(R.id.layout_send_vcode);
        vcodeText = (EditText) findViewById(R.id.vcode_text);
        sendVcodeBtn = (TextView) findViewById(R.id.send_vcode_btn);

        // Only a phone change shows the verification-code input and its divider.
        if (infoType == 1002) {
            layoutSendVcode.setVisibility(View.VISIBLE);
            vcodeDiliver.setVisibility(View.VISIBLE);
        } else {
            layoutSendVcode.setVisibility(View.GONE);
            vcodeDiliver.setVisibility(View.GONE);
        }
    }

    private void initView() {
        showRightBtn(R.string.text_confirm).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        sendVcodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                if (checkEdit()) {
                    Intent intent = new Intent();
                    // info already holds the trimmed, validated text because checkEdit assigned it
                    // just before.
                    intent.putExtra("info", info);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.back:
                finish();
                break;
            // Only shows a toast; nothing is sent from here.
            case R.id.send_vcode_btn:
                CustomToast.showToast(context, R.string.already_send_verify_code);
                break;
        }
    }

    /**
     * Returns true only for non-empty trimmed text that passes the rule for its type; every
     * failure shows a toast first.
     */
    private boolean checkEdit() {
        info = editText.getText().toString().trim();

        if (TextUtils.isEmpty(info)) {
            CustomToast.showToast(context, R.string.content_is_not_completed);
        } else {
            if (infoType == 1001) {
                // Names must be 2 to 15 characters long: "Al" passes, while 16 characters fail
                // because of the >= test.
                if (info.length() < 2 || info.length() >= 16) {
                    CustomToast.showToast(context, R.string.content_is_incorrect);
                    return false;
                }
            } else if (infoType == 1002) {
                if (!Util.checkPhoneNumberValid(info)) {
                    CustomToast.showToast(context, R.string.content_is_incorrect);
                    return false;
                }
            } else if (infoType == 1003) {
                if (!Util.checkEmailValid(info)) {
                    CustomToast.showToast(context, R.string.content_is_incorrect);
                    return false;
                }
            } else if (infoType == 1004) {
                showTitleView(R.string.text_my_identity_card);
            } else if (infoType == 1005) {
                showTitleView(R.string.text_my_address);
            }

            return true;
        }
        return false;
    }
}

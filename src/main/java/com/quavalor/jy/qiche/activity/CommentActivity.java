/*
 * Lets the user rate an order's staff member and write a review, then submits it. Order type,
 * order number, staff id and list position come from the intent. The staff detail request then
 * fills the header with avatar, name, score and phone. The activity is itself the ApiResult for
 * both the detail request and the comment request, and it tells them apart by the flag path.
 * Confirm sends the comment only when the text is non-empty. On success, the caller gets the
 * position back and the screen closes.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.api.StaffApiImpl;
import com.quavalor.jy.qiche.models.CommentModel;
import com.quavalor.jy.qiche.models.StaffInfoModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.roundImage.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    private static final String TAG = "CommentActivity";

    private RoundedImageView myPhotoIv;
    private TextView consultantName;
    private TextView consultantPhone;
    private TextView commentPoints;
    private RatingBar ratingBar;
    private TextView confirmBtn;
    private EditText descriptionInfo;
    private ImageView commentImage1;
    private ImageView commentImage2;
    private ImageView commentImage3;
    private TextView addBtn;
    private Intent intent;
    private List<CommentModel> commentModelList;

    private int page = 1;
    /**
     * Passed with page to the staff detail request. Only the "staff" object of the reply is used
     * here.
     */
    private int size = 0;
    private int staffId;
    private int position;

    /**
     * score and content are filled by confirmCheck just before submitting, so they must not be
     * read before confirm is pressed.
     */
    private String score;
    private String content;

    private String orderType;
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        this.initBase();
        this.initView();
    }

    private void initBase() {
        this.context = this;
        this.showTitleView("晒单评价");
        this.showBackView();

        this.showStatusView();

        Intent intent = this.getIntent();
        if (intent.hasExtra("orderType")) {
            this.orderType = intent.getStringExtra("orderType");
        }
        if (intent.hasExtra("orderNo")) {
            this.orderNo = intent.getStringExtra("orderNo");
        }
        // Defaults are 1 for staffId and -1 for position when the extras are missing.
        this.staffId = intent.getIntExtra("staffId", 1);
        this.position = intent.getIntExtra("position", -1);
    }

    private void initView() {
        myPhotoIv = (RoundedImageView) this.findViewById(R.id.my_photo_iv);
        consultantName = (TextView) this.findViewById(R.id.consultant_name);
        commentPoints = (TextView) this.findViewById(R.id.comment_points);
        consultantPhone = (TextView) this.findViewById(R.id.consultant_phone);
        ratingBar = (RatingBar) this.findViewById(R.id.ratingBar);
        descriptionInfo = (EditText) this.findViewById(R.id.description_info);
        commentImage1 = (ImageView) this.findViewById(R.id.comment_image1);
        commentImage2 = (ImageView) this.findViewById(R.id.comment_image2);
        commentImage3 = (ImageView) this.findViewById(R.id.comment_image3);
        addBtn = (TextView) this.findViewById(R.id.add_btn);
        confirmBtn = (TextView) this.findViewById(R.id.confirm_btn);
        consultantPhone.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // The reply arrives in onApiSuccess under the flag "/api/staff/detail".
        StaffApiImpl.getDefault().getStaffDetail(staffId, page, size, this);
    }

    private void updateStaffInfo(StaffInfoModel model) {
        // The avatar path is relative and gets Constant.DOMAIN as a prefix. The default avatar
        // serves as both placeholder and error image.
        Picasso.with(context).load(Constant.DOMAIN + model.getAvatar()).placeholder(R.mipmap.ic_default_user_avatar).error(R.mipmap.ic_default_user_avatar).into(myPhotoIv);
        consultantName.setText(model.getName());
        commentPoints.setText(model.getScore() + "分");
        consultantPhone.setText(model.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consultant_phone:
                //拨打电话
                String phone = consultantPhone.getText().toString();
                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself.
                Uri phoneUri = Uri.parse("tel:" + phone);
                intent = new Intent(Intent.ACTION_DIAL, phoneUri);
                startActivity(intent);
                break;
            case R.id.confirm_btn:
                if (this.confirmCheck()) {
                    Log.d(TAG, "onClick: ");
                    CommonApiImpl.getDefault().userAddComment(orderType, orderNo, content, score, this);
                }
                break;
        }
    }

    private boolean confirmCheck() {
        boolean flag = true;
        // The rating float becomes text. For example, 4.5 stars gives "4.5" and 3 stars gives
        // "3.0".
        score = String.valueOf(ratingBar.getRating());
        content = descriptionInfo.getText().toString().trim();
        Log.d(TAG, "confirmCheck.score = " + score + " content = " + content);
        // Only the text is required. A rating of "0.0" still passes.
        if (TextUtils.isEmpty(content)) {
            CustomToast.showToast(context, "请添加评论！");
            flag = false;
        }
        return flag;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/api/staff/detail":
                try {
                    // A missing "d" or "staff" throws JSONException, which is caught here. The
                    // header then keeps its layout defaults.
                    JSONObject data = result.getJSONObject("d");
                    Log.d(TAG, "onApiSuccess.data = " + data);
                    StaffInfoModel staffModel = new Gson().fromJson(data.getString("staff"), StaffInfoModel.class);
                    Log.d(TAG, "onApiSuccess.staffModel = " + staffModel);
                    if (null != staffModel) {
                        updateStaffInfo(staffModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "/api/comments/add":
                Log.d(TAG, "onApiSuccess: add comment");
                // The position from the intent is echoed back so the caller can tell which row was
                // reviewed.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                CommentActivity.this.finish();
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        Log.d(TAG, "onApiFailure.error = " + error);
        CommentActivity.this.showToast(error);
    }
}

/*
 * Shows one staff member's profile above a paged list of their comments, both filled from the same
 * getStaffDetail request. onCreate reads staff_id from the launching intent, builds the header and
 * list, and sends the page 1 request; onApiSuccess fills the header and appends each page's
 * comments to commentModelList, which the adapter displays. onLoadMore and onApiFailure share
 * page, isLoadMore and commentNum: a load-more bumps page and sets isLoadMore, and a failure
 * undoes the bump. commentNum, the server's comment total, stops further requests once that many
 * comments are held. Tapping the phone number opens the dialer.
 */
package com.quavalor.jy.qiche.activity.session;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.CommentListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StaffApiImpl;
import com.quavalor.jy.qiche.models.CommentModel;
import com.quavalor.jy.qiche.models.StaffInfoModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultantInfoActivity extends BaseActivity implements View.OnClickListener,ApiResult,XListView.IXListViewListener {
    private static final String TAG = "ConsultantInfoActivity";
    private XListView commentList;
    private ImageView myPhotoIv;
    private TextView consultantPhone;
    private TextView consultantCompany;
    private TextView consultantName;
    private TextView consultantSignature;
    private TextView commentPersonNum;
    private TextView commentPoints;
    private int staffId;
    private Intent intent;
    private CommentListAdapter commentAdapter;
    private List <CommentModel> commentModelList;
    /**
     * page is 1-based and steps back when a load-more request fails. size is both the page size sent to the server and
     * the count that marks a page as full.
     */
    private int page = 1;
    private int size = 8;
    private boolean isLoadMore;
    /**
     * Total comment count reported in the staff record, refreshed by every successful response.
     */
    private int commentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_info);

        // initBase must run first: it sets context, which the adapter uses, and staffId, which the
        // first request sends.
        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_consultant_info);
        showBackView();
        showStatusView();

        // A missing staff_id extra yields 0, which is still sent to the server.
        staffId = getIntent().getIntExtra("staff_id",0);
    }

    private void initView() {

        // The header is inflated with no parent and attached to the list as a header row, so it
        // scrolls with the comments.
        View view =  getLayoutInflater().inflate(R.layout.head_consultant_info, null);
        myPhotoIv = (ImageView) view.findViewById(R.id.my_photo_iv);
        consultantName = (TextView) view.findViewById(R.id.consultant_name);
        consultantCompany = (TextView) view.findViewById(R.id.consultant_company);
        consultantPhone = (TextView) view.findViewById(R.id.consultant_phone);
        consultantSignature = (TextView) view.findViewById(R.id.consultant_signature);
        commentPersonNum = (TextView) view.findViewById(R.id.comment_person_num);
        commentPoints = (TextView) view.findViewById(R.id.comment_points);
        commentList = (XListView) findViewById(R.id.comment_list);

        commentList.addHeaderView(view);
        commentAdapter = new CommentListAdapter(context);
        commentList.setAdapter(commentAdapter);
        // Load-more stays off until a response shows a full page; pull-to-refresh is not enabled
        // anywhere in this class, so onRefresh is not reached by a pull.
        commentList.setPullLoadEnable(false);
        commentList.setPullRefreshEnable(false);
        commentList.setXListViewListener(this);
        consultantPhone.setOnClickListener(this);


        StaffApiImpl.getDefault().getStaffDetail(staffId, page, size, this);
    }

    private void updateStaffInfo(StaffInfoModel model) {
        // The avatar field holds a path that is appended to Constant.DOMAIN; the default avatar
        // shows while loading and on any load error.
        Picasso.with(context)
                .load(Constant.DOMAIN + model.getAvatar())
                .placeholder(R.mipmap.ic_default_user_avatar)
                .error(R.mipmap.ic_default_user_avatar)
                .into(myPhotoIv);
        consultantName.setText(model.getName());
        consultantCompany.setText(model.getStore_name());
        consultantPhone.setText(model.getPhone());
        consultantSignature.setText(context.getString(R.string.personal_signature_with_colon,
                model.getSignature()));
        commentPersonNum.setText(context.getString(R.string.comment_person,
                String.valueOf(model.getComment_num())));
        commentPoints.setText(context.getString(R.string.score2,model.getScore()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consultant_phone:
                String phone = consultantPhone.getText().toString();
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; the number is read back from the displayed text.
                Uri uri = Uri.parse("tel:" + phone);
                intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        try {
            JSONObject data = result.getJSONObject("d");
            Log.d(TAG, "onApiSuccess.data = " + data);
            Gson gson = new Gson();

            // The staff record comes back with every page, so a load-more also redraws the header
            // and refreshes commentNum.
            StaffInfoModel staffModel = gson.fromJson(data.getString("staff"), StaffInfoModel.class);
            if (staffModel != null) {
                updateStaffInfo(staffModel);
                commentNum = staffModel.getComment_num();
            }
            Log.d(TAG, "onApiSuccess.staffModel = " + staffModel);
            List<CommentModel> tmpList = gson.fromJson(data.getString("comment"),
                    new TypeToken<List<CommentModel>>() {}.getType());
            Log.d(TAG, "onApiSuccess.tmpList = " + tmpList);

            // A non-empty list is extended with the new page; otherwise the list is replaced, so
            // the first page sets it and a null page leaves it null.
            if (commentModelList != null && commentModelList.size() > 0) {
                if (tmpList != null) {
                    commentModelList.addAll(tmpList);
                }
            } else {
                commentModelList = tmpList;
            }
            if (isLoadMore) {
                commentList.stopLoadMore();
            }
            // A page of exactly size items suggests more may follow. A shorter page switches
            // loading off.
            commentList.setPullLoadEnable(tmpList != null && tmpList.size() == size);
            commentAdapter.setItems(commentModelList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a failed load-more is handled: page is stepped back, for example from 3 to 2, so the
     * next pull asks for the same page again. A failed first request is only logged and leaves the
     * header empty.
     */
    @Override
    public void onApiFailure(String flag, int code, String error) {
        Log.d(TAG, "onApiFailure.error = " +error);
        if (isLoadMore) {
            page--;
            isLoadMore = false;
            commentList.stopLoadMore();
            CustomToast.showToast(context, "加载失败，请稍后重试");
        }
    }

    @Override
    public void onRefresh() {
        // Only logs, since refresh is never switched on here.
        Log.d(TAG, "onRefresh: ");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
        // Example with size 8 and commentNum 16: pages 1 and 2 fill the list to 16, load-more
        // stays on because page 2 was full, and the next pull lands here without a request. The
        // footer is stopped after a one-second delay and a no-more-items toast is shown.
        if(commentModelList.size() == commentNum) {
            commentList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentList.stopLoadMore();
                    CustomToast.showToast(context, "没有更多信息了！");
                }
            }, 1000);
        } else {
            // page is bumped before the request so the server gets the next page; onApiFailure
            // undoes the bump if it fails.
            page++;
            isLoadMore = true;
            StaffApiImpl.getDefault().getStaffDetail(staffId, page, size, this);
        }
    }
}

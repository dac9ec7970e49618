/*
 * Shows a paged list of a store's staff of one type, fetched from the staff API, and lets the user
 * pick one. Store id, staff type and request type come from the launching intent in initBase,
 * before the list is built. Each load goes through loadData. Pull-to-refresh requests page 1, and
 * load-more requests the page after the last one that returned items. The "d" field of the reply
 * is parsed with Gson into StaffModel items. A row tap opens a consultant session when requestType
 * is "addSession". Otherwise it returns the chosen staff member's details to the caller and
 * finishes.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantInfoActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.adapter.AdviserListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StaffApi;
import com.quavalor.jy.qiche.core.api.StaffApiImpl;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AdviserActivity extends ZZBaseActivity implements AdviserListAdapter.OnMyListener, AdapterView.OnItemClickListener {

    private static final String TAG = "AdviserActivity";

    @InjectView(R.id.lv_adviser_s)
    private XListView lvAdvisers;

    /**
     * initBase overwrites this whenever an intent is present, and uses 0 when the intent has no
     * "store_id" extra.
     */
    private int storeId = 2;
    /**
     * Last page that came back with items. Load-more builds on it, so a failed or empty load
     * leaves it unchanged and the same next page is requested again.
     */
    private int pageIdx = 1;
    /**
     * A page holding exactly this many items turns load-more on. A shorter page means the list has
     * ended.
     */
    private final int pageSize = 20;

    /**
     * Only the value "addSession" changes click handling. Any other value, or none, puts the
     * screen in pick-and-return mode.
     */
    private String requestType;

    /**
     * Sent to the staff API as the filter and used to choose the title. Values 6, 7 and 8 each
     * have a title string; any other value leaves the title unset.
     */
    private int staffType;
    private AdviserListAdapter adviserListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_adviser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because lvAdvisers is filled only by the @InjectView
        // injection.
        Injector.get(this).inject();
        this.initBase();
        this.initView();
        this.initData();
    }

    private void initBase() {
        Intent intent = this.getIntent();
        if (null != intent) {
            if (intent.hasExtra("requestType")) {
                this.requestType = intent.getStringExtra("requestType");
            }
            this.staffType = intent.getIntExtra("staff_type", 0);
            this.storeId = intent.getIntExtra("store_id", 0);
        }
    }

    private void initTitle() {
        this.showBackView();
        this.showStatusView();
        if (this.staffType == 6) {
            this.showTitleView(this.getResources().getString(R.string.select_server_adviser2));
        } else if (this.staffType == 7) {
            this.showTitleView(this.getResources().getString(R.string.select_server_adviser));
        } else if (this.staffType == 8) {
            this.showTitleView(this.getResources().getString(R.string.select_server_adviser3));
        }
    }

    private void initView() {
        this.initTitle();

        adviserListAdapter = new AdviserListAdapter(this, true);
        lvAdvisers.setAdapter(adviserListAdapter);
        // Load-more stays off until a first page comes back full.
        lvAdvisers.setPullLoadEnable(false);
        lvAdvisers.setPullRefreshEnable(true);
        lvAdvisers.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                AdviserActivity.this.loadData(1);
            }

            @Override
            public void onLoadMore() {
                AdviserActivity.this.loadData(pageIdx + 1);
            }
        });

        lvAdvisers.setOnItemClickListener(this);
        adviserListAdapter.setOnMyListener(this);
    }

    private void initData() {
        // The loading view stays up until the page-1 callback replaces it with content, the empty
        // view or the error view.
        this.showLoading();
        this.loadData(1);
    }

    /**
     * The parameter shadows the field. Inside the callbacks, pageIdx means the requested page, so
     * the field is updated through AdviserActivity.this.
     */
    private void loadData(final int pageIdx) {
        StaffApi staffApi = StaffApiImpl.getDefault();
        staffApi.getStaffList(storeId, staffType, pageIdx, pageSize, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // Stops whichever indicator started this request. Only page 1 calls showContent to
                // clear the initial loading view.
                if (pageIdx > 1) {
                    lvAdvisers.stopLoadMore();
                } else {
                    lvAdvisers.stopRefresh();
                    showContent();
                }
                Type type = new TypeToken<List<StaffModel>>() {
                }.getType();
                String data = result.optString("d");
                // A missing or unparsable "d" leaves a null or empty list, which is handled below
                // as "no results".
                List<StaffModel> tmpList = new Gson().fromJson(data, type);
                if (null != tmpList && tmpList.size() > 0) {
                    if (pageIdx > 1) {
                        adviserListAdapter.addItems(tmpList);
                    } else {
                        adviserListAdapter.setItems(tmpList);
                    }
                    AdviserActivity.this.pageIdx = pageIdx;
                    // For example, 20 items enables load-more, while 13 items disables it.
                    lvAdvisers.setPullLoadEnable((tmpList.size() != pageSize) ? false : true);
                } else {
                    // An empty later page only shows a toast and keeps the items already shown. An
                    // empty first page switches to the empty view.
                    if (pageIdx > 1) {
                        showToast(getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // For page 1, the list is replaced by an error view. Its retry button shows
                // loading again and reloads page 1.
                CustomToast.showToast(context, error);
                if (pageIdx > 1) {
                    lvAdvisers.stopLoadMore();
                } else {
                    lvAdvisers.stopRefresh();
                    String retry = AdviserActivity.this.getResources().getString(R.string.btn_get_vcode_retry);
                    String errorTitle = AdviserActivity.this.getResources().getString(R.string.error_title_load_data);
                    String errorContent = AdviserActivity.this.getResources().getString(R.string.error_content_no_network);
                    AdviserActivity.this.showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdviserActivity.this.showLoading();
                            AdviserActivity.this.loadData(1);
                        }
                    });
                }
            }
        });
    }


    /**
     * Handles the two buttons inside an adapter row. The check button opens the consultant info
     * screen by staff_id. The select button opens a session keyed by the staff phone as "fid", but
     * only in "addSession" mode; in other modes it does nothing.
     */
    @Override
    public void onMyListener(int pos, View v) {
        Log.d(TAG, "onMyListener.pos = " + pos + " v = " + v);
        if (v.getId() == R.id.tv_check_adviser) {
            Intent intent = new Intent(context, ConsultantInfoActivity.class);
            intent.putExtra("staff_id", adviserListAdapter.getItem(pos).getStaff_id());
            startActivity(intent);
        } else if (v.getId() == R.id.tv_select_adviser) {
            if ("addSession".equals(requestType)) {
                Intent intent = new Intent(context, ConsultantSessionActivity.class);
                intent.putExtra("fid", adviserListAdapter.getItem(pos).getPhone());
                startActivity(intent);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header views in the position. With one header, a tap at position 1
        // maps to adapter item 0.
        int posIdx = position - lvAdvisers.getHeaderViewsCount();
        StaffModel model = adviserListAdapter.getItem(posIdx);
        if (null != model) {
            if ("addSession".equals(requestType)) {
                Log.d(TAG, "onItemClick.position = " + position);
                Log.d(TAG, "onItemClick.Staff_id = " + model.getStaff_id());
                String fid = model.getPhone();
                // The session manager is queried with the same fid before the session screen is
                // started with it.
                SessionManager.getInstance().getChatUserInfoByMap(fid);
                Intent intent = new Intent(context, ConsultantSessionActivity.class);
                intent.putExtra("fid", fid);
                startActivity(intent);
            } else {
                // The result carries the staff id, name, score, phone and avatar. It is delivered
                // with RESULT_OK, and finish() returns control to the calling activity.
                Intent intent = new Intent();
                intent.putExtra("staff_id", model.getStaff_id());
                intent.putExtra("staff_name", model.getName());
                intent.putExtra("staff_score", model.getScore());
                intent.putExtra("staff_tel", model.getPhone());
                intent.putExtra("staff_cover", model.getAvatar());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}

/*
 * Lists store messages and opens MessageDetailActivity for the one tapped. initView wires the
 * XListView to a MsgListAdapter, sets the click handler and requests one page of messages.
 * onApiSuccess parses the "d" array of the "/get_store_msg_list" reply with Gson into storeMsgList
 * and hands it to the adapter. The click handler indexes storeMsgList, so it depends on that reply
 * having been parsed.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MsgListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.StoreMsgModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements ApiResult {

    private static final String TAG = "MessageListActivity";
    private XListView msgList;
    /**
     * page and num are sent as page number and page size in the single list request; nothing in
     * this activity changes them, so only the first 10 messages are fetched.
     */
    private int page = 1;
    private int num = 10;
    private MsgListAdapter msgAdapter;
    /**
     * Null until the first successful reply, then replaced by each parsed reply.
     */
    private List<StoreMsgModel> storeMsgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_message_center);
        showBackView();
        showStatusView();
    }

    private void initView() {
        msgList = (XListView)findViewById(R.id.msg_list);
        msgAdapter = new MsgListAdapter(context);
        msgList.setAdapter(msgAdapter);
        msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.position = " + position);
                Intent intent = new Intent(context,MessageDetailActivity.class);
                // XListView can add header rows, so the header count is subtracted to turn a row
                // position into a list index; with one header, position 1 maps to index 0.
                intent.putExtra("msgId",storeMsgList.get(position - msgList.getHeaderViewsCount()).getId());
                startActivity(intent);
            }
        });
        UserApiImpl.getDefault().userGetStoreMsgList(page,num,this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/get_store_msg_list":
                try {
                    // A TypeToken subclass is needed so Gson keeps the generic element type and
                    // builds StoreMsgModel objects rather than maps.
                    storeMsgList = new Gson().fromJson(result.getString("d"),new TypeToken<List<StoreMsgModel>>(){}.getType());
                    // An empty or null result leaves the adapter's earlier items untouched.
                    if (storeMsgList != null && storeMsgList.size() > 0) {
                        msgAdapter.setItems(storeMsgList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Only logged; the list keeps whatever it showed before.
        Log.d(TAG, "onApiFailure.error = " + error);
    }
}

/*
 * Shows the logged-in user's chat sessions, loaded from the local database, and keeps that list
 * current while the fragment is resumed. onCreateView builds the views. onResume picks between the
 * login prompt and the list, loads sessions, sets the title action and registers newMsgReceiver,
 * which onStop unregisters. The receiver hands each incoming message to updateData, which asks
 * SessionManager to merge it and then swaps in a fresh list on the adapter. A long-press stores
 * the row position in itemClicked, and the menu dialog and deleteUseMsg read it later, so that
 * field links the long-press, the dialog tap and the delete callback.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseFragment;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.activity.session.SessionWelcomeActivity;
import com.quavalor.jy.qiche.adapter.SessionListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.models.SessionItemModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.MyMenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SessionFragment extends BaseFragment {
    private static final String TAG = "SessionFragment";
    private TextView titleTv;
    private Context context;
    private View loginView;
    private EditText etSearch;
    private ListView listView;
    private SessionListAdapter adapter;
    private boolean isLogin;
    private boolean isCustom;
    /**
     * Acts only on the "msg_notify_refresh_db" action and passes the serialized "msgModel" extra
     * on, so a missing extra arrives as null and updateData ignores it.
     */
    BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("msg_notify_refresh_db")) {
                ChatMsgModel msgModel = (ChatMsgModel) intent.getSerializableExtra("msgModel");
                Log.d(TAG, "onReceive.msgModel = " + msgModel);
                updateData(msgModel);
            }
        }
    };
    /**
     * Holds the list last given to the adapter. Every update builds a new list and replaces this
     * field instead of changing the old list in place.
     */
    private List<SessionItemModel> sessionItemModelList;
    /**
     * The user's mobile number, set by initData and used by updateData as the session owner, so a
     * message received before initData has run uses whatever value this holds then.
     */
    private String uid;
    private MyMenuDialog sessionDialog;
    /**
     * Row position of the last long-press, read when a menu item is tapped and again when the
     * delete request succeeds.
     */
    private int itemClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_session, container, false);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        // Undoes the registration made at the end of onResume, so the receiver only listens
        // between resume and stop.
        context.unregisterReceiver(newMsgReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user id above zero counts as logged in. It is checked again on every resume, so
        // logging in on another screen shows the list on return.
        isLogin = UserManager.getInstance().getUserId() > 0;
        if (isLogin) {
            listView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        if (isLogin) {
            initData();
            // A custom user gets TitleAction(2) and no back view, while any other user gets
            // TitleAction(1) and the back view.
            if (UserManager.getInstance().isCustom(context)) {
                isCustom = true;
                showAction(new TitleAction(2));
            } else {
                showAction(new TitleAction(1));
            }
            if (!isCustom)
                showBackView();
        }
        // Registration happens even when logged out, so onStop always has a matching registration
        // to undo. Only a sender holding this app's signature permission is heard.
        IntentFilter filter = new IntentFilter("msg_notify_refresh_db");
        context.registerReceiver(newMsgReceiver, filter, Constant.MSG_NOTIFY_PERMISSION, null);
    }

    private void initTitle() {
        // The activity is captured as context before initView creates the adapter and before
        // onResume registers the receiver, and both of those need it.
        context = getActivity();
        showStatusView();
        titleTv = showTitleView(getResources().getString(R.string.sessions));
        etSearch = (EditText) view.findViewById(R.id.et_search);
        etSearch.setHint("请输入客户名称进行搜索");
    }

    private void initView() {
        initTitle();
        // The title action has three cases: a custom user opens the welcome screen; otherwise the
        // first tap shows the search field, and the next tap applies the search and hides the
        // field again.
        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick.v = " + v);
                if (isCustom) {
                    Intent intent = new Intent(context, SessionWelcomeActivity.class);
                    startActivity(intent);
                } else if (etSearch.isShown()) {
                    // The filter runs on the typed text before the field is cleared, so clearing
                    // the text does not undo the search.
                    adapter.getFilter().filter(etSearch.getText().toString());
                    titleTv.setVisibility(View.VISIBLE);
                    etSearch.setVisibility(View.GONE);
                    etSearch.setText("");
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    titleTv.setVisibility(View.GONE);
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.session_list);
        loginView = view.findViewById(R.id.login_view);
        adapter = new SessionListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemLongClick.position = " + position);
                // This stores the raw ListView position without any header offset. The dialog
                // callback and deleteUseMsg both take the adapter's row at it.
                itemClicked = position;
                showSessionDialog();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to get
                // the row's index; the row comes from the adapter, whose list a search filters.
                SessionItemModel chatUser = adapter.getItem(position - listView.getHeaderViewsCount());
                Log.d(TAG, "onItemClick.chatUser = " + chatUser);
                String fid = chatUser.getAccount();
                Intent intent = new Intent(context, ConsultantSessionActivity.class);
                intent.putExtra("fid", fid);
                startActivity(intent);
            }
        });
    }

    /**
     * Sessions are keyed by the user's mobile number. A null number or a null map leaves the
     * adapter as it was, and the map's value order becomes the row order.
     */
    private void initData() {
        uid = UserManager.getInstance().getUser().getMobile();
        Log.d(TAG, "initData.uid = " + uid);
        if (uid != null) {
            Map<String, SessionItemModel> map = SessionManager.getInstance().getSessionListFromDB(context, uid);
            Log.d(TAG, "initData.map = " + map);
            if (map != null) {
                sessionItemModelList = new ArrayList<>(map.values());
                adapter.setItems(sessionItemModelList);
            }
        }
    }

    /**
     * Same rebuild as initData, but SessionManager first merges the new message into the stored
     * sessions for uid and returns the result.
     */
    private void updateData(ChatMsgModel msgModel) {
        if (msgModel != null) {
            Map<String, SessionItemModel> map = SessionManager.getInstance().updateSessionList(context, msgModel, uid);
            Log.d(TAG, "initData.map = " + map);
            if (map != null) {
                sessionItemModelList = new ArrayList<>(map.values());
                adapter.setItems(sessionItemModelList);
            }
        }
    }

    /**
     * The dialog is built once and reused. Its listener reads itemClicked when an item is tapped,
     * so a reused dialog always acts on the most recent long-press. Menu position 0 opens the
     * chat, position 1 deletes it, and any tap dismisses the dialog.
     */
    private void showSessionDialog() {
        String[] items = getResources().getStringArray(R.array.click_menu);
        if (sessionDialog == null) {
            sessionDialog = new MyMenuDialog(context);
            List<String> choiceList = Arrays.asList(items);
            sessionDialog.setMenu(choiceList);
            sessionDialog.setOnItmesClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SessionItemModel chatUser = adapter.getItem(itemClicked);
                    if (position == 0) {
                        Intent intent = new Intent(context, ConsultantSessionActivity.class);
                        intent.putExtra("fid", chatUser.getAccount());
                        startActivity(intent);
                    } else if (position == 1) {
                        deleteUseMsg(context, chatUser.getAccount());
                    }
                    sessionDialog.dismiss();
                }
            });
            sessionDialog.hideMenuTitle();
            sessionDialog.setMenuTextColor(getResources().getColor(R.color.dark_text));
            // The first call both builds and shows the dialog; later calls only show it again if
            // it is not already open.
            sessionDialog.show();
        } else if (!sessionDialog.isShowing()) {
            sessionDialog.show();
        }
    }

    /**
     * The local rows are deleted only after the getUnreadMsg request for fid succeeds. A failure
     * only shows a toast and leaves the database and the list as they were. The context parameter
     * hides the field with the same name.
     */
    public void deleteUseMsg(final Context context, final String fid) {
        CommonApiImpl.getDefault().getUnreadMsg(fid, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Log.d(TAG, "onApiSuccess.result = " + result);
                SessionManager.getInstance().deleteUserMsgFromDB(context, fid);
                // The list is copied, the adapter's row at itemClicked is removed by equals, and
                // the copy is set on the adapter, so the old list object is never changed.
                List<SessionItemModel> tmpModelList = new ArrayList<>(sessionItemModelList);
                tmpModelList.remove(adapter.getItem(itemClicked));
                sessionItemModelList = tmpModelList;
                adapter.setItems(sessionItemModelList);

                CustomToast.showToast(context, "删除成功！");
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                Log.d(TAG, "onApiFailure.error = " + error);
                CustomToast.showToast(context, "删除失败！");
            }
        });
    }
}

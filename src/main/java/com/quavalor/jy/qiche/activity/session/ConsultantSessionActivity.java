/*
 * Runs a one-to-one chat screen between the signed-in user and a peer whose id arrives as the
 * "fid" intent extra. The list is reloaded from a local message database on each resume.
 * Pull-to-refresh fetches older history from the server and writes it to that database before
 * reloading. New messages from the peer arrive through a broadcast receiver registered in onResume
 * and unregistered in onStop. Outgoing text, image and voice messages all go through sendMsg,
 * which tags each with a random UUID, parks it in sendMsgMap, and adds it to the list and database
 * only when the server reply echoes that UUID. Voice playback runs through msgHandler, which
 * animates the tapped row and restores it afterwards.
 */
package com.quavalor.jy.qiche.activity.session;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.user.CustomInfoActivity;
import com.quavalor.jy.qiche.activity.user.PersonalInfoActivity;
import com.quavalor.jy.qiche.activity.user.ShowCarInfoActivity;
import com.quavalor.jy.qiche.activity.user.StaffInfoActivity;
import com.quavalor.jy.qiche.adapter.ChatAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.models.ChatUserModel;
import com.quavalor.jy.qiche.models.MsgModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserInfo;
import com.quavalor.jy.qiche.service.MessageReceiver;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.FileUtil;
import com.quavalor.jy.qiche.utils.ImageHelper;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.chatmenu.AudioRecordButton;
import com.quavalor.jy.qiche.view.chatmenu.ChatBottomMenuLayout;
import com.quavalor.jy.qiche.view.chatmenu.MediaManager;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the title action click, text sends and attachment menu items from
 * the bottom bar, list row taps, and pull-to-refresh of the message list.
 */
public class ConsultantSessionActivity extends BaseActivity implements
        View.OnClickListener, ChatBottomMenuLayout.MsgSendListener, AdapterView.OnItemClickListener, ChatBottomMenuLayout.MenuItemClickListener, XListView.IXListViewListener {
    private final static String TAG = "ConsultantSession";
    private ChatAdapter chatAdapter;
    private XListView sessionList;
    private ChatBottomMenuLayout bottomBar;
    private LinkedBlockingQueue<ChatMsgModel> msgQueue;
    /**
     * Outgoing messages waiting for server confirmation, keyed by the UUID sent with each request;
     * the success callback finds a message by the uuid echoed in the response and removes it.
     */
    private Map<String, ChatMsgModel> sendMsgMap;
    private ClipboardManager cm;
    /**
     * Index into the voice resource arrays: 1 for a message the user sent, 0 for one received.
     */
    private int currentAnimViewPos;
    /**
     * The previous value of currentAnimViewPos, so the view that was animating gets back the
     * static background for its own side.
     */
    private int lastAnimViewPos;
    /**
     * The voice view whose background is currently the play animation, or null once it has been
     * reset.
     */
    private View viewanim;
    /**
     * Replaced wholesale by the database result on every initData call.
     */
    private List<ChatMsgModel> msgList;
    private UserInfo hostUser;
    private ChatUserModel chatUser;
    /**
     * The host user's mobile number, used as the sender id and compared with each message's send
     * id to tell own messages from the peer's.
     */
    private String uid;
    private String fid;
    /**
     * Full display height in pixels, the yardstick for guessing whether the keyboard or bottom
     * panel is open.
     */
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_session);
        initBase();
        initView();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    protected void onPause() {
        // Voice playback is paused while the screen is hidden and resumed in onResume.
        MediaManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MediaManager.resume();
        // Marks fid as the chat currently on screen and cancels its notification, whose id is
        // fid.hashCode(); skipped when the intent had no fid and initBase already called finish().
        if(!TextUtils.isEmpty(fid)) {
            SessionManager.getInstance().setChatPerson(fid);
            MessageReceiver.cancelNotification(context, fid.hashCode());
        }
        IntentFilter filter = new IntentFilter("msg_notify_refresh_db");
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery of the refresh broadcast to this app;
        // below it, only a sender holding this app's signature permission is heard.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(newMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newMsgReceiver, filter, Constant.MSG_NOTIFY_PERMISSION, null);
        }
        // Reloads from the database so that messages stored while the screen was hidden appear.
        initData();
        super.onResume();
        Log.d(TAG, "onResume.filter = " + filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(newMsgReceiver);
        // Clears the current chat person set in onResume.
        SessionManager.getInstance().setChatPerson(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the player held by MediaManager.
        MediaManager.release();
        super.onDestroy();
    }

    private void initBase() {
        // context is a field inherited from BaseActivity that other methods here use.
        context = this;
        hostUser = UserManager.getInstance().getUser();
        uid = hostUser.getMobile();
        if (getIntent().hasExtra("fid")) {
            fid = getIntent().getStringExtra("fid");
            Log.i(TAG, "initBase.fid = " + fid);
            // May return null when the peer's details are not available yet; the polling thread
            // below covers that case.
            chatUser = SessionManager.getInstance().getChatUserInfoByMap(fid, true);
        } else {
            // finish() only schedules closing, so the rest of initBase and then initView still
            // run, with fid null.
            finish();
        }
        showStatusView();
        showBackView();
        // Only user type 2 gets the title action, which onClick uses to open the peer's car
        // details.
        if(UserManager.getInstance().getUserType() == 2) {
            showAction(new TitleAction(9)).setOnClickListener(this);
        }
        if (chatUser != null) {
            showTitleView(chatUser.getUsername());
        } else {
            showTitleView(R.string.session);
        }

        // If the peer's details were not available yet, poll once a second until they are, or
        // until the screen is destroyed. The title and avatar are then updated through UIHandler,
        // because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (chatUser == null) {
                    try {
                        Thread.sleep(1000);
                        if (isDestroyed()) {
                            return;
                        }
                        chatUser = SessionManager.getInstance().getChatUserInfoByMap(fid);
                        Log.d(TAG, "run.chatUser = " + chatUser);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "run.chatUser = " + chatUser);
                // Also sent when chatUser was set from the start; the loop body then never runs
                // and the title is simply set again.
                UIHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            }
        }).start();

        cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Allocated here but not read anywhere below.
        msgQueue = new LinkedBlockingQueue<ChatMsgModel>();
        sendMsgMap = new HashMap<String, ChatMsgModel>();
    }


    private void initView() {
        sessionList = (XListView) findViewById(R.id.session_list);
        sessionList.setPullRefreshEnable(true);
        sessionList.setXListViewListener(this);
        sessionList.setOnItemClickListener(this);
        chatAdapter = new ChatAdapter(context);

        // A true second argument marks the peer side and false the host user, matching UIHandler's
        // later call; with chatUser still null the peer avatar is set by UIHandler instead.
        if (chatUser != null) {
            chatAdapter.setUerPhotoUrl(Constant.DOMAIN + chatUser.getHead(), true);
        }
        chatAdapter.setUerPhotoUrl(Constant.DOMAIN + hostUser.getHead(), false);
        // Both ids go to the adapter so it can place each message on the right side.
        chatAdapter.setUid(uid, false);
        chatAdapter.setUid(fid, true);
        chatAdapter.setAvatarClickListener(avatarClickListener);
        chatAdapter.setMsgClickListener(msgClickListener);
        chatAdapter.setMsgLongClickListener(longClickListener);
        sessionList.setAdapter(chatAdapter);
        initBottomBar();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        // Runs on every layout pass of the window, so the check below repeats whenever the
        // keyboard opens or closes.
        sessionList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap above half the screen, for example more than 960 px on a 1920 px screen,
                // is taken as the keyboard being up, and the bottom bar's extra panel is then
                // hidden.
                int heightDiff = sessionList.getRootView().getHeight() - sessionList.getHeight();
                if (heightDiff > screenHeight/2) {
                    bottomBar.hideMoreView();
                }
            }
        });
    }

    private void initBottomBar() {
        bottomBar = (ChatBottomMenuLayout) findViewById(R.id.bottom_bar);
        bottomBar.setMsgSendListener(this);
        bottomBar.setAudioFinishRecorderListener(audioFinishRecorderListener);
        bottomBar.setMenuItemClickListener(this);
    }

    private void initData() {
        // This empty list is replaced straight away by the database result; the null check below
        // then keeps the adapter's previous items if the database call returns null.
        if(msgList == null) {
            msgList = new ArrayList<ChatMsgModel>();
        }
        Log.d(TAG, "initData.Start = " + System.currentTimeMillis());
        msgList = SessionManager.getInstance().getUserMsgFromDB2(context, fid);
        Log.d(TAG, "initData.End = " + System.currentTimeMillis());
        if (msgList != null) {
            chatAdapter.setItems(msgList);
        }
        // Despite its name, setUserMsgRead only asks the server for the peer's unread messages and
        // logs the reply.
        setUserMsgRead(context, fid);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.v = " + v);
        switch (v.getId()) {
            // The action view exists only for user type 2, and it does nothing until chatUser is
            // known.
            case R.id.action:
                if (chatUser != null) {
                    Intent intent = new Intent(context, ShowCarInfoActivity.class);
                    intent.putExtra("car_id", chatUser.getCar_id());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a one-item dialog whose single choice copies the message text to the clipboard as
     * plain text, using the text as both label and content.
     */
    private void showMsgMenu(final ChatMsgModel model) {
        String[] items = {"复制"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ClipData ciphData = ClipData.newPlainText(model.getMsg(), model.getMsg());
                cm.setPrimaryClip(ciphData);
                // Reads the clip back only to log it.
                ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
                String text = item.getText().toString();
                Log.d(TAG, "onClick.text = " + text);
            }
        });
        builder.create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
        if (sessionList != null && chatAdapter != null) {
            // Scrolls to the newest message after a configuration change that this activity
            // handles itself.
            sessionList.smoothScrollToPosition(chatAdapter.getCount() - 1);

        }
    }

    @Override
    public void sendTextMessage(String msg) {
        Log.d(TAG, "sendTextMessage.msg = " + msg);
        // Type 1 is text; sendMsg sends it without a file.
        ChatMsgModel msgModel = new ChatMsgModel(1, msg);
        msgModel.setSendId(uid);
        msgModel.setRecvId(fid);
        sendMsg(context, msgModel);
    }

    private void sendImageMessage(String imagePath) {
        Log.d(TAG, "sendImageMessage.imagePath = " + imagePath);
        // Compresses the chosen picture and writes it to a new file named by getPhotoFileName; the
        // message carries that new path and a length of 0, with type 2 for images.
        File file = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(imagePath), getPhotoFileName(), 90);
        ChatMsgModel msgModel = new ChatMsgModel(2, 0.0F, file.getAbsolutePath());
        msgModel.setSendId(uid);
        msgModel.setRecvId(fid);
        sendMsg(context, msgModel);
    }

    private void sendPicByUri(Uri selectedImage) {
        Log.d(TAG, "sendPicByUri.selectedImage = " + selectedImage);
        @SuppressWarnings("deprecation")
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the picture's file path through the MediaStore DATA
        // column.
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // No row, no path column, a null path and the literal string "null" are all treated as
            // a file that cannot be found.
            if (picturePath == null || picturePath.equals("null")) {
                CustomToast.showToast(context, "无法找到文件！");
                return;
            }
            sendImageMessage(picturePath);
        } else {
            // With no cursor the Uri's own path is tried as a file path, as with a file Uri.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                CustomToast.showToast(context, "无法找到文件！");
                return;
            }
            sendImageMessage(file.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The photo is read from cameraFile, which selectPicFromCamera set just before
                // launching the camera.
                if (cameraFile != null && cameraFile.exists()) {
                    sendImageMessage(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) {
                if (data != null) {
                    // The gallery result carries the chosen picture's Uri, resolved to a path by
                    // sendPicByUri.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            }
        }
    }

    private File cameraFile;

    /**
     * Names change once a second, so two calls within the same second return the same name.
     */
    private String getPhotoFileName() {
        return "img_" + TimeRender.getDate("yyyyMMddHHmmss") + ".jpg";
    }

    @Override
    public void selectPicFromCamera() {
        if (!FileUtil.avaiableSDCard()) {
            CustomToast.showToast(context, "没有检测到存储卡！");
            return;
        }
        // Deletes the file recorded by the previous camera capture under the "temp" preference,
        // then records the new name so the next capture can remove it.
        FileUtil.deletePhotoAtPathAndName(Constant.PROJECT_FOLDER_PATH, SharedPrefUtils.getString(context, "temp", ""));
        String fileName = getPhotoFileName();
        SharedPrefUtils.setString(context, "temp", fileName);
        cameraFile = new File(Constant.PROJECT_FOLDER_PATH, fileName);
        // The camera app is told to write its full-size photo straight into cameraFile.
        Uri imageUri = Uri.fromFile(cameraFile);
        // create and start the intent
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic content picker filtered to images is used; otherwise the picker
        // lists the external image store. Either result comes back with REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position = " + position);
        ChatMsgModel itemAtPosition = (ChatMsgModel) sessionList.getItemAtPosition(position - sessionList.getHeaderViewsCount());
    }

    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row positions from the list include the pull-to-refresh header, so its count is
            // subtracted to get the adapter index.
            int position = sessionList.getPositionForView(v) - sessionList.getHeaderViewsCount();
            ChatMsgModel model = (ChatMsgModel) chatAdapter.getItem(position);
            Intent intent;
            if (uid.equals(model.getSendId())) {
                // 自己的头像
                if (UserManager.getInstance().getUserType() == 1) {
                    intent = new Intent(context, PersonalInfoActivity.class);
                } else {
                    intent = new Intent(context, StaffInfoActivity.class);
                }
            } else {
                // The peer's details may still be on their way; the tap waits for them.
                if (chatUser == null) {
                    return;
                }
                // A customer tapping the peer opens the consultant's profile by staff id; anyone
                // else opens the customer's profile by account.
                if(UserManager.getInstance().isCustom(context)) {
                    intent = new Intent(context, ConsultantInfoActivity.class);
                    intent.putExtra("staff_id",chatUser.getId());
                } else {
                    intent = new Intent(context, CustomInfoActivity.class);
                    intent.putExtra("account", chatUser.getAccount());
                }
            }
            ConsultantSessionActivity.this.startActivity(intent);
        }
    };


    public void sendMsg(final Context context, final ChatMsgModel msg) {
        // The UUID travels with the request and comes back in the response, which is how the reply
        // is matched to the message in sendMsgMap.
        String uuid = UUID.randomUUID().toString();
        if (msg.getMsgType() == 1) {
            // Seconds are truncated to whole seconds: a 4.7 s recording is sent with length 4.
            sendMsg(msg.getRecvId(), msg.getMsgType(), (int) msg.getSeconds(), msg.getMsg(), null, uuid);
        } else {
            // Image and voice messages upload the file found at the message's file path.
            sendMsg(msg.getRecvId(), msg.getMsgType(), (int) msg.getSeconds(), msg.getMsg(), new File(msg.getFilePath()), uuid);
        }
        Log.d(TAG, "sendMsg.uuid = " + uuid + " msg = " + msg);
        sendMsgMap.put(uuid, msg);
    }

    public void sendMsg(String recvId, int msg_type, int length, String text, File file, String uuid) {
        Log.d(TAG, "sendMsg() : recvId = [" + recvId + "], msg_type = [" + msg_type + "], length = [" + length + "], text = [" + text + "], file = [" + file + "]");
        // The server reply is expected to hold msg_id, the echoed uuid and a msg object with img,
        // img_thumb and url.
        CommonApiImpl.getDefault().sendMsg(recvId, msg_type, length, text, file, uuid, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Log.d(TAG, "onApiSuccess.result = " + result);
                try {
                    // optInt gives 0 when msg_id is missing, while a missing uuid or msg makes
                    // getString or getJSONObject throw, caught below, so the message stays in
                    // sendMsgMap.
                    int msgId = result.optInt("msg_id");
                    String uuid = result.getString("uuid");
                    JSONObject msgText = result.getJSONObject("msg");
                    ChatMsgModel msg = sendMsgMap.get(uuid);
                    sendMsgMap.remove(uuid);
                    // Null when the uuid is not in the map, for example when it was already
                    // handled.
                    if(msg != null) {
                        msg.setMsgId(msgId);
                        Log.d(TAG, "onApiSuccess.msgText = " + msgText + " uuid = " + uuid);
                        // Server-assigned media addresses; msgHandler later plays Constant.DOMAIN
                        // plus url for voice messages.
                        msg.setImg(msgText.optString("img"));
                        msg.setImgThumb(msgText.optString("img_thumb"));
                        msg.setUrl(msgText.optString("url"));
                        List<ChatMsgModel> tmpList = new ArrayList<ChatMsgModel>();
                        tmpList.add(msg);
                        // The message shows in the list and is stored only after the server has
                        // confirmed it.
                        chatAdapter.addItems(tmpList);
                        SessionManager.getInstance().writeNewMsgToDB(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // A failed send is shown as a toast; the message stays in sendMsgMap and is never
                // shown in the list.
                Log.d(TAG, "onApiFailure.error = " + error);
                CustomToast.showToast(context, error);
            }
        });
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh.TAG = " + TAG);
        ChatMsgModel model;
        String time;
        Date date = new Date();
        Log.d(TAG, "onRefresh.chatAdapter.getCount = " + chatAdapter.getCount());
        // The request is anchored at the time of the top row, or at the current time when the list
        // is empty.
        if (chatAdapter.getCount() == 0) {
            time = Util.datetimeFormat.format(date);
        } else {
            model = chatAdapter.getItem(0);
            time = model.getTime();
        }
        // Asks for at most itemsPerRequest (32) messages with the peer, relative to the anchor
        // time.
        CommonApiImpl.getDefault().getHistoryMsg(fid, time, itemsPerRequest, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                try {
                    Gson gson = new Gson();
                    // The history arrives as a JSON array string under "d" and is parsed with
                    // Gson.
                    List<MsgModel> historyMsgList = gson.fromJson(result.getString("d"), new TypeToken<List<MsgModel>>() {
                    }.getType());
                    sessionList.stopRefresh();
                    if (historyMsgList != null && historyMsgList.size() > 0) {
                        Log.d(TAG, "onApiSuccess. from " + fid + " historyMsgList = " + historyMsgList);
                        // New history is written to the database first, then initData rebuilds the
                        // whole list from it.
                        SessionManager.getInstance().writeHistoryMsgToDB(context, historyMsgList, fid, uid);
                        initData();
                        // A short page means the history is exhausted: 20 results disable pulling,
                        // while exactly 32 keep it enabled. An empty page changes nothing.
                        if(historyMsgList.size() < itemsPerRequest) {
                            sessionList.setPullRefreshEnable(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                Log.d(TAG, "onApiFailure.error = " + error);
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * In all three arrays index 0 is the received (left) side and 1 the sent (right) side,
     * matching currentAnimViewPos.
     */
    final int[] voiceBackgroundRes = new int[]{R.mipmap.ic_voice_left, R.mipmap.ic_voice_right};
    final int[] voiceAnimRes = new int[]{R.drawable.anim_play_left, R.drawable.anim_play_right};
    final int[] voiceViewRes = new int[]{R.id.voice_left, R.id.voice_right};
    View.OnClickListener msgClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick.v = " + v);
            int position = sessionList.getPositionForView(v) - sessionList.getHeaderViewsCount();
            Log.d(TAG, "onClick.position = " + position);
            ChatMsgModel model = (ChatMsgModel) chatAdapter.getItem(position);
            // Only voice messages (type 3) react to a tap; playback is handed to msgHandler with
            // the row view and adapter position.
            if (model.getMsgType() == 3) {
                Message message = msgHandler.obtainMessage();
                message.what = 3;
                message.obj = v;
                message.arg1 = position;
                // An uptime of 0 is already past, so the message is handled as soon as the main
                // queue reaches it.
                msgHandler.sendMessageAtTime(message, 0);
            }
        }
    };


    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    final View v = (View) msg.obj;
                    ChatMsgModel model = (ChatMsgModel) chatAdapter.getItem(msg.arg1);

                    // 恢复上次动画
                    lastAnimViewPos = currentAnimViewPos;
                    Log.d(TAG, "onClick.model = " + model.getSendId() + " uid = " + uid);
                    // Own messages use the right-side resources and the peer's use the left.
                    if (uid.equals(model.getSendId())) {
                        currentAnimViewPos = 1;
                    } else {
                        currentAnimViewPos = 0;
                    }
                    // Resets the previously playing view with the background for its own side,
                    // which may differ from the new row's.
                    if (viewanim != null) {
                        viewanim.setBackgroundResource(voiceBackgroundRes[lastAnimViewPos]);
                        viewanim = null;
                    }

                    // 播放动画
                    Log.d(TAG, "onClick.currentAnimViewPos = " + currentAnimViewPos);
                    // The row layout is expected to contain the voice view for the chosen side.
                    viewanim = (View) v.findViewById(voiceViewRes[currentAnimViewPos]);
                    Log.d(TAG, "onClick.viewanim = " + viewanim);
                    viewanim.setBackgroundResource(voiceAnimRes[currentAnimViewPos]);
                    // The background set from the animation resource is cast to AnimationDrawable
                    // and started.
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewanim.getBackground();
                    animationDrawable.start();
                    Uri uri = Uri.parse(Constant.DOMAIN + model.getUrl());
                    MediaManager.playSound(context, uri, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Resets whichever view viewanim refers to when playback ends, using
                            // the current side index.
                            viewanim.setBackgroundResource(voiceBackgroundRes[currentAnimViewPos]);
                        }
                    });
                    break;
            }
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.d(TAG, "onLongClick.v = " + v);
            int position = sessionList.getPositionForView(v) - sessionList.getHeaderViewsCount();
            Log.d(TAG, "onLongClick.position = " + position);
            ChatMsgModel model = (ChatMsgModel) chatAdapter.getItem(position);
            // Only text messages (type 1) open the copy menu.
            if (model.getMsgType() == 1) {
                showMsgMenu(model);
            }
            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    };

    AudioRecordButton.AudioFinishRecorderListener audioFinishRecorderListener = new AudioRecordButton.AudioFinishRecorderListener() {
        @Override
        public void onFinished(float seconds, String filePath) {
            // Voice messages are type 3 and carry the recorded length in seconds and the
            // recording's file path.
            ChatMsgModel msgModel = new ChatMsgModel(3, seconds, filePath);
            msgModel.setSendId(uid);
            msgModel.setRecvId(fid);
            sendMsg(context, msgModel);

        }
    };


    BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is expected to carry a serialized ChatMsgModel under "msgModel".
            ChatMsgModel msgModel = (ChatMsgModel) intent.getSerializableExtra("msgModel");
            Log.d(TAG, "onReceive.msgModel = " + msgModel);
            // Messages from anyone other than the current peer are left alone.
            if (msgModel.getSendId().equals(fid)) {
                // The message is marked read before it is stored, since it is shown at once.
                msgModel.setRead(true);
                SessionManager.getInstance().writeNewMsgToDB(context, msgModel);
                setUserMsgRead(context, fid);
                List<ChatMsgModel> tmpList = new ArrayList<ChatMsgModel>();
                tmpList.add(msgModel);
                chatAdapter.addItems(tmpList);
                Log.d(TAG, "onReceive.msgModel = " + msgList);
                // For an ordered broadcast this stops lower-priority receivers from also handling
                // the message.
                newMsgReceiver.abortBroadcast();
            }
        }
    };

    private static final int REQUEST_CODE_CAMERA = 1001;
    private static final int REQUEST_CODE_LOCAL = 1002;
    /**
     * Page size for history requests; onRefresh compares each page's size with it to decide
     * whether more history exists.
     */
    private final int itemsPerRequest = 32;
    /**
     * The what-code the polling thread in initBase sends to UIHandler.
     */
    private final int UPDATE_TITLE_MSG = 946;

    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the main thread; the polling thread sends this only after its loop has
            // exited with chatUser set, so chatUser is not null here.
            if (msg.what == UPDATE_TITLE_MSG) {
                showTitleView(chatUser.getUsername());
                chatAdapter.setUerPhotoUrl(Constant.DOMAIN + chatUser.getHead(), true);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int heightDiff = sessionList.getRootView().getHeight() - sessionList.getHeight();
            // Here a gap above a quarter of the screen, for example 480 px on a 1920 px screen,
            // counts as the keyboard or menu being open. Back then closes them instead of leaving
            // the screen, unless there was nothing to close.
            if (heightDiff > screenHeight/4 && bottomBar.hideMoreViewAndKeyBoard()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setUserMsgRead(Context context, String fid) {
        // Calls the server's unread-message endpoint for fid; success and failure are both only
        // logged, so the reply changes nothing on screen.
        CommonApiImpl.getDefault().getUnreadMsg(fid, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Log.d(TAG, "onApiSuccess.result = " + result);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                Log.d(TAG, "onApiFailure.error = " + error);
            }
        });
    }
}

/*
 * Handles XG push SDK callbacks; the registration, tag and click callbacks only log a result text,
 * while pass-through messages drive the chat flow. A pass-through message with JSON custom content
 * becomes a ChatMsgModel. It is dropped if its msgId is already in the database, and otherwise it
 * is saved with the current user's mobile as receiver id. If SessionManager has no chat profile
 * for the sender, the profile is fetched and cached first. Then an ordered in-package broadcast
 * announces the message, and a notification is posted unless that sender's chat is the open one.
 */
package com.quavalor.jy.qiche.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.db.DataHelper;
import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.models.ChatUserModel;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NOTE: {@link XGPushBaseReceiver} is the base class for XG Push SDK to receive all kinds of messages and results.<br>
 * You can extends from this class to handle the notifications and results.
 */
public class MessageReceiver extends XGPushBaseReceiver {

	public static final String TAG = "MessageReceiver";

	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	/**
	 * Receiver id cached across messages; it is filled from the current user's mobile on the first
	 * stored message and reused afterwards.
	 */
	private String uid;

	// 反注册Result
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(TAG, text);
		show(context, text);

	}

	// Tag
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(TAG, text);
		show(context, text);

	}

	// Tag
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(TAG, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action type 0 means the notification was opened and 2 means it was cleared; any other
		// value leaves the text empty.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击启动应用事件
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除事件
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		show(context, "广播接收到通知被点击:" + message.toString());
		// Only a non-empty custom content is parsed; its "key" value is just logged.
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(TAG, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, text);
		show(context, text);

	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
	}

	private void show(Context context, String text) {
	}

	// 注册
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(TAG, text);
		show(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取消息内容
		String text = "收到消息:" + message.getContent();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		Log.d(TAG, "text: " + text);
		UserApiImpl.getDefault().userCheckIsLogin(new ApiResult() {
			@Override
			public void onApiSuccess(String flag, JSONObject result) {

			}

			@Override
			public void onApiFailure(String flag, int code, String error) {

			}
		});
		// Messages without custom content are only logged, never stored or notified.
		if (customContent != null && customContent.length() != 0) {
			Log.d(TAG, "onTextMessage: "+customContent);
			try {
				JSONObject obj = new JSONObject(customContent);

				if (!obj.isNull("id")) {
					String value = obj.getString("id");
					Log.d(TAG, "get message from :" + value);
				}
				// The model is built from both the custom JSON and the plain message content, so
				// msgId, sender and text all come from this one push.
				ChatMsgModel msgModel = new ChatMsgModel(obj, message.getContent());
				// 判断数据库中是否已经有该消息
				List<ChatMsgModel> tmpList = null;
				Log.d(TAG, "writeUnreadMsgToDB.msgId = " + msgModel.getMsgId());
				try {
					// Duplicate check by msgId; if the query throws, tmpList stays null and the
					// message is handled as new.
					tmpList = YPQCApplication.getDataHelper(context).getChatDao().queryBuilder()
							.where().eq("msgId", msgModel.getMsgId()).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (tmpList == null || tmpList.size() == 0){//数据库中不存在该消息时才处理
					// 将消息写入本地数据库
					if (uid != null) {
						msgModel.setRecvId(uid);
					}else {
						uid = UserManager.getInstance().getUser().getMobile();
						msgModel.setRecvId(uid);
					}

					// Stored before the broadcast goes out, so listeners that reload from the
					// database can already see the message.
					writeNewMsgToDB(context, msgModel);
					// 发送消息通知，提醒有新消息   如果没有聊天名单，则需要去读取聊天名单再进行通知
					final String fid = msgModel.getSendId();
					// Both branches end with the same broadcast and notification check; the first
					// branch only runs them after the profile request succeeds, and on failure it
					// logs and sends neither.
					if (SessionManager.getInstance().getChatUserInfoByMap(fid) == null){//如果没有改聊天名单，则需要去读取聊天名单
						// Requests the opposite side's type: a current user type of 2 asks with 1,
						// and any other type asks with 2.
						int userType = 2 == UserManager.getInstance().getUserType() ? 1 : 2;
						CommonApiImpl.getDefault().getChatUserInfo(fid,userType, new ApiResult() {
							@Override
							public void onApiSuccess(String flag, JSONObject result) {
									try {
										// The profile is read from the "d" field; if that parsing
										// fails, the broadcast and notification still go out, just
										// without a cached profile.
										ChatUserModel charUser = new Gson()
												.fromJson(result.getString("d"), ChatUserModel.class);
										Log.d(TAG, "onApiSuccess.charUser = " + charUser);
										SessionManager.getInstance().setUserMap(charUser);
										SessionManager.getInstance().writeChatUserToDB(charUser);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								// Restricted to this package and sent ordered, so in-app receivers
								// get the message model one after another and one can stop further
								// delivery.
								Intent intent = new Intent("msg_notify_refresh_db");
								intent.setPackage(context.getPackageName());
								intent.putExtra("msgModel", msgModel);
								context.sendOrderedBroadcast(intent, null);

								// The hash of the sender id serves as both notification id and
								// PendingIntent request code, so a second message from the same
								// sender replaces the first notification instead of adding
								// another.
								int sendId = fid.hashCode();
								//判断当前是否处理于消息聊天界面
								//不在，则发通知
								if (TextUtils.isEmpty(SessionManager.getInstance().getChatPerson())
										|| !fid.equals(SessionManager.getInstance().getChatPerson())) {
									createNotification(context, sendId,
											fid, msgModel.getMsg());
								}

							}

							@Override
							public void onApiFailure(String flag, int code, String error) {
								Log.d(TAG, "onApiFailure.error = " + error);
							}
						});
					}else {//如果已有改聊天名单，则直接进行自定义广播 并判断是否发通知
						Intent intent = new Intent("msg_notify_refresh_db");
						intent.setPackage(context.getPackageName());
						intent.putExtra("msgModel", msgModel);
						context.sendOrderedBroadcast(intent, null);

						int sendId = fid.hashCode();
						//判断当前是否处理于消息聊天界面
						//不在，则发通知
						if (TextUtils.isEmpty(SessionManager.getInstance().getChatPerson())
								|| !fid.equals(SessionManager.getInstance().getChatPerson())) {
							createNotification(context, sendId, fid, msgModel.getMsg());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, text);
		show(context, text);
	}

	/**
	 * createOrUpdate keys on the model's id, so an existing row with the same id is overwritten
	 * rather than duplicated.
	 */
	private void writeNewMsgToDB(Context context, ChatMsgModel msgModel) {
		// 创建或覆盖之前同样消息ID 的消息

		DataHelper dataHelper = YPQCApplication.getDataHelper(context);

		try {
			dataHelper.getChatDao().createOrUpdate(msgModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	//创建通知提醒
	public static void createNotification(Context context, int senderId, String name, String content) {
		Log.d(TAG, "createNotification() :  senderId = ["
			+ senderId + "], name = [" + name + "], content = [" + content + "]");

			NotificationManager requestNotificationService = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			long when = System.currentTimeMillis();
			builder.setWhen(when);

			builder.setTicker("有新消息来了");
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.mipmap.ic_logo_s));
			builder.setSmallIcon(R.mipmap.ic_logo_s);
			builder.setContentTitle(name);
			builder.setContentText(content);
			builder.setAutoCancel(true);
			builder.setSound(RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				builder.setDefaults(Notification.DEFAULT_ALL);

			// CLEAR_TOP brings an existing chat screen back to the top instead of stacking a
			// second one.
			Intent notificationIntent = new Intent(context, ConsultantSessionActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("fid", name);
			notificationIntent.putExtras(bundle);

			// The request code comes from the sender id, so each sender has its own PendingIntent
			// and FLAG_UPDATE_CURRENT only refreshes that sender's fid.
			builder.setContentIntent(PendingIntent.getActivity(context, senderId,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			Notification notification = builder.build();
			// Using senderId as the notification id lets cancelNotification remove it later with
			// the same value.
			requestNotificationService.notify(senderId, notification);
	}

	// senderId 为 -1 时清除全部通知
	public static void cancelNotification(final Context context, int senderId) {
		if (Context.NOTIFICATION_SERVICE != null) {
			NotificationManager requestNotificationService = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (senderId == -1){
				requestNotificationService.cancelAll();
			}else {
				// The id must match the value given to createNotification, which is the sender
				// id's hash code for notifications posted here.
				requestNotificationService.cancel(senderId);
			}
		}
	}

}

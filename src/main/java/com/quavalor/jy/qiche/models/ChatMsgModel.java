/*
 * Represents one chat message as an ORMLite table row that is also Serializable. Five constructors
 * fill it from different sources: outgoing text, outgoing media, a received JSONObject, an offline
 * MsgModel and an online MsgModel. All five set msgTime as epoch milliseconds and time as its text
 * from Util.datetimeFormat; the three receiving constructors parse time to get msgTime and fall
 * back to the current clock on a ParseException. For types 2, 3 and 4, the media, JSON and offline
 * constructors replace msg with a fixed bracketed label.
 */
package com.quavalor.jy.qiche.models;

import com.quavalor.jy.qiche.utils.Util;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

/**
 * 功能 消息model
 */
@DatabaseTable
public class ChatMsgModel implements Serializable {

  @DatabaseField
  private String filePath;//语音或视频路径

  /**
   * No constructor assigns keyId; it stays 0 until setKeyId is called.
   */
  @DatabaseField
  private int keyId;
  @DatabaseField
  private int msgType;//信息类型

  /**
   * msgId is the primary key column, so two messages with the same msgId map to one row.
   */
  @DatabaseField(id = true)
  private int msgId;//接口下发的msg_id
  @DatabaseField
  private String sendId;//发送者ID
  @DatabaseField
  private String recvId;//接收者ID
  @DatabaseField
  private String msg;//信息内容
  @DatabaseField
  private long msgTime;//时间

  @DatabaseField
  private String time;//时间
  @DatabaseField
  private int seconds;//语音或视频时长
  @DatabaseField
  private String img;//原图
  @DatabaseField
  private String imgThumb;//缩略图
  @DatabaseField
  private String url;//视频播放地址
  @DatabaseField
  private boolean isRead;//信息是否已读

  /**
   * No-argument constructor that ORMLite uses to create instances before filling their fields from
   * a row.
   */
  public ChatMsgModel() {
    super();
  }

  /**
   * 发送文字
   */
  public ChatMsgModel(int msgType, String msg) {
    super();
    this.msgType = msgType;
    this.msg = msg;
    // Both fields come from the same clock reading, so time is the formatted text of msgTime;
    // msgId is not assigned here and stays 0.
    this.msgTime = System.currentTimeMillis();
    time = Util.datetimeFormat.format(new Date(msgTime));
    isRead = true;
  }

  /**
   * 发送图片、语音或视频
   */
  public ChatMsgModel(int msgType, float seconds, String filePath) {
    super();
    this.msgType = msgType;
    // Types 2, 3 and 4 get fixed labels; any other type leaves msg null, since this constructor
    // takes no text.
    if (msgType == 2) {
      msg = "[图片]";
    } else if (msgType == 3) {
      msg = "[语音]";
    } else if (msgType == 4) {
      msg = "[视频]";
    }
    // The cast truncates: 3.9f seconds is stored as 3.
    this.seconds = (int) seconds;
    this.filePath = filePath;
    this.msgTime = System.currentTimeMillis();
    time = Util.datetimeFormat.format(new Date(msgTime));
    isRead = true;
  }


  /**
   * 收到信息
   */
  public ChatMsgModel(JSONObject object, String msg) {
    super();
    // The opt* reads turn a missing key into 0 or an empty string instead of throwing; recvId and
    // filePath stay null.
    msgType = object.optInt("type");
    sendId = object.optString("id");
    msgId = object.optInt("msg_id");
    time = object.optString("time");
    img = object.optString("img");
    imgThumb = object.optString("img_thumb");
    url = object.optString("url");
    seconds = object.optInt("length");
    try {
      // If time does not parse, msgTime falls back to the receive time and a stack trace is printed.
      msgTime = Util.datetimeFormat.parse(time).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
      msgTime = System.currentTimeMillis();
    }
    // The msg argument is kept only for types other than 2, 3 and 4; a type 3 payload always
    // stores the label.
    if (msgType == 2) {
      this.msg = "[图片]";
    } else if (msgType == 3) {
      this.msg = "[语音]";
    } else if (msgType == 4) {
      this.msg = "[视频]";
    } else {
      this.msg = msg;
    }
    // Received messages start unread, unlike the outgoing and online cases.
    isRead = false;
  }


  /**
   * 收到离线信息
   */
  public ChatMsgModel(MsgModel model, String recvId, boolean isread) {
    super();
    msgType = model.getType();
    msgId = model.getMsg_id();
    filePath = model.getFile();
    // This value is overwritten just below: the branch sets a label for types 2 to 4 and getText
    // again otherwise.
    msg = model.getText();

    if (msgType == 2) {
      msg = "[图片]";
    } else if (msgType == 3) {
      msg = "[语音]";
    } else if (msgType == 4) {
      msg = "[视频]";
    } else {
      msg = model.getText();
    }

    time = model.getTime();
    try {
      msgTime = Util.datetimeFormat.parse(time).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
      msgTime = System.currentTimeMillis();
    }
    // sendId comes from the model, while recvId and isRead come from the caller.
    sendId = model.getId();
    this.recvId = recvId;
    this.isRead = isread;
    seconds = model.getLength();
    img = model.getImg();
    imgThumb = model.getImg_thumb();
    // url takes the same getFile value as filePath.
    url = model.getFile();
  }


  /**
   * 收到在线信息
   */
  public ChatMsgModel(MsgModel model, String fid, String uid) {
    super();
    msgType = model.getType();
    msgId = model.getMsg_id();
    filePath = model.getFile();
    // Unlike the offline constructor, msg keeps the raw getText for every type, and url is never
    // set.
    msg = model.getText();

    time = model.getTime();
    img = model.getImg();
    imgThumb = model.getImg_thumb();
    seconds = model.getLength();
    try {
      msgTime = Util.datetimeFormat.parse(time).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
      msgTime = System.currentTimeMillis();
    }
    // A send_or_recv of "1" makes uid the sender and fid the receiver; any other value, null
    // included, swaps them, and the literal-first equals keeps null from throwing.
    if ("1".equals(model.getSend_or_recv())) {
      this.sendId = uid;
      this.recvId = fid;
    } else {
      this.sendId = fid;
      this.recvId = uid;
    }

    isRead = true;
  }


  public String getSendId() {
    return sendId;
  }

  public void setSendId(String sendId) {
    this.sendId = sendId;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public long getMsgTime() {
    return msgTime;
  }

  public void setMsgTime(long msgTime) {
    this.msgTime = msgTime;
  }

  public int getMsgType() {
    return msgType;
  }

  public void setMsgType(int msgType) {
    this.msgType = msgType;
  }

  public String getRecvId() {
    return recvId;
  }

  public void setRecvId(String recvId) {
    this.recvId = recvId;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Returns the stored int widened to float, so 3 comes back as 3.0.
   */
  public float getSeconds() {
    return seconds;
  }

  public void setSeconds(int seconds) {
    this.seconds = seconds;
  }

  public boolean isRead() {
    return isRead;
  }

  public void setRead(boolean read) {
    isRead = read;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public String getImgThumb() {
    return imgThumb;
  }

  public void setImgThumb(String imgThumb) {
    this.imgThumb = imgThumb;
  }

  public int getKeyId() {
    return keyId;
  }

  public void setKeyId(int keyId) {
    this.keyId = keyId;
  }

  public int getMsgId() {
    return msgId;
  }

  public void setMsgId(int msgId) {
    this.msgId = msgId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    // Builds a single-line dump of all fourteen fields in declaration order.
    final StringBuffer sb = new StringBuffer("ChatMsgModel{");
    sb.append("filePath='").append(filePath).append('\'');
    sb.append(", keyId=").append(keyId);
    sb.append(", msgType=").append(msgType);
    sb.append(", msgId=").append(msgId);
    sb.append(", sendId='").append(sendId).append('\'');
    sb.append(", recvId='").append(recvId).append('\'');
    sb.append(", msg='").append(msg).append('\'');
    sb.append(", msgTime=").append(msgTime);
    sb.append(", time='").append(time).append('\'');
    sb.append(", seconds=").append(seconds);
    sb.append(", img='").append(img).append('\'');
    sb.append(", imgThumb='").append(imgThumb).append('\'');
    sb.append(", url='").append(url).append('\'');
    sb.append(", isRead=").append(isRead);
    sb.append('}');
    return sb.toString();
  }
}

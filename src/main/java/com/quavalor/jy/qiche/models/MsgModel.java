package com.quavalor.jy.qiche.models;

/**
 * A chat message as the server sends it (unread and history lists). type 1 text, 2 image, 3 voice,
 * 4 video; id is the peer's account; send_or_recv "1" marks a message the requesting user sent.
 */
public class MsgModel {

    private int msg_id;
    private int type;
    private String id;
    private String text;
    private String file;
    private String img;
    private String img_thumb;
    private int length;
    private String time;
    private String send_or_recv;

    public int getMsg_id() {
        return msg_id;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getFile() {
        return file;
    }

    public String getImg() {
        return img;
    }

    public String getImg_thumb() {
        return img_thumb;
    }

    public int getLength() {
        return length;
    }

    public String getTime() {
        return time;
    }

    public String getSend_or_recv() {
        return send_or_recv;
    }

    @Override
    public String toString() {
        return "MsgModel{msg_id=" + msg_id + ", type=" + type + ", id='" + id + "', time='" + time + "'}";
    }
}

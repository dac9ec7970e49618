package com.quavalor.jy.qiche.view.chatmenu;

/**
 * 一个表情：图片资源 id 和它在文本中的写法（如 "[微笑]"）。
 * 空白格 id 为 0、character 为空；删除键 id 为 R.drawable.face_del_icon、character 为空。
 */
public class ChatEmoji {

    private int id;
    private String character;

    public ChatEmoji(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}

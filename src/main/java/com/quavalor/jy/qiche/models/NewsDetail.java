package com.quavalor.jy.qiche.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A slide of a picture pager. A guide page shows the drawable drawId; other slides load img.
 * When show is set, tapping a slide opens all strUrl pictures at index.
 */
public class NewsDetail implements Serializable {

    private boolean show;
    private int drawId;
    private String img;
    private String thumb;
    private int index;
    private ArrayList<String> strUrl;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getDrawId() {
        return drawId;
    }

    public void setDrawId(int drawId) {
        this.drawId = drawId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<String> getStrUrl() {
        return strUrl;
    }

    public void setStrUrl(ArrayList<String> strUrl) {
        this.strUrl = strUrl;
    }
}

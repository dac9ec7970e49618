/*
 * Share screen with two buttons, each opening the one-key share sheet with the app download link
 * for one platform; the back view finishes the activity. Each tap builds a fresh share request
 * with the same title, text and image, and only the link differs.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;

/**
 * 分享应用
 */
public class ShareAppActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";
    private static final String SHARE_IPONE_APP = "https://itunes.apple.com/us/app/jian-yin-qi-che/id1062775597?l=zh&ls=1&mt=8";
    private static final String SHARE_ANDROID_APP = "http://a.app.qq.com/o/simple.jsp?pkgname=com.quavalor.jy.qiche";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        showTitleView("分享");
        showBackView();
        showStatusView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_share_ipone_app).setOnClickListener(this);
        findViewById(R.id.iv_share_android_app).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.v = " + v);
        switch (v.getId()) {
            case R.id.iv_share_ipone_app:
                showShare(SHARE_IPONE_APP);
                break;
            case R.id.iv_share_android_app:
                showShare(SHARE_ANDROID_APP);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The given link becomes the title link, page link and site link. The image path points to a
     * fixed file name in the project folder, which this method does not create.
     */
    private void showShare(String SHARE_APP_URL) {
        final String fileName = "ic_logo.jpg";
        final String url = Constant.PROJECT_FOLDER_PATH + fileName;
        // The SDK is initialised on every share, before the request is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享标题
        oks.setTitle(getString(R.string.share));
        // 标题链接
        oks.setTitleUrl(SHARE_APP_URL);
        // text是分享文本
        oks.setText("建银汽车提供新车选购、汽车保养、维修预约、保险优惠、违章查询、积分商城、代办服务、二手汽车、车品商城等服务，选择你喜爱的品牌汽车，购买维护，建银汽车，你值得选择。");
        oks.setImagePath(url);// 分享图片位于项目目录下
        // 分享链接
        oks.setUrl(SHARE_APP_URL);
        // 评论
        oks.setComment(getString(R.string.app_name));
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(SHARE_APP_URL);
        // Shows the share sheet over this activity with the settings above.
        oks.show(this);
    }
}

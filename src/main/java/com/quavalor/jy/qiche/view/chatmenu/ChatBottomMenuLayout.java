/*
 * Builds the chat input bar from its inflated children and switches it between typing, voice
 * recording, an emoji grid panel and an attachment panel. After inflation, onFinishInflate loads
 * emoji pages from FaceConversionUtil. It then finds the child views, builds one GridView page per
 * emoji list with a blank page at each end, adds a matching row of indicator dots and wires up the
 * pager. Clicks, grid taps and text changes all reach this one object as listener, and it toggles
 * visibility, moves the soft keyboard and edits the text field. Results leave through the optional
 * send, emoji and menu callbacks set by the host.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

import java.util.ArrayList;
import java.util.List;

public class ChatBottomMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    private static final String TAG = "ChatBottomMenuLayout";

    /**
     * Kept from the constructor because views are looked up and built only later, in
     * onFinishInflate.
     */
    private Context context;
    // 语音按钮
    private Button btnChatVoice;
    // 文本编辑框
    private EditText editMsg;
    // 语音发送点击后说话按钮
    private AudioRecordButton btnSpeak;
    // 表情按钮
    private Button btnChatEmo;
    // 键盘切换
    private Button btnChatKeyboard;
    // 添加按钮
    private Button btnChatAdd;
    // 发送
    private Button btnChatSend;
    // 添加的表情布局
    private RelativeLayout layoutEmo;
    private ViewPager pagerEmo;
    // 选择图片
    private TextView tvPicture;
    // 拍照
    private TextView tvCamera;
    // 位置
    private TextView tvLocation;
    // 添加正中间那砣（图片，拍照，位置）布局
    private LinearLayout layoutAdd;
    // 整体布局
    private LinearLayout layoutMore;


    /**
     * Fetched in onCreate, so it is null until inflation finishes and the hide methods must not be
     * called before then.
     */
    private InputMethodManager inputmanger;

    //	************************表情视图代码***********************//
    private OnCorpusSelectedListener mListener;
    private MsgSendListener msgSendListener;
    private AudioRecordButton.AudioFinishRecorderListener audioFinishRecorderListener;
    private MenuItemClickListener menuItemClickListener;
    /**
     * Emoji pages as loaded by FaceConversionUtil; list i feeds the grid at pager position i + 1.
     */
    private List<List<ChatEmoji>> emojis;
    private ViewPager vp_face;
    private LinearLayout layout_point;
    /**
     * One dot per pager page, indexed like pageViews; the first and last dots stay hidden because
     * those pages are blank.
     */
    private ArrayList<ImageView> pointViews;
    /**
     * Adapter for each emoji grid, indexed by pager position minus one, which onItemClick reaches
     * through current.
     */
    private List<FaceAdapter> faceAdapters;
    /**
     * Pager pages are a blank view, then one grid per emoji list, then another blank view, so n
     * lists give n + 2 pages.
     */
    private ArrayList<View> pageViews;

    /**
     * Index into faceAdapters of the page on screen, kept as pager position minus one.
     */
    private int current = 0;

    public ChatBottomMenuLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ChatBottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatBottomMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 发送文本消息时的响应
     */
    public void setMsgSendListener(MsgSendListener msgSendListener) {
        this.msgSendListener = msgSendListener;
    }

    /**
     * 语音录制结束后响应
     */
    public void setAudioFinishRecorderListener(AudioRecordButton.AudioFinishRecorderListener audioFinishRecorderListener) {
        // Applied at once if the speak button already exists; if it is set before inflation,
        // initView applies the stored listener instead, so either call order works.
        this.audioFinishRecorderListener = audioFinishRecorderListener;
        if(btnSpeak != null){
            btnSpeak.setAudioFinishRecorderListener(audioFinishRecorderListener);
        }

    }

    public void setMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Emoji data must be loaded before onCreate, since initViewPager builds one page per list
        // in emojis.
        FaceConversionUtil.getInstace().getFileText(context);
        emojis = FaceConversionUtil.getInstace().emojiLists;
        Log.d(TAG, "onFinishInflate.emojis.size = " + emojis.size());

        // Runs here because findViewById only sees the children once inflation has finished.
        onCreate();
    }



    private void onCreate() {

        inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Order matters: initView finds vp_face and layout_point, initViewPager fills pageViews,
        // initPoint sizes its dots from pageViews, and initData hands pageViews to the pager
        // adapter.
        initView();

        initViewPager();

        initPoint();

        //初始化
        initData();
    }


    // 监听输入框文本的改变
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text swaps the add button for send; once the text is empty again, for
        // instance after send clears it, add comes back.
        btnChatSend.setVisibility(View.VISIBLE);
        btnChatAdd.setVisibility(View.GONE);

        if (s.length() == 0) {
            btnChatAdd.setVisibility(View.VISIBLE);
            btnChatSend.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // 隐藏 "更多" 视图，其中包括表情
    public boolean hideMoreView() {
        // Returns true only when the panel was visible and this call hid it.
        boolean isMoreShown = false;
        if(layoutMore.getVisibility() == View.VISIBLE){
            layoutMore.setVisibility(View.GONE);
            isMoreShown = true;
        }
        return isMoreShown;
    }

    // 隐藏 "更多" 和键盘
    public boolean hideMoreViewAndKeyBoard() {
        boolean isMoreOrKeyboardShown = false;
        //more 隐藏掉
        if(layoutMore.getVisibility() == View.VISIBLE){
            layoutMore.setVisibility(View.GONE);
            isMoreOrKeyboardShown = true;
        }
        //软键盘
        else if(inputmanger.isActive()){
            isMoreOrKeyboardShown = inputmanger.hideSoftInputFromWindow(editMsg.getWindowToken(), 0);
        }
        return isMoreOrKeyboardShown;
    }


    /**
     * 初始化界面组件
     */
    private void initView() {

        btnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
        editMsg = (EditText) findViewById(R.id.edit_msg);
        btnSpeak = (AudioRecordButton) findViewById(R.id.btn_speak);

        btnChatEmo = (Button) findViewById(R.id.btn_chat_emo);
        btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
        btnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
        btnChatSend = (Button) findViewById(R.id.btn_chat_send);

        layoutMore = (LinearLayout) findViewById(R.id.layout_more);
        layoutEmo = (RelativeLayout) findViewById(R.id.layout_emo);

        tvPicture = (TextView) findViewById(R.id.tv_picture);
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvLocation = (TextView) findViewById(R.id.tv_location);

        layoutAdd = (LinearLayout) findViewById(R.id.layout_add);

        btnChatVoice.setOnClickListener(this);//语音按钮
        btnChatKeyboard.setOnClickListener(this);//切至键盘录入按钮
        btnChatEmo.setOnClickListener(this);//表情按钮
        btnChatAdd.setOnClickListener(this);//添加 弹窗按钮
        btnChatSend.setOnClickListener(this);//发送信息按钮

        editMsg.setOnClickListener(this);//输入框
        // Drives the send/add swap in onTextChanged.
        editMsg.addTextChangedListener(this);//编辑框监听

        tvPicture.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        // Covers a recorder listener set before inflation, when btnSpeak did not yet exist.
        if(audioFinishRecorderListener != null){
            btnSpeak.setAudioFinishRecorderListener(audioFinishRecorderListener);
        }

//--------------------------------第一个表情界面----------------------
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);


    }

    private void initViewPager() {
        pageViews = new ArrayList<View>();
        // left
        View nullView1 = new View(context);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        // middle
        faceAdapters = new ArrayList<FaceAdapter>();
        // The grid for emoji list i becomes pager page i + 1 and adapter i, which keeps pages and
        // faceAdapters one position apart.
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(context);
            FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            // All grids share this listener; onItemClick picks the adapter through current, not
            // through the parent view.
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        // right
        View nullView2 = new View(context);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    private void initPoint() {

        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        // Dot i matches page i, so onPageSelected and draw_Point can use pager positions directly
        // as dot indexes.
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);

            imageView.setBackgroundResource(R.mipmap.dot_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // Width and height are pixel values set on the params and override the WRAP_CONTENT
            // passed in above.
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            // The first and last dots belong to the blank pages and are hidden; with 3 emoji lists
            // there are 5 dots and only dots 1 to 3 show.
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Dot 1 starts selected to match setCurrentItem(1) in initData.
            if (i == 1) {
                imageView.setBackgroundResource(R.mipmap.dot_selected);
            }
            pointViews.add(imageView);

        }
    }

    private void initData() {
        vp_face.setAdapter(new FacePagerAdapter(pageViews));
        // Starts on page 1, the first emoji grid, skipping the leading blank page.
        vp_face.setCurrentItem(1);

        // Set by hand because the listener below is attached after setCurrentItem and never sees
        // page 1 being selected; page 1 maps to adapter 0.
        current = 0;
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Maps pager position to adapter index: page 1 gives 0, page n gives n - 1.
                current = arg0 - 1;
                // 描绘分页点
                draw_Point(arg0);
                // 首尾两屏是空白页：滑到第一屏则跳转至第二屏，滑到最后一屏则跳转到倒数第二屏.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_face.setCurrentItem(arg0 + 1);// 跳到第一个表情页
                        pointViews.get(1).setBackgroundResource(R.mipmap.dot_selected);
                    } else {
                        vp_face.setCurrentItem(arg0 - 1);// 跳到最后一个表情页
                        pointViews.get(arg0 - 1).setBackgroundResource(R.mipmap.dot_selected);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    // 绘制滑动时标点位置
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 is hidden; every dot other than the one at index is drawn
        // normal.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.mipmap.dot_selected);
            } else {
                pointViews.get(i).setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //注意，从索引0开始
        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        // The delete entry is recognised by its drawable id rather than by its text.
        if (emoji.getId() == R.drawable.face_del_icon) {//点击了删除键
            int selection = editMsg.getSelectionStart();
            String text = editMsg.getText().toString();
            // Nothing is deleted when the cursor is at position 0.
            if (selection > 0) {
                //获取光标前的字符
                String lastChar = text.substring(selection - 1, selection);
                // A closing bracket before the cursor is taken as the end of an emoji tag, so the
                // whole tag goes: for "ab[x]" with the cursor at 5, lastIndexOf finds "[" at 2 and
                // delete(2, 5) leaves "ab".
                if ("]".equals(lastChar)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    // Without an opening bracket before it, fall through and delete just the one
                    // character.
                    if (start >= 0) {
                        editMsg.getText().delete(start, end);
                        return;
                    }
                }
                editMsg.getText().delete(selection - 1, selection);
            }
        }
        // Only entries with a text form are inserted, and the span from addFace is appended at the
        // end of the field, not at the cursor.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null) {
                mListener.onCorpusSelected(emoji);
            }
            // 将表情转换为图文并追加到输入框
            SpannableString spannableString = FaceConversionUtil.getInstace().addFace(getContext(), emoji.getId(), emoji.getCharacter());
            editMsg.append(spannableString);
        }
    }


    @Override
    public void onClick(View v){
        Log.d(TAG, "onClick.v = " + v);
        switch (v.getId()) {
            // Switches to voice mode: the text field and the keyboard go, the speak button and the
            // keyboard toggle appear, and any open panel is closed.
            case R.id.btn_chat_voice: // 语音
                // 隐藏语音按钮
                btnChatVoice.setVisibility(View.GONE);
                // 显示键盘按钮
                btnChatKeyboard.setVisibility(View.VISIBLE);
                // 隐藏输入框
                editMsg.setVisibility(View.GONE);
                // 显示说话
                btnSpeak.setVisibility(View.VISIBLE);
                //隐藏输入键盘
                inputmanger.hideSoftInputFromWindow(editMsg.getWindowToken(), 0);
                // 隐藏more window
                if (layoutMore.isShown()) {
                    layoutMore.setVisibility(View.GONE);
                }
                break;

            // Reverses voice mode; focus is requested first so showSoftInput has a focused field
            // to attach to.
            case R.id.btn_chat_keyboard: //键盘
                // 隐藏键盘按钮
                btnChatKeyboard.setVisibility(View.GONE);
                // 显示语音按钮
                btnChatVoice.setVisibility(View.VISIBLE);
                // 显示输入框
                editMsg.setVisibility(View.VISIBLE);
                // 隐藏说话
                btnSpeak.setVisibility(View.GONE);
                //请求焦点
                editMsg.requestFocus();
                // 显示输入键盘
                inputmanger.showSoftInput(editMsg, 0);
                break;

            case R.id.edit_msg: // 编辑框

                Log.d(TAG, "onClick.layoutMore.isShown() = " + layoutMore.isShown());
                // 隐藏 "更多" 视图，其中包括表情
                if (layoutMore.isShown()) {
                    layoutMore.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_chat_emo: // 表情
                // From voice mode, the text field comes back first so that picked emoji have
                // somewhere to go.
                if(!editMsg.isShown()) {
                    btnChatKeyboard.setVisibility(View.GONE);
                    btnChatVoice.setVisibility(View.VISIBLE);
                    editMsg.setVisibility(View.VISIBLE);
                    btnSpeak.setVisibility(View.GONE);
                }


                // A second tap closes the panels and brings back the keyboard; otherwise
                // layoutMore opens with the emoji panel, the attachment panel is hidden and the
                // keyboard is closed.
                if (layoutEmo.isShown()) {// 如果表情界面已展示
                    layoutMore.setVisibility(View.GONE);
                    layoutEmo.setVisibility(View.GONE);
                    inputmanger.showSoftInput(editMsg, 0);
                } else { // 展示表情视图，并且将其他的视图gone
                    layoutMore.setVisibility(View.VISIBLE);
                    layoutEmo.setVisibility(View.VISIBLE);
                    layoutAdd.setVisibility(View.GONE);
                    inputmanger.hideSoftInputFromWindow(editMsg.getWindowToken(), 0);
                }
                break;

            case R.id.btn_chat_add: // 添加

                // Works like the emoji case, but toggles the attachment panel.
                if(!editMsg.isShown()) {
                    btnChatKeyboard.setVisibility(View.GONE);
                    btnChatVoice.setVisibility(View.VISIBLE);
                    editMsg.setVisibility(View.VISIBLE);
                    btnSpeak.setVisibility(View.GONE);
                }


                if (layoutAdd.isShown()) {
                    layoutMore.setVisibility(View.GONE);
                    layoutAdd.setVisibility(View.GONE);
                    inputmanger.showSoftInput(editMsg, 0);
                } else {
                    layoutMore.setVisibility(View.VISIBLE);
                    layoutAdd.setVisibility(View.VISIBLE);
                    layoutEmo.setVisibility(View.GONE);
                    inputmanger.hideSoftInputFromWindow(editMsg.getWindowToken(), 0);
                }
                break;

            case R.id.btn_chat_send: // 发送消息

                // 隐藏发送按钮
                btnChatSend.setVisibility(View.GONE);
                // 显示添加按钮
                btnChatAdd.setVisibility(View.VISIBLE);
                //发送
                String s = editMsg.getText().toString();
                editMsg.setText("");
                if(msgSendListener != null){
                    msgSendListener.sendTextMessage(s);
                }
                break;

            case R.id.tv_picture: // 选择图片
                Log.d(TAG, "onClick.menuItemClickListener = " + menuItemClickListener);
                if(menuItemClickListener != null){
                    menuItemClickListener.selectPicFromLocal();
                }
                break;

            case R.id.tv_camera: // 启动相机拍照
                if(menuItemClickListener != null){
                    menuItemClickListener.selectPicFromCamera();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Notified with each emoji inserted from the grid.
     */
    public  interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();
    }


    /**
     * Receives the field's text when send is tapped; by then the field is already cleared.
     */
    public interface MsgSendListener {

        void sendTextMessage(String msg);
    }


    /**
     * Called from the picture and camera entries of the attachment panel.
     */
    public interface MenuItemClickListener {

        void selectPicFromLocal();

        void selectPicFromCamera();
    }
}

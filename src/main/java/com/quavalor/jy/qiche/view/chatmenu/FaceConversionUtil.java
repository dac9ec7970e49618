/*
 * Holds the emoji table in one process-wide instance and converts between emoji text and images.
 * getFileText loads the table once from FileUtils.getEmojiFile, filling a text-to-drawable map and
 * a flat list, then cuts the list into pages for the picker. getExpressionString and addFace draw
 * their images through getFaceDrawable, and getExpressionString relies on the map.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.quavalor.jy.qiche.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字与图片的互转。表情表来自 asset "emoji1"，每行一个表情：
 * <pre>图片资源名,表情文字</pre>
 * 例如 "emoji_1,[微笑]"；空行和 # 开头的行忽略。
 */
public class FaceConversionUtil {

    // 每页表情数（另加一个删除键，共 3 行 7 列）
    private static final int PAGE_SIZE = 20;
    // 表情图片显示大小 (dp)
    private static final int FACE_SIZE_DP = 22;
    /**
     * Matches a bracketed run with no inner brackets, so in "[a[b]" only "[b]" is found; each
     * match is looked up whole, brackets included.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    // 表情文字 -> 图片资源 id
    private Map<String, Integer> emojiMap = new HashMap<String, Integer>();
    // 全部表情
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    // 分页后的表情，每页末尾是删除键
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 读取表情表并分页，只读一次
     */
    public synchronized void getFileText(Context context) {
        // A non-empty list means the table was already parsed; parsing again would append every
        // emoji and page a second time.
        if (!emojis.isEmpty()) {
            return;
        }
        List<String> lines = FileUtils.getEmojiFile(context);
        if (lines == null) {
            return;
        }
        parseData(context, lines);
    }

    private void parseData(Context context, List<String> lines) {
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int comma = line.indexOf(',');
            // Skips lines with no name before the comma or no text after it, e.g. ",[a]" or
            // "emoji_1,".
            if (comma <= 0 || comma == line.length() - 1) {
                continue;
            }
            String faceName = line.substring(0, comma).trim();
            String character = line.substring(comma + 1).trim();
            // Looks up the drawable by resource name at runtime; 0 means no such drawable, and
            // that line is dropped.
            int resId = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            // A repeated emoji text keeps the later id in the map but appears twice in the pages.
            emojiMap.put(character, resId);
            emojis.add(new ChatEmoji(resId, character));
        }
        // Ceiling division: 45 emojis with PAGE_SIZE 20 give (45+19)/20 = 3 pages.
        int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            emojiLists.add(getPage(i));
        }
    }

    /**
     * 第 page 页：PAGE_SIZE 个格子（不足的补空白格）加末尾的删除键
     */
    private List<ChatEmoji> getPage(int page) {
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, emojis.size());
        List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(start, end));
        // The last page of 45 emojis holds 5, so 15 blank cells pad it to 20 before the delete key
        // makes 21.
        while (list.size() < PAGE_SIZE) {
            list.add(new ChatEmoji(0, ""));
        }
        list.add(new ChatEmoji(R.drawable.face_del_icon, ""));
        return list;
    }

    /**
     * 把一个表情的文字变成显示为图片的 SpannableString，用于追加到输入框
     */
    public SpannableString addFace(Context context, int imgId, String spannableString) {
        // Null or empty text yields null instead of a span.
        if (TextUtils.isEmpty(spannableString)) {
            return null;
        }
        SpannableString spannable = new SpannableString(spannableString);
        spannable.setSpan(new ImageSpan(getFaceDrawable(context, imgId), ImageSpan.ALIGN_BOTTOM),
                0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 把文本中的表情文字（如 "[微笑]"）替换成图片
     */
    public SpannableString getExpressionString(Context context, String str) {
        // Loads the table on first use so matching works even if the picker was never opened.
        getFileText(context);
        SpannableString spannable = new SpannableString(str);
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            // Bracketed text that is not in the table stays as plain text.
            if (resId != null) {
                spannable.setSpan(new ImageSpan(getFaceDrawable(context, resId), ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private Drawable getFaceDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // Converts dp to pixels: at density 2.0 the image is drawn 44 by 44 px.
        int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}

/*
 * Press-and-hold voice recording button driven by a three-state machine. ACTION_DOWN starts a
 * MediaRecorder writing a new AMR file, and ACTION_MOVE switches between recording and
 * want-to-cancel by finger position. ACTION_UP or ACTION_CANCEL stops the recorder and either
 * deletes the file or passes its length and path to the listener. isRecording marks the span from
 * a successful startRecording to the next stopRecording. changeState keeps the button text and a
 * reusable hint dialog in step with the state.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话按钮：按下开始录音（MediaRecorder，AMR 文件存到 Constant.AUDIOS），松开结束并交给
 * AudioFinishRecorderListener；手指上滑到按钮上方一定距离后松开则取消，录音太短也不发送。
 */
public class AudioRecordButton extends Button {

    private static final String TAG = "AudioRecordButton";

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    // 上滑超过此距离 (dp) 视为取消
    private static final int DISTANCE_Y_CANCEL_DP = 50;
    // 最短录音时长 (秒)
    private static final float MIN_SECONDS = 1f;

    /**
     * Read at ACTION_UP to decide between discarding and sending the recording.
     */
    private int mCurrentState = STATE_NORMAL;
    private boolean isRecording = false;
    private MediaRecorder mRecorder;
    /**
     * Kept after stopRecording so the ACTION_UP branch can delete the file or hand its path to the
     * listener.
     */
    private String mFilePath;
    /**
     * elapsedRealtime does not jump with wall-clock changes, so the measured length stays correct.
     */
    private long mStartTime;

    private Dialog mDialog;
    private TextView mDialogHint;

    private AudioFinishRecorderListener mListener;

    public AudioRecordButton(Context context) {
        super(context);
        changeState(STATE_NORMAL);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeState(STATE_NORMAL);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeState(STATE_NORMAL);
    }

    /**
     * 录音完成（时长秒数，文件路径）
     */
    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If starting fails, the state stays normal and isRecording stays false, so the
                // rest of the gesture only resets the text.
                if (startRecording()) {
                    changeState(STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // Rechecked on every move, so sliding back onto the button returns to the
                    // recording state.
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    float seconds = stopRecording();
                    // For example, a release after 0.8 s is under MIN_SECONDS and is deleted with
                    // a toast. So is a failed stop(), which reports 0 seconds.
                    if (mCurrentState == STATE_WANT_TO_CANCEL) {
                        deleteFile();
                    } else if (seconds < MIN_SECONDS) {
                        deleteFile();
                        CustomToast.showToast(getContext(), R.string.audio_record_too_short);
                    } else if (mListener != null) {
                        mListener.onFinished(seconds, mFilePath);
                    }
                }
                changeState(STATE_NORMAL);
                break;
            // A cancelled gesture, such as a parent taking over the touch, discards the recording
            // without calling the listener.
            case MotionEvent.ACTION_CANCEL:
                if (isRecording) {
                    stopRecording();
                    deleteFile();
                }
                changeState(STATE_NORMAL);
                break;
            default:
                break;
        }
        // Calling super keeps the button's pressed look. Always returning true keeps the rest of
        // the gesture's events coming to this view.
        super.onTouchEvent(event);
        return true;
    }

    private boolean wantToCancel(int x, int y) {
        // Coordinates are relative to the button; leaving it sideways cancels at any height.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        // The vertical margin in pixels: at density 2, 50dp is 100, so y below -100 or beyond
        // height + 100 counts as cancel.
        int cancelDistance = (int) (DISTANCE_Y_CANCEL_DP * getResources().getDisplayMetrics().density);
        return y < -cancelDistance || y > getHeight() + cancelDistance;
    }

    private boolean startRecording() {
        File dir = new File(Constant.AUDIOS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name gives each recording its own file.
        mFilePath = new File(dir, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare(), start().
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // No microphone or no RECORD_AUDIO permission.
            Log.e(TAG, "startRecording", e);
            // Releases the recorder and removes any partial file, so a failed start leaves no
            // recorder or file behind.
            mRecorder.release();
            mRecorder = null;
            deleteFile();
            CustomToast.showToast(getContext(), R.string.audio_record_failed);
            return false;
        }
        mStartTime = SystemClock.elapsedRealtime();
        isRecording = true;
        return true;
    }

    /**
     * @return 录音时长（秒）
     */
    private float stopRecording() {
        // The length comes from the clock rather than the file and is taken before stopping.
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        isRecording = false;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when nothing was recorded yet; the file is useless then.
                seconds = 0;
            }
            mRecorder.release();
            mRecorder = null;
        }
        return seconds;
    }

    private void deleteFile() {
        if (mFilePath != null) {
            File file = new File(mFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void changeState(int state) {
        mCurrentState = state;
        switch (state) {
            case STATE_RECORDING:
                setText(R.string.audio_record_recording);
                showDialog(R.string.audio_record_hint_recording);
                break;
            case STATE_WANT_TO_CANCEL:
                setText(R.string.audio_record_want_cancel);
                showDialog(R.string.audio_record_want_cancel);
                break;
            default:
                // The normal state hides the dialog; the other two states show it with a matching
                // hint.
                setText(R.string.audio_record_normal);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
        }
    }

    private void showDialog(int hintRes) {
        // Created on first use and reused for later recordings; after that only the hint text
        // changes.
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), R.style.myDialog);
            mDialog.setContentView(R.layout.dialog_audio_record);
            mDialogHint = (TextView) mDialog.findViewById(R.id.tv_audio_record_hint);
        }
        mDialogHint.setText(hintRes);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}

/*
 * Shows a full-screen popup that offers camera capture, album picking or cancel, and starts the
 * chosen activity on the host Activity. The constructor inflates the layout once through initView,
 * with this class as the click listener for each option. onClick routes each tapped view to
 * takePicture, openAlbum or dismiss. The results come back to the host Activity under request code
 * 1001 for the camera and 1002 for the album.
 */
package com.quavalor.jy.qiche.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.FileUtil;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;

public class ChooseImagePopView extends PopupWindow implements View.OnClickListener{

	private Activity activity;
	/**
	 * Passed to the album picker as the "max" extra. It stays 0 until setCurSum is called, so
	 * callers set it before the album is opened.
	 */
	private int curSum;
	
	public int getCurSum() {
		return curSum;
	}

	public void setCurSum(int curSum) {
		this.curSum = curSum;
	}

	public ChooseImagePopView(Activity activity) {
		super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.activity = activity;
		initView();
	}

	/**
	 * Left empty so that outside calls cannot replace the layout; initView calls
	 * super.setContentView to install it.
	 */
	@Override
	public void setContentView(View contentView) {

	}

	private void initView() {
		View popView = LayoutInflater.from(activity).inflate(R.layout.pop_choose_image_layout, null);
		popView.findViewById(R.id.tv_takepicture).setOnClickListener(this);
		popView.findViewById(R.id.tv_album).setOnClickListener(this);
		popView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		popView.findViewById(R.id.choose_camare_lay).setOnClickListener(this);
		super.setContentView(popView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.choose_camare_lay:
				this.dismiss();
				break;
			case R.id.tv_takepicture:
				takePicture();
				break;
			case R.id.tv_album:
				openAlbum();
				break;
			case R.id.tv_cancel:
				this.dismiss();
				break;

			default:
				break;
		}
	}

	public void showPopAtBottom(View view) {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void takePicture() {
		if (!FileUtil.avaiableSDCard()) {
			CustomToast.showToast(activity, "没有检测到存储卡！");
		} else {
			// Deletes the file named by the previous capture's stored name before a new name
			// replaces it.
			FileUtil.deletePhotoAtPathAndName(Constant.PICS, SharedPrefUtils.getString(activity, "temp", ""));

			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = getPhotoFileName();
			// The new name is stored before the camera starts, so the next takePicture call can
			// find this file and delete it.
			SharedPrefUtils.setString(activity, "temp", fileName);
			Uri imageUri = Uri.fromFile(new File(Constant.PICS, fileName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			activity.startActivityForResult(openCameraIntent, 1001);
		}
	}
	
	/***
	 * 给拍照保存的文件取名
	 * @return
	 */
	private String getPhotoFileName() {
		// Names have one-second resolution, so two captures in the same second map to the same
		// file.
		return "img_"+ TimeRender.getDate("yyyyMMddHHmmss") + ".jpg";
	}
	
	/**
	 * 打开相册
	 */
	private void openAlbum() {
		if (!FileUtil.avaiableSDCard()) {
			CustomToast.showToast(activity, "没有检测到存储卡！");
		} else {
			Intent intent = new Intent(activity,PhotoSelectorActivity.class);
			intent.putExtra("max", getCurSum());
			activity.startActivityForResult(intent, 1002);
		}
	}
}

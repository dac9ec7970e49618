/*
 * Standard date picker whose title is replaced by a string resource after construction. As with
 * DatePickerDialog, monthOfYear counts from 0.
 */
package com.quavalor.jy.qiche.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.quavalor.jy.qiche.R;

/**
 * 日期选择对话框，带中文标题；确定时把日期交给 callBack
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        setTitle(R.string.date_picker_title);
    }

}

/*
 * Shows a swipeable list of message entries, filled at start with eight newly constructed
 * MyCarModel items. Tapping any row opens MessageListActivity, whatever the position. Each row's
 * delete button is routed to this activity's onClick. That method finds the row index, builds a
 * copy of the list without that entry, and gives the copy to both the adapter and the myCarList
 * field.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MsgCenterListAdapter;
import com.quavalor.jy.qiche.models.MyCarModel;
import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;

@Deprecated
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MessageCenterActivity";
	private SlideListView msgList;
	private ArrayList<MyCarModel> myCarList = new ArrayList<MyCarModel>();
	private MyCarModel carModel;
	private MsgCenterListAdapter msgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initBase();
		initView();
	}

	private void initBase() {
		context=this;
		showTitleView(R.string.title_activity_message_center);
		showBackView();
		showStatusView();
	}
	
	private void initView(){
		msgList=(SlideListView) findViewById(R.id.car_list);
		msgAdapter=new MsgCenterListAdapter(context);
		// Makes onClick receive the row delete buttons, handled under R.id.delete.
		msgAdapter.setDeleteClickListener(this);
		msgList.setAdapter(msgAdapter);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemClick.position = " + position);
				Intent intent = new Intent(context, MessageListActivity.class);
				startActivity(intent);
			}
		});
		// A fixed count of eight items is created; no data source is read.
		for(int i=0;i<8;i++){
			MyCarModel model=new MyCarModel();
			myCarList.add(model);
		}
		msgAdapter.setItems(myCarList);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Maps the tapped delete button back to its row index in the list.
			int position = msgList.getPositionForView(v);
			Log.d(TAG, "onClick.position = " + position + ", v = " + v);
			carModel = myCarList.get(position);
			// Removes from a copy so the adapter gets a new list. Assigning the copy back to
			// myCarList keeps later positions indexing the same list the adapter shows.
			ArrayList<MyCarModel> tmpList = new ArrayList<MyCarModel>(myCarList);
			tmpList.remove(position);
			msgAdapter.setItems(tmpList);
			myCarList = tmpList;
			break;
		}
	}

}

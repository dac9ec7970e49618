/*
 * Holds a status value that staff fragments set and read back through their interaction-listener
 * interface.
 */
package com.quavalor.jy.qiche.activity.staff;

import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.fragment.staff.StaffBaseFragment;

public abstract class StaffBaseActivity extends ZZBaseActivity implements StaffBaseFragment.OnFragmentInteractionListener {

	/**
	 * Stays 0 until a caller sets it.
	 */
	private int needRefreshStatus;

	@Override
	public void setNeedRefreshStatus(int needRefreshStatus) {
		this.needRefreshStatus = needRefreshStatus;
	}

	@Override
	public int getNeedRefreshStatus() {
		return needRefreshStatus;
	}
}

/*
 * Reports that an action succeeded, or that it failed with a code and message.
 */
package com.quavalor.jy.qiche.core.listener;

public interface OnActionListener {

    void onActionSuccess();
    void onActionFailure(int code, String msg);
}

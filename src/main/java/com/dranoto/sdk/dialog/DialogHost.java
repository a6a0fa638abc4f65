package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.support.v4.app.t;

/**
 * Activities implementing this receive SupportMessageDialog; all others receive
 * FrameworkMessageDialog.
 */
public interface DialogHost {
	public t getDialogFragmentManager();
	public Activity getActivity();
}

/*
 * Gives dialog code the fragment manager to show in and the activity used for strings and
 * instantiation.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;

public interface DialogHost {
	public FragmentManager getDialogFragmentManager();
	public Activity getActivity();
}

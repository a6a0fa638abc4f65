/*
 * Fluent text and listener setters that let PangSdkDialog fill either dialog fragment class, plus
 * the shared tag under which both are added and looked up.
 */
package com.dranoto.sdk.dialog;

import android.content.DialogInterface;

interface DialogBuilder<T> {
	static String TAG = createTag();
	
	public DialogBuilder setListener(DialogInterface.OnClickListener listener);
	public DialogBuilder setNegativeText(String text);
	public DialogBuilder setPositiveText(String text);
	public DialogBuilder setMessage(String text);
	public DialogBuilder setTitle(String text);
	
	static String createTag() {
		return "com.dranoto.sdk.dialog.c";
	}
}

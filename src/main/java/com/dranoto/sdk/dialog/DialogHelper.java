/*
 * Static entry points that build and show SupportMessageDialog through a DialogHost, or hand
 * network-error dialogs to PangSdkDialog, which picks a dialog class by activity type. Each show
 * call fetches the fragment via getOrCreate, sets texts and a listener, then shows it through the
 * host's fragment manager.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.dranoto.sdk.R;

public class DialogHelper {
	
	public static SupportMessageDialog createSupportDialog(DialogHost host) {
		return SupportMessageDialog.getOrCreate(host);
	}

	public static void showNetworkError(Activity context, DialogInterface.OnClickListener listener) {
		PangSdkDialog.showNetworkErrorDialog(context, listener);
	}
	
	/**
	 * Resolves all three string resource ids through the host's activity, so each must be a valid
	 * id; the negative text is therefore always set and its button shown.
	 */
	public static void showResourceMessage(DialogHost host,
			int msg, int positiveButton, int negativeButton, DialogInterface.OnClickListener listener) {
		Activity context = host.getActivity();
		showMessage(host, context.getString(msg),
				context.getString(positiveButton),
				context.getString(negativeButton), listener);
	}

	/**
	 * Null button texts leave the positive button labelled with the platform OK and the negative
	 * button hidden in the default layout.
	 */
	public static void showSimpleMessage(DialogHost host, String msg, DialogInterface.OnClickListener listener) {
		showMessage(host, msg, null, null, listener);
	}

	public static void showMessage(DialogHost host,
			String msg, String positiveButton, String negativeButton, DialogInterface.OnClickListener listener) {
		SupportMessageDialog.getOrCreate(host)
			.setMessage2(msg)
			.setPositiveText2(positiveButton)
			.setNegativeText2(negativeButton)
			.setListener2(listener)
			.showSafely(host.getDialogFragmentManager());
	}
	
	public static void showWithdrawConfirm(DialogHost host,
			boolean returnable, String reason, DialogInterface.OnClickListener listener) {
		SupportMessageDialog dialog = DialogHelper.createSupportDialog(host);
		Activity context = host.getActivity();
		dialog.setTitle2(context.getString(R.string.dialog_withdraw_login_title))
			.setListener2(listener)
			.setCanceledOnTouchOutside(false);
		if (returnable) {
			dialog
				.setMessage2(context.getString(R.string.dialog_withdraw_login_msg))
				.setPositiveText2(context.getString(R.string.return_withdraw))
				.setNegativeText2(context.getString(android.R.string.cancel));
		} else {
			// The account can no longer be restored, so the one button, the positive OK, reports
			// declining as the negative button would.
			dialog.setMessage2(context.getString(R.string.dialog_login_return_user_over_days))
				.setPositiveText2(context.getString(android.R.string.ok))
				.setListener2(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
					}
				});
		}
		// Shown with show() when possible, otherwise by an add transaction that tolerates a saved
		// activity state.
		dialog.showIn(host);
	}

	public static void showNetworkErrorAndFinish(Activity context,
			DialogInterface.OnClickListener listener) {
		PangSdkDialog.showNetworkErrorFinishDialog(context, listener);
	}
}

/*
 * Chooses a dialog class by activity type: a DialogHost activity gets SupportMessageDialog through
 * its host fragment manager, any other activity gets FrameworkMessageDialog on its own fragment
 * manager. The localized variants fill either class through the shared DialogBuilder setters in
 * initLocalizedDialog; the network-error and finish-game helpers only pick string ids.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.AppUtil;

public class PangSdkDialog {
	
	/**
	 * Resource ids above 0 are looked up in the resources from AppUtil.getLocalizedResources; 0
	 * skips that text and leaves the dialog's default, e.g. no title or an OK positive label.
	 */
	private static void initLocalizedDialog(Activity context, DialogBuilder builder,
			int title, int message, int positiveText, int negativeText,
			DialogInterface.OnClickListener listener) {
		Resources res = AppUtil.getLocalizedResources(context);
		builder.setListener(listener);
		if (title > 0) {
			builder.setTitle(res.getString(title));
		}
		if (message > 0) {
			builder.setMessage(res.getString(message));
		}
		if (positiveText > 0) {
			builder.setPositiveText(res.getString(positiveText));
		}
		if (negativeText > 0) {
			builder.setNegativeText(res.getString(negativeText));
		}
	}
	
	/**
	 * Shows a caller-built view; the two branches use different transparent themes, which apply
	 * only because a custom view is set.
	 */
	public static void showDialog(Activity context, View view,
			DialogInterface.OnClickListener listener) {
		if (context instanceof DialogHost) {
			DialogHost host = (DialogHost) context;
			DialogHelper.createSupportDialog(host)
				.setTheme(R.style.DranoToTheme_Transparent_Dialog)
				.setListener2(listener)
				.setCustomView(view)
				.showIn(host);
		} else {
			FrameworkMessageDialog.getOrCreate(context)
				.setTheme(R.style.DranoToTheme_Transparent_DialogV4)
				.setListener3(listener)
				.setCustomView(view)
				.showIn(context.getFragmentManager());
		}
	}

	public static void showLocalizedDialog(Activity context, 
			int title, int message, int positiveText, int negativeText,
			DialogInterface.OnClickListener listener) {
		if (context instanceof DialogHost) {
			DialogHost host = (DialogHost) context;
			SupportMessageDialog dialog = DialogHelper.createSupportDialog(host);
			initLocalizedDialog(context, dialog, title, message, positiveText, negativeText, listener);
			dialog.showIn(host);
		} else {
			FrameworkMessageDialog dialog = FrameworkMessageDialog.getOrCreate(context);
			initLocalizedDialog(context, dialog, title, message, positiveText, negativeText, listener);
			dialog.showIn(context.getFragmentManager());
		}
	}
	
	/**
	 * Null texts are skipped, so a reused fragment keeps what was set on it before and a new one
	 * uses the defaults.
	 */
	public static void showMessageDialog(Activity context, String title, String msg, String positiveText,
			String negativeText, DialogInterface.OnClickListener listener) {
		if (context instanceof DialogHost) {
			DialogHost host = (DialogHost) context;
			SupportMessageDialog dialog = DialogHelper.createSupportDialog(host)
				.setListener2(listener);
			if (title != null) {
				dialog.setTitle2(title);
			}
			if (msg != null) {
				dialog.setMessage2(msg);
			}
			if (positiveText != null) {
				dialog.setPositiveText2(positiveText);
			}
			if (negativeText != null) {
				dialog.setNegativeText2(negativeText);
			}
			dialog.showIn(host);
		} else {
			FrameworkMessageDialog dialog = FrameworkMessageDialog.getOrCreate(context)
				.setListener3(listener);
			if (title != null) {
				dialog.setTitle3(title);
			}
			if (msg != null) {
				dialog.setMessage3(msg);
			}
			if (positiveText != null) {
				dialog.setPositiveText3(positiveText);
			}
			if (negativeText != null) {
				dialog.setNegativeText3(negativeText);
			}
			dialog.showIn(context.getFragmentManager());
		}
	}
	
	/**
	 * Positive and negative ids of 0 give a single OK button; its tap reports BUTTON_POSITIVE.
	 */
	public static void showNetworkErrorDialog(Activity context, DialogInterface.OnClickListener listener) {
		showLocalizedDialog(context, R.string.dialog_network_error_title, R.string.dialog_network_error_msg, 0, 0,
				listener);
	}
	public static void showNetworkErrorFinishDialog(Activity context,
			DialogInterface.OnClickListener listener) {
		// Same title and message, but the single button is labelled with the finish_game string.
		showLocalizedDialog(context, R.string.dialog_network_error_title, R.string.dialog_network_error_msg,
				R.string.finish_game, 0, listener);
	}
	public static void showGameFinishDialog(Activity context,
			DialogInterface.OnClickListener listener) {
		// Title 0 leaves no title; the two buttons are finish and the platform cancel.
		showLocalizedDialog(context, 0,
				R.string.dialog_finish_game_ask_msg,
				R.string.finish_game,
				android.R.string.cancel, listener);
	}
	
}

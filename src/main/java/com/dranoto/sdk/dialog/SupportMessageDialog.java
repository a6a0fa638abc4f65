/*
 * Dialog fragment shown through a DialogHost's fragment manager, built the same way as
 * FrameworkMessageDialog: getOrCreate returns an instance, chained setters store texts, theme,
 * view and listener, and onCreateDialog turns them into an AlertDialog. It differs in letting
 * callers set a neutral text and outside-touch cancelling, defaulting to cancelable, and in
 * showing through show() with a fallback add transaction.
 */
package com.dranoto.sdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranoto.sdk.R;

public class SupportMessageDialog extends DialogFragment
		implements View.OnClickListener, DialogBuilder<FragmentManager> {

	private View customView;
	private int theme;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	/**
	 * True unless setCanceledOnTouchOutside changes it before the dialog is created.
	 */
	private boolean cancelable = true;
	private DialogInterface.OnClickListener listener;

	// Reuses a pending dialog fragment; an already added one is removed and replaced by a new instance.
	static SupportMessageDialog getOrCreate(DialogHost host) {
		FragmentManager fm = host.getDialogFragmentManager();
		Fragment fragment = fm.findFragmentByTag(TAG);
		if (fragment == null || fragment.isRemoving()) {
			fragment = Fragment.instantiate(host.getActivity(), SupportMessageDialog.class.getName());
		} else if (fragment.isAdded()) {
			FragmentTransaction trans = fm.beginTransaction();
			trans.remove(fragment);
			// Unlike the framework class, this removal tolerates state loss, matching commitAdd.
			trans.commitAllowingStateLoss();
			fragment = Fragment.instantiate(host.getActivity(), SupportMessageDialog.class.getName());
		}
		// A fragment found but neither removing nor added is returned unchanged, with its earlier
		// fields intact.
		return (SupportMessageDialog) fragment;
	}
	
	public SupportMessageDialog setTheme(int theme) {
		this.theme = theme;
		return this;
	}
	
	public SupportMessageDialog setListener2(DialogInterface.OnClickListener listener) {
		this.listener = listener;
		return this;
	}
	public SupportMessageDialog setCustomView(View customView) {
		this.customView = customView;
		return this;
	}
	public SupportMessageDialog setTitle2(String title) {
		this.title = title;
		return this;
	}
	/**
	 * Only stores the flag; it takes effect when onCreateDialog builds the dialog.
	 */
	public SupportMessageDialog setCanceledOnTouchOutside(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}
	// Falls back to a plain add transaction when show() fails.
	public void showSafely(FragmentManager fm) {
		// show() commits normally and throws IllegalStateException once the activity has saved its
		// state; commitAdd then repeats the add with state loss allowed.
		try {
			show(fm, TAG);
		} catch (Exception e) {
			commitAdd(fm);
		}
	}
	/**
	 * Shows in the host's dialog fragment manager, the same one getOrCreate searched.
	 */
	public void showIn(DialogHost host) {
		showSafely(host.getDialogFragmentManager());
	}
	public SupportMessageDialog setMessage2(String message) {
		this.message = message;
		return this;
	}
	@Override
	public DialogBuilder setListener(DialogInterface.OnClickListener listener) {
		return setListener2(listener);
	}
	public void commitAdd(FragmentManager fm) {
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(this, TAG);
		trans.commitAllowingStateLoss();
	}

	public SupportMessageDialog setPositiveText2(String text) {
		positiveText = text;
		return this;
	}
	public SupportMessageDialog setNegativeText2(String text) {
		negativeText = text;
		return this;
	}
	/**
	 * Only this class offers a neutral text; setting it shows the neutral button in the default
	 * layout.
	 */
	public SupportMessageDialog setNeutralText(String text) {
		neutralText = text;
		return this;
	}
	@Override
	public DialogBuilder setNegativeText(String text) {
		return setNegativeText2(text);
	}
	@Override
	public DialogBuilder setPositiveText(String text) {
		return setPositiveText2(text);
	}
	@Override
	public DialogBuilder setMessage(String text) {
		return setMessage2(text);
	}
	@Override
	public DialogBuilder setTitle(String text) {
		return setTitle2(text);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing dialog or window leaves the default animation; the exception is dropped.
		try {
			getDialog().getWindow().getAttributes().windowAnimations =
					com.dranoto.sdk.R.style.DialogAnimation;
		} catch(Exception e) {}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A back press or, while cancelable is true, an outside touch reaches the listener as
		// BUTTON_NEGATIVE.
		if (listener != null) {
			listener.onClick(getDialog(), DialogInterface
					.BUTTON_NEGATIVE);
		}
	}

	@Override
	public void onClick(View view) {
		// Dismisses first; ids other than the three buttons close the dialog without a callback.
		dismiss();
		if (listener != null) {
			int button;
			int id = view.getId();
			if (id == R.id.buttonPositive) {
				button = DialogInterface.BUTTON_POSITIVE;
			} else if (id == R.id.buttonNegative) {
				button = DialogInterface.BUTTON_NEGATIVE;
			} else if (id == R.id.buttonNeutral) {
				button = DialogInterface.BUTTON_NEUTRAL;
			} else {
				return;
			}
			listener.onClick(getDialog(), button);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		// Custom view path: theme 0 uses the builder's default theme, only buttons present in the
		// view are wired to onClick, and negative and neutral texts are ignored.
		if (customView != null) {
			if (theme == 0) {
				builder = new AlertDialog.Builder(getActivity());
			} else {
				builder = new AlertDialog.Builder(getActivity(), theme);
			}
			builder.setView(customView);
			View positiveButton = customView.findViewById(R.id.buttonPositive);
			if (positiveButton != null) {
				positiveButton.setOnClickListener(this);
			} else {
				// The builder's own positive button calls the listener directly, bypassing
				// onClick.
				if (positiveText != null) {
					builder.setPositiveButton(positiveText, listener);
				}
			}
			View negativeButton = customView.findViewById(R.id.buttonNegative);
			if (negativeButton != null) {
				negativeButton.setOnClickListener(this);
			}
			View neutralButton = customView.findViewById(R.id.buttonNeutral);
			if (neutralButton != null) {
				neutralButton.setOnClickListener(this);
			}
		} else {
			builder = new AlertDialog.Builder(getActivity(),
					R.style.DranoToTheme_Transparent_Dialog);
			// Storing the inflated layout in customView sends a later onCreateDialog on this
			// instance down the custom-view branch.
			customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_msg_default, null, false);
			if (title != null) {
				TextView titleView = customView.findViewById(R.id.title);
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			if (message != null) {
				((TextView) customView.findViewById(R.id.message)).setText(message);
			}

			TextView buttonPositive = customView.findViewById(R.id.buttonPositive);
			buttonPositive.setOnClickListener(this);
			// A null positive text falls back to the platform OK label.
			if (positiveText == null) {
				buttonPositive.setText(android.R.string.ok);
			} else {
				buttonPositive.setText(positiveText);
			}
			// Negative and neutral buttons become visible only when their text is set.
			if (negativeText != null) {
				TextView buttonNegative = customView.findViewById(R.id.buttonNegative);
				buttonNegative.setOnClickListener(this);
				buttonNegative.setText(negativeText);
				buttonNegative.setVisibility(View.VISIBLE);
			}
			if (neutralText != null) {
				TextView buttonNeutral = customView.findViewById(R.id.buttonNeutral);
				buttonNeutral.setOnClickListener(this);
				buttonNeutral.setText(neutralText);
				buttonNeutral.setVisibility(View.VISIBLE);
			}
			builder.setView(customView);
		}
		AlertDialog dialog = builder.create();
		// Only outside-touch cancelling follows the cancelable field; back-press cancelling is not
		// affected.
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancelable);
		}
		return dialog;
	}
}

/*
 * Dialog fragment on the activity's framework fragment manager, used by PangSdkDialog for
 * activities that are not a DialogHost. Callers get an instance from getOrCreate, set texts,
 * theme, custom view and listener through chained setters, then showIn adds it under the shared
 * tag; the fields are read later in onCreateDialog. Button taps go through onClick, which
 * dismisses and maps the view id to a DialogInterface button, while a cancel is reported as the
 * negative button.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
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

public class FrameworkMessageDialog extends DialogFragment
		implements View.OnClickListener, DialogBuilder<FragmentManager> {

	/**
	 * When set, replaces the default message layout; onCreateDialog also stores the inflated
	 * default layout here.
	 */
	private View customView;
	private int theme;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	/**
	 * Nothing in this class changes this, so touches outside the dialog never cancel it.
	 */
	private boolean cancelable = false;
	private DialogInterface.OnClickListener listener;

	// Reuses a pending dialog fragment; an already added one is removed and replaced by a new instance.
	static FrameworkMessageDialog getOrCreate(Activity context) {
		FragmentManager fm = context.getFragmentManager();
		Fragment fragment = fm.findFragmentByTag(TAG);
		if (fragment == null || fragment.isRemoving()) {
			fragment = Fragment.instantiate(context, FrameworkMessageDialog.class.getName());
		} else if (fragment.isAdded()) {
			// Committed transactions run in order, so this removal executes before the later add
			// of the new instance under the same tag.
			fm.beginTransaction().remove(fragment).commit();
			fragment = Fragment.instantiate(context, FrameworkMessageDialog.class.getName());
		} 
		// A fragment found but neither removing nor added is returned as is, keeping any texts,
		// view and listener set on it earlier.
		return (FrameworkMessageDialog) fragment;
	}
	
	public FrameworkMessageDialog setTheme(int theme) {
		this.theme = theme;
		return this;
	}
	
	public FrameworkMessageDialog setListener3(DialogInterface.OnClickListener listener) {
		this.listener = listener;
		return this;
	}
	public FrameworkMessageDialog setCustomView(View customView) {
		this.customView = customView;
		return this;
	}
	public FrameworkMessageDialog setTitle3(String title) {
		this.title = title;
		return this;
	}
	/**
	 * Adding the fragment under the shared tag makes the DialogFragment create and show its
	 * dialog; allowing state loss lets this run after the activity saved its state.
	 */
	public void showIn(FragmentManager fm) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(this, DialogBuilder.TAG);
		transaction.commitAllowingStateLoss();
	}
	public FrameworkMessageDialog setMessage3(String message) {
		this.message = message;
		return this;
	}
	/**
	 * The DialogBuilder overrides delegate to the typed setters so initLocalizedDialog can fill
	 * this class and SupportMessageDialog alike.
	 */
	@Override
	public DialogBuilder setListener(DialogInterface.OnClickListener listener) {
		return setListener3(listener);
	}

	public FrameworkMessageDialog setPositiveText3(String text) {
		positiveText = text;
		return this;
	}
	public FrameworkMessageDialog setNegativeText3(String text) {
		negativeText = text;
		return this;
	}
	@Override
	public DialogBuilder setNegativeText(String text) {
		return setNegativeText3(text);
	}
	@Override
	public DialogBuilder setPositiveText(String text) {
		return setPositiveText3(text);
	}
	@Override
	public DialogBuilder setMessage(String text) {
		return setMessage3(text);
	}
	@Override
	public DialogBuilder setTitle(String text) {
		return setTitle3(text);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the dialog or its window is unavailable, the exception is dropped and the default
		// window animation stays.
		try {
			getDialog().getWindow().getAttributes().windowAnimations =
					com.dranoto.sdk.R.style.DialogAnimation;
		} catch(Exception e) {}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A back press or other cancel reaches the listener as BUTTON_NEGATIVE.
		if (listener != null) {
			listener.onClick(getDialog(), DialogInterface
					.BUTTON_NEGATIVE);
		}
	}

	@Override
	public void onClick(View view) {
		// Dismisses before notifying, and a view whose id is none of the three buttons closes the
		// dialog without any callback.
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
		// Custom view path: theme 0 selects the AppCompat light alert style, only buttons found in
		// the view are wired to onClick, and negativeText and neutralText are ignored.
		if (customView != null) {
			if (theme == 0) {
				builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(getActivity(), theme);
			}
			builder.setView(customView);
			View positiveButton = customView.findViewById(R.id.buttonPositive);
			if (positiveButton != null) {
				positiveButton.setOnClickListener(this);
			} else {
				// With no positive button in the view, positiveText adds the builder's own button,
				// which calls the listener directly instead of going through onClick.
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
					R.style.DranoToTheme_Transparent_DialogV4);
			// Keeping the inflated layout in customView means a later onCreateDialog on this same
			// instance takes the custom-view branch.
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
			// A null positiveText falls back to the platform OK label.
			if (positiveText == null) {
				buttonPositive.setText(android.R.string.ok);
			} else {
				buttonPositive.setText(positiveText);
			}
			// Negative and neutral buttons are made visible only when their text is set.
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
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancelable);
		}
		return dialog;
	}
}

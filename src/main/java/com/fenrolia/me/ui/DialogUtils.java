/*
 * Static factory methods that build Android dialogs from a Context and return them unshown, so the
 * caller decides when to call show(). The simple builders set a message, an optional title and
 * OK/Cancel buttons, and pass clicks to caller listeners where these are given. The edit-text
 * dialog wraps a single-line EditText and hands its text to a listener on confirm. The
 * report-mistake and ask-privacy dialogs inflate the same three-checkbox layout, take their fonts
 * from the AppManager singleton, and report checkbox states through IReportDialogListener. Both
 * use a header view built the way setupTItleView builds one.
 */
package com.fenrolia.me.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;

public class DialogUtils {

	/**
	 * No buttons are set, so the dialog can only be closed by code or by cancelling it.
	 */
	public static AlertDialog buildMessageDialog(String title, String message, Context context){
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message).create();
	}

	/**
	 * The OK button cancels rather than dismisses, so any cancel listener the caller adds to the
	 * returned dialog also runs when OK is pressed.
	 */
	public static AlertDialog buildShortMessageDialog(String message, Context context){
        return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create();
	}

	/**
	 * A null listener is allowed; that button then just closes the dialog.
	 */
	public static AlertDialog buildShortMessageDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, Context context){
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.ok, positiveListener)
				.setNegativeButton(R.string.cancel, negativeListener)
				.create();
	}

	
	/**
	 * The message comes before the title, and both are Strings, so swapped arguments still compile
	 * and show the wrong text. The title is set on the dialog after it has been created.
	 */
	public static AlertDialog buildShortMessageDialog(String message, String title, Context context){
		AlertDialog alert = buildShortMessageDialog(message, context);
        alert.setTitle(title);
        return alert;
	}

	/**
	 * Same argument order as the overload above: message first, then title.
	 */
	public static AlertDialog buildShortMessageDialog(String message, String title, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, Context context){
		AlertDialog alert = buildShortMessageDialog(message, positiveListener,negativeListener, context);
		alert.setTitle(title);
		return alert;
	}

	/**
	 * No style or progress is set, so the dialog uses ProgressDialog's default indeterminate
	 * spinner.
	 */
	public static ProgressDialog buildProgressDialog(String message, Context context){
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		return progressDialog;
	}
	
	/**
	 * Confirm passes the current text to the listener and closes the dialog; cancel only cancels
	 * it. The listener may be null.
	 */
	public static Dialog createEditTextDialog(Context context,String title,String defaultText,String confirmButtonText,String cancalButtonText, final IEditTextDialogListener listener){
		final EditText editText = new EditText(context);
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(tableParams);
		editText.setSingleLine();
		editText.setText(defaultText);
		// Typed input is capped at 30 characters.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
		// Puts the cursor after the default text, so typing appends to it.
		editText.setSelection(editText.getText().length());
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.addView(editText);
		// These paddings are raw pixels, not density-scaled.
		relativeLayout.setPadding(10, 10, 10, 20);
		
		AlertDialog.Builder alertDialogFAvoriteTable = new AlertDialog.Builder(context);
		alertDialogFAvoriteTable.setView(relativeLayout);
		alertDialogFAvoriteTable.setTitle(title).setCancelable(true)
		.setNegativeButton(cancalButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton(confirmButtonText,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener, confirm just closes the dialog. The text is read when the
				// button is clicked, not when the dialog is built.
				if(listener != null){
					String text = editText.getText().toString();
					listener.onTextViewDialogConfirmClick(text);
				}
			}
		});
		Dialog dialog = alertDialogFAvoriteTable.create();
		// Touching outside does not close the dialog, but the back key still does because it is
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	/**
	 * Receives the text as it stood when confirm was pressed. It may be empty, and it is at most
	 * 30 characters long.
	 */
	public static interface IEditTextDialogListener {
		void onTextViewDialogConfirmClick(String editedText);
	}
	
	public static interface ISendFeddbackListener{
		void onSendFeddbackPressed(String content);
	}
	
	public static interface ISignatureDialogListener{
		void onSignatureChanged(String addressTitle, String address, boolean isChecked);
	}
	
	public static interface OnButtonPressed {
	    void onPress();
	    void onContextualPress(View view);
	}
	
	/**
	 * The dialog carries a header with the provider's name and the suggest_edit icon. On send, the
	 * three mistake boxes are passed to the listener together with the same provider.
	 */
	public static Dialog createReportMistakeDialog(final Context context,final IReportDialogListener listener,final ServiceProvider curServiceProvider){
		View titleView = setupTItleView(context, curServiceProvider,R.drawable.suggest_edit);
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.report_mistake_dialog_layout, null);
		TextView title = (TextView) relativeLayout.findViewById(R.id.title);
		title.setTypeface(AppManager.getInstance().getTypeFaceBold());
		final CheckBox cbAddress = (CheckBox) relativeLayout.findViewById(R.id.check_box_address);
		final CheckBox cbNumber = (CheckBox) relativeLayout.findViewById(R.id.check_box_number);
		final CheckBox cbName = (CheckBox) relativeLayout.findViewById(R.id.check_box_name);
		cbAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());
		cbNumber.setTypeface(AppManager.getInstance().getTypeFaceLight());
		cbName.setTypeface(AppManager.getInstance().getTypeFaceLight());
		
		AlertDialog.Builder alertDialogFAvoriteTable = new AlertDialog.Builder(context);
		alertDialogFAvoriteTable.setView(relativeLayout);
		alertDialogFAvoriteTable.setCustomTitle(titleView).setCancelable(true)
		.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton(context.getString(R.string.wrong_dialog_send),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null){
					// If no box is ticked, a toast is shown and the listener is not called. The
					// dialog still closes afterwards, because AlertDialog buttons dismiss after
					// their click handler runs.
					if(!cbAddress.isChecked() && !cbNumber.isChecked() && !cbName.isChecked()){
						Toast.makeText(context, "Please specify at least one mistake", Toast.LENGTH_SHORT).show();
					}else{
						// The arguments are address, name, number, in the order the interface
						// declares them: addressChk, nameChk, phoneChk.
						listener.onDialogClick(cbAddress.isChecked(), cbName.isChecked(), cbNumber.isChecked(),curServiceProvider);
					}
				}
			}
		});
		Dialog dialog = alertDialogFAvoriteTable.create();
		return dialog;
	}
	/**
	 * Builds a header showing the provider's name in bold 18sp text, with an orange-tinted icon on
	 * its left. The provider must not be null, because its name is read unconditionally.
	 */
	public static View setupTItleView(Context context,ServiceProvider provider,int resId) {
		View headerView = LayoutInflater.from(context).inflate(R.layout.service_providers_list_item_header, null);
		headerView.setPadding(UiUtils.getPxValue(5), UiUtils.getPxValue(12), UiUtils.getPxValue(6), UiUtils.getPxValue(12));
		TextView headerTextView = (TextView) headerView.findViewById(R.id.title);
		headerTextView.setTypeface(AppManager.getInstance().getTypeFaceBold());
		headerTextView.setText(provider.getServiceProviderName());
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		Drawable drawable = null;
        // resId of -1 means: use the icon of the provider's first category
        if(resId == -1){
        	// Any failure here, such as an empty category list or an unknown image id, is only
        	// logged. The header then shows no icon.
        	try{
    			// mutate() gives this drawable its own state, so the colour filter below does not
    			// tint other uses of the same resource.
    			drawable = context.getResources().getDrawable(
    					UiUtils.getCategoryImageById(provider.getServiceProviderCategoryHeadings().get(0).getCategoryFirstLevel().getCategoryFirstLevelId())).mutate();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
        }else{
        	try{
    			drawable = context.getResources().getDrawable(
    					resId);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
        }
        if(drawable != null){
        	// SRC_ATOP paints orange only where the icon is opaque, so the icon keeps its shape.
        	drawable.setColorFilter(Consts.FENROLIA_ORANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
        	headerTextView.setCompoundDrawablePadding(UiUtils.getPxValue(9));
        	headerTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
		return headerView;
	}
	/**
	 * In createAskPrivacyDialog the same three flags carry audience choices instead of mistake
	 * types, and the provider is null.
	 */
	public static interface IReportDialogListener {
		void onDialogClick(boolean addressChk, boolean nameChk, boolean phoneChk, ServiceProvider curServiceProvider);
	}
	
public static interface OnJoinedSession {
	    void onJoined(String qrCode,int sessionId);
	}

public static interface OnSettingChanged {
	public void onSettingOptionChanged(BitmapFactory.Options options, String preferenceName);
}

/**
 * Reuses the report-mistake layout but relabels its three boxes as audience options, with Public
 * ticked at the start. The header text is fixed instead of coming from a provider.
 */
public static Dialog createAskPrivacyDialog(Context context,final IReportDialogListener listener) {
	View headerView = LayoutInflater.from(context).inflate(R.layout.service_providers_list_item_header, null);
	headerView.setPadding(UiUtils.getPxValue(5), UiUtils.getPxValue(12), UiUtils.getPxValue(6), UiUtils.getPxValue(12));
	TextView headerTextView = (TextView) headerView.findViewById(R.id.title);
	headerTextView.setTypeface(AppManager.getInstance().getTypeFaceBold());
	headerTextView.setText("Ask!");
	headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.report_mistake_dialog_layout, null);
	TextView title = (TextView) relativeLayout.findViewById(R.id.title);
	title.setTypeface(AppManager.getInstance().getTypeFaceBold());
	title.setText("Please select who will see this Ask");
	final CheckBox cbAddress = (CheckBox) relativeLayout.findViewById(R.id.check_box_address);
	// Public is ticked before any listeners are attached, so setting this first state triggers no
	// unchecking.
	cbAddress.setChecked(true);
	cbAddress.setText("Public");
	final CheckBox cbNumber = (CheckBox) relativeLayout.findViewById(R.id.check_box_number);
	cbNumber.setText("Followers Only");
	final CheckBox cbName = (CheckBox) relativeLayout.findViewById(R.id.check_box_name);
	cbName.setText("Participants Only");
	// the three check boxes act as a single choice
	cbAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			// Only ticking a box clears the others; unticking does nothing. For example, tapping
			// Followers Only unticks Public, whose listener then sees false and returns. Unticking
			// the only ticked box leaves all three clear, and the dialog does not block that.
			if(checked){
				cbNumber.setChecked(false);
				cbName.setChecked(false);
			}
			
		}
	});
	cbNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			if(checked){
				cbAddress.setChecked(false);
				cbName.setChecked(false);	
			}
		}
	});
	cbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			if(checked){
				cbNumber.setChecked(false);
				cbAddress.setChecked(false);
			}
		}
	});
	cbAddress.setTypeface(AppManager.getInstance().getTypeFaceLight());
	cbNumber.setTypeface(AppManager.getInstance().getTypeFaceLight());
	cbName.setTypeface(AppManager.getInstance().getTypeFaceLight());
	
	AlertDialog.Builder alertDialogFAvoriteTable = new AlertDialog.Builder(context);
	alertDialogFAvoriteTable.setView(relativeLayout);
	alertDialogFAvoriteTable.setCustomTitle(headerView).setCancelable(true)
	.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}).setPositiveButton(context.getString(R.string.done),new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(listener != null){
				// Here the order is Public, Followers Only, Participants Only, which lands in
				// addressChk, nameChk and phoneChk. The provider argument is always null.
				listener.onDialogClick(cbAddress.isChecked(), cbNumber.isChecked(), cbName.isChecked(), null);
			}
		}
	});
	
	Dialog dialog = alertDialogFAvoriteTable.create();
	return dialog;
}

	public static Dialog createSignleButtonAlertDialog(Context context, String title, String content,
			String positiveButtonTitle, android.content.DialogInterface.OnClickListener positiveClickListener){
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title is skipped, so the dialog shows no title area.
		if(title != null && !title.equals("")){
			builder.setTitle(title);
		}
		if(content != null && !content.equals("")){
			builder.setMessage(content);
		}
		// A null listener makes the button simply close the dialog.
		builder.setPositiveButton(positiveButtonTitle, positiveClickListener);
		return builder.create();
	}
	public static Dialog createTwoButtonsAlertDialog(Context context, String title, String content,
			String positiveButtonTitle, String negativeButtonTitle, android.content.DialogInterface.OnClickListener positiveClickListener){
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(title != null && !title.equals("")){
			builder.setTitle(title);
		}
		if(content != null && !content.equals("")){
			builder.setMessage(content);
		}
		// The negative button always just cancels; only the positive button reaches caller code.
		builder.setCancelable(true).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton(positiveButtonTitle, positiveClickListener);
		return builder.create();
	}
	
	

	/**
	 * Unlike the overload above, both buttons call caller listeners. A null negative listener just
	 * closes the dialog.
	 */
	public static Dialog createTwoButtonsAlertDialog(Context context,
			String title, String content, String positiveButtonTitle,
			String negativeButtonTitle,
			android.content.DialogInterface.OnClickListener positiveClickListener,
			android.content.DialogInterface.OnClickListener negativeClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && !title.equals("")) {
			builder.setTitle(title);
		}
		if (content != null && !content.equals("")) {
			builder.setMessage(content);
		}
		builder.setCancelable(true).setNegativeButton(negativeButtonTitle, negativeClickListener)
		        .setPositiveButton(positiveButtonTitle,positiveClickListener);
		return builder.create();
	}
}

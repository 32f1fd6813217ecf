/*
 * Dialog built from the "lorronor_loading" style that shows the "com_lorronor_progress" layout
 * with no title, centered vertically. The constructor casts its context to Activity to set it as
 * owner, so it must be created from an Activity. When the dialog stops, it dismisses itself.
 */
package com.lorronor.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lorronor.sdk.util.LorronorResource;

/**
 * 登入等待窗口
 */

public class LorronorLoadingDialog extends Dialog {

	public LorronorLoadingDialog(Context context) {
		super(context, LorronorResource.GetStyle(context, "lorronor_loading"));
		Init(context);

		setOwnerActivity((Activity) context);
	}

	private void Init(Context context) {
		LayoutInflater layoutinflater = LayoutInflater.from(context);
		View view = layoutinflater.inflate(LorronorResource.GetLayout(context, "com_lorronor_progress"),null);
		// The no-title feature must be requested before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawable(new ColorDrawable(10));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onStop() {
		this.dismiss();
		super.onStop();
	}

}

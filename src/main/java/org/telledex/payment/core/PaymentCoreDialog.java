/*
 * Full-screen dialog with no title that hosts a PaymentCoreView built from the given package name
 * and Intent. The view is created in onStart and destroyed in onStop, and its quit callback
 * dismisses the dialog. Key presses go to the view's handler first and reach the default Dialog
 * handling only when it declines them.
 */
package org.telledex.payment.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

public class PaymentCoreDialog extends Dialog {

	PaymentCoreView view;
	String sourcePackage;
	Intent intent;
	public PaymentCoreDialog(Context context, String sourcePackage, Intent intent) {
		super(context);
		this.sourcePackage = sourcePackage;
		this.intent = intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// view stays null until onStart runs, so keys that arrive earlier go straight to Dialog.
		if (view != null) {
			PaymentCoreDialogOnKeyHandler handler = view
					.getPaymentCoreDialogOnKeyHandler();
			if (handler.onDialogKeyDown(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		view = new PaymentCoreView(this.getContext(),new PaymentCoreView.PaymentCoreViewHandler() {
			@Override
			public void onQuit() {
				PaymentCoreDialog.this.dismiss();
			}
		}, sourcePackage, intent);
		 // Requested before setContentView, since a window refuses new features once its content
		 // is set.
		 getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			
			this.setContentView(view);
		    getWindow().setBackgroundDrawable(new ColorDrawable(0));

		    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
		            ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		view.destroy();
	}
	
	public interface PaymentCoreDialogOnKeyHandler {
		boolean onDialogKeyDown(int keyCode, KeyEvent event);
	}
}

/*
 * Shows a custom dialog whose copy entry puts the given text on the system clipboard and then
 * closes the dialog.
 */
package com.garviria.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordeno.garviria.R;

public class ClipboardDialog {

	/**
	 * 复制到粘贴板dialog
	 */
	public static void showCopyDialog(final Context context, final String text){
	       View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
	       TextView copy = (TextView) dialogView.findViewById(R.id.copy);
	       final Dialog dialog = new Dialog(context, R.style.dialog );
	       dialog.setContentView(dialogView);
	       dialog.show();
	       copy.setOnClickListener(new View.OnClickListener() {

	         // Uses the older android.text.ClipboardManager, whose setText is deprecated, hence
	         // the suppression.
	         @SuppressWarnings({ "deprecation" })
			 @Override
	         public void onClick(View v) {
	             //获取剪贴板管理器：  
	             ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	             // 将文本放到系统剪贴板里。  
	             cm.setText(text);
	             // cancel() already dismisses the dialog and runs any cancel listener; the
	             // dismiss() that follows, on a dialog that is no longer showing, has no further
	             // effect.
	             dialog.cancel();
	             dialog.dismiss();
	         }
	       }); 
	  }
}

/*
 * On the positive button, saves the given map item with the page's context, then passes the page's
 * dialog and false to DialogUtil.showDialog.
 */
package com.mirora.ui.poi;

import android.content.DialogInterface;

import com.mirora.model.MapItem;
import com.mirora.util.DialogUtil;

final class PoiConfirmClickListener implements DialogInterface.OnClickListener {

	final PoiFoldablePage page;
	final MapItem item;
	
	PoiConfirmClickListener(PoiFoldablePage poiFoldablePage, MapItem item) {
		this.page = poiFoldablePage;
		this.item = item;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any other button leaves the item unsaved.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			item.save(page.context);
			DialogUtil.showDialog(page.activity, page.dialog, false);
		}
	}
	
}

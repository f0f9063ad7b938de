package com.mirora.ui.poi;

import android.content.DialogInterface;

import com.mirora.model.MapItem;
import com.mirora.util.DialogUtil;

/**
 * Confirms saving an item.
 */
final class PoiConfirmClickListener implements DialogInterface.OnClickListener {

	final PoiFoldablePage page;
	final MapItem item;
	
	PoiConfirmClickListener(PoiFoldablePage poiFoldablePage, MapItem paramMapItem) {
		this.page = poiFoldablePage;
		this.item = paramMapItem;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// -1 is DialogInterface.BUTTON_POSITIVE. Any other button leaves the item unsaved.
		if (paramInt == -1) {
			item.save(page.context);
			DialogUtil.showDialog(page.activity, page.dialog, false);
		}
	}
	
}

/*
 * A clickable span whose click opens a confirmation dialog naming its text, with
 * PoiLinkConfirmListener handling the answer; updateDrawState turns off the underline so the text
 * is drawn without one.
 */
package com.mirora.ui.poi;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mirora.R;
import com.mirora.util.DialogUtil;

final class PoiLinkSpan extends ClickableSpan {

	final PoiFoldablePage page;
	final String text;
	
	PoiLinkSpan(PoiFoldablePage poiFoldablePage, String text) {
		this.page = poiFoldablePage;
		this.text = text;
	}
	
	@Override
	public final void onClick(View widget) {
		DialogUtil.showConfirmDialog(page.activity, page.getString(R.string.wap_navi), page.getString(R.string.navi_to_remote, this.text), new PoiLinkConfirmListener(this));
	}

	@Override
	public final void updateDrawState(TextPaint paint) {
		paint.setUnderlineText(false);
	}
}

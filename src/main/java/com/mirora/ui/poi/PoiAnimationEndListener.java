package com.mirora.ui.poi;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the fold animation on the page.
 */
final class PoiAnimationEndListener implements Animation.AnimationListener {

	final PoiFoldablePage page;
	
	PoiAnimationEndListener(PoiFoldablePage poiFoldablePage) {
		this.page = poiFoldablePage;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The overlay is hidden before the content and then the state are refreshed.
		page.animationView.setVisibility(View.GONE);
		page.updateContent();
		page.updateState();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}
	
}

package com.mirora.ui.poi;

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
	public final void onAnimationEnd(Animation paramAnimation) {
		// 8 is View.GONE. The overlay is hidden before the content and then the state are
		// refreshed.
		page.animationView.setVisibility(8);
		page.updateContent();
		page.updateState();
	}

	@Override
	public final void onAnimationRepeat(Animation paramAnimation) {}

	@Override
	public final void onAnimationStart(Animation paramAnimation) {}
	
}

/*
 * View helpers. showPanel and hidePanel start the slide animation chosen by the flag and set the
 * visibility at once, and mm loads the bundled Zawgyi-One font.
 */
package com.bit.mizzimadailynews.system;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.bit.mizzimadailynews.R;

public class UIUtil {

	public static void showPanel(Context ctx, View panel, boolean slideUp) {
		panel.startAnimation(AnimationUtils.loadAnimation(ctx,
				slideUp ? R.anim.slide_in : R.anim.slide_out_top));
		panel.setVisibility(View.VISIBLE);
	}

	public static void hidePanel(Context ctx, View panel, boolean slideDown) {
		panel.startAnimation(AnimationUtils.loadAnimation(ctx,
				slideDown ? R.anim.slide_out : R.anim.slide_in_top));
		panel.setVisibility(View.GONE);
	}

	/**
	 * Calls createFromAsset again on every call and keeps no cached Typeface.
	 */
	public static Typeface mm(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"font/Zawgyi-One.ttf");
	}

}

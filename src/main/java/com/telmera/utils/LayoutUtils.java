/*
 * Changes a view's margins and size through its layout params, bolds a substring in a
 * SpannableString, and cross-fades two views. The margin and size setters funnel into setMargins
 * and setSize, where DONT_CHANGE marks each side or dimension to keep. Only LinearLayout,
 * RelativeLayout and FrameLayout params are handled. Any other type or a null view is ignored, and
 * exceptions are printed and swallowed.
 */
package com.telmera.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutUtils {
	
	/**
	 * Sentinel for keeping the current value; it differs from MATCH_PARENT, WRAP_CONTENT and
	 * ordinary non-negative pixel values, so -100 itself can never be applied as a margin or size.
	 */
	private static final int DONT_CHANGE = -100;
	
	/**
	 * Same values as ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so they can be passed
	 * straight to setSize.
	 */
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;
	
	public static void setMarginTop(View v, int topMargin) {
		setMargins(v, DONT_CHANGE, topMargin, DONT_CHANGE, DONT_CHANGE);
	}
	
	public static void setMarginBottom(View v, int bottomMargin) {
		setMargins(v, DONT_CHANGE, DONT_CHANGE, DONT_CHANGE, bottomMargin);
	}
	
	public static void setMarginLeft(View v, int leftMargin) {
		setMargins(v, leftMargin, DONT_CHANGE, DONT_CHANGE, DONT_CHANGE);
	}
	
	public static void setMarginRight(View v, int rightMargin) {
		setMargins(v, DONT_CHANGE, DONT_CHANGE, rightMargin, DONT_CHANGE);
	}
	
	/**
	 * Each branch copies the current margin for every side given as DONT_CHANGE. For example,
	 * setMarginTop(v, 8) keeps left, right and bottom and sets top to 8. setLayoutParams then
	 * hands the edited params back to the view so it picks up the change.
	 */
	public static void setMargins(View v, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		try {
			if(v != null) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				if(params instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) params;
					lparams.setMargins(
						leftMargin == DONT_CHANGE ? lparams.leftMargin : leftMargin,
						topMargin == DONT_CHANGE ? lparams.topMargin : topMargin,
						rightMargin == DONT_CHANGE ? lparams.rightMargin : rightMargin,
						bottomMargin == DONT_CHANGE ? lparams.bottomMargin : bottomMargin
					);
					
					v.setLayoutParams(lparams);
				}
				else if(params instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) params;
					lparams.setMargins(
						leftMargin == DONT_CHANGE ? lparams.leftMargin : leftMargin,
						topMargin == DONT_CHANGE ? lparams.topMargin : topMargin,
						rightMargin == DONT_CHANGE ? lparams.rightMargin : rightMargin,
						bottomMargin == DONT_CHANGE ? lparams.bottomMargin : bottomMargin
					);
					
					v.setLayoutParams(lparams);
				}
				else if(params instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) params;
					lparams.setMargins(
						leftMargin == DONT_CHANGE ? lparams.leftMargin : leftMargin,
						topMargin == DONT_CHANGE ? lparams.topMargin : topMargin,
						rightMargin == DONT_CHANGE ? lparams.rightMargin : rightMargin,
						bottomMargin == DONT_CHANGE ? lparams.bottomMargin : bottomMargin
					);
					
					v.setLayoutParams(lparams);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setWidth(View v, int width) {
		setSize(v, width, DONT_CHANGE);
	}
	
	public static void setHeight(View v, int height) {
		setSize(v, DONT_CHANGE, height);
	}
	
	/**
	 * Writes width and height straight into the view's existing params object and does not call
	 * setLayoutParams. For example, setWidth(v, MATCH_PARENT) changes only the width.
	 */
	public static void setSize(View v, int width, int height) {
		try {
			if(v != null) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				if(params instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) params;
					lparams.width = (width == DONT_CHANGE ? lparams.width : width);
					lparams.height = (height == DONT_CHANGE ? lparams.height : height);
				}
				else if(params instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) params;
					lparams.width = (width == DONT_CHANGE ? lparams.width : width);
					lparams.height = (height == DONT_CHANGE ? lparams.height : height);
				}
				else if(params instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) params;
					lparams.width = (width == DONT_CHANGE ? lparams.width : width);
					lparams.height = (height == DONT_CHANGE ? lparams.height : height);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Finds the first case-insensitive occurrence of partToBold and bolds that many characters
	 * from there. ("Hello World", "world") bolds indices 6 to 11, and no match returns the text
	 * unstyled. Both strings must be non-null.
	 */
	public static final SpannableString getSpannableBold(String fullString, String partToBold) {
		int start = fullString.toLowerCase().indexOf(partToBold.toLowerCase());
		SpannableString str = new SpannableString(fullString);
		if(start >= 0) {
			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start+partToBold.length(), 0);
		}
		return str;
	}

	/**
	 * Fades viewFadeOut from alpha 1 to 0 on an accelerating curve, then viewFadeIn from 0 to 1 on
	 * a decelerating one, each over aDuration, so the run takes twice that. When the fade-out
	 * ends, viewFadeOut gets visibilityAfterFadeOut, afterFadeOut runs if given, and viewFadeIn is
	 * made visible. viewFadeOut stays at alpha 0 afterwards, so showing it again needs its alpha
	 * reset.
	 */
	public static final void startFadeInOutCardViewAnimation(
		long aDuration,
		final View viewFadeIn, 
		final View viewFadeOut, 
		final Runnable afterFadeOut,
		final int visibilityAfterFadeOut
	) {
		final ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(viewFadeOut, "alpha", 1, 0);		
		fadeOutAnimator.setDuration(aDuration);
		fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				viewFadeOut.setVisibility(visibilityAfterFadeOut);
				if(afterFadeOut != null) afterFadeOut.run();
				viewFadeIn.setVisibility(View.VISIBLE);
			}
		});
		
		ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(viewFadeIn, "alpha", 0, 1);
		fadeInAnimator.setDuration(aDuration);
		fadeInAnimator.setInterpolator(new DecelerateInterpolator());
		
		// Play fadeOut fadeIn
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(fadeOutAnimator).before(fadeInAnimator);		
		animatorSet.start();
	}
	
	
}

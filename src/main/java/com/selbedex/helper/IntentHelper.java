/*
 * Starts activities with optional intent flags and transition animations, using -1 to mean none
 * for each. All overloads funnel into the Intent-taking start, which adds flags, starts the
 * activity and then overrides the transition.
 */
package com.selbedex.helper;

import android.app.Activity;
import android.content.Intent;

import com.zallalor.journaux.R;

public class IntentHelper {
	/**
	 * Returns up the stack: FLAG_ACTIVITY_CLEAR_TOP reuses an existing target instance and clears
	 * activities above it, the left-to-right slide plays, and the source finishes.
	 */
	public static final void upTo(Activity activityFrom, Class<?> activityTo) {
		start(activityFrom, activityTo, Intent.FLAG_ACTIVITY_CLEAR_TOP, R.anim.slide_in_ltr, R.anim.slide_out_ltr);
		activityFrom.finish();
	}

	public static final void start(Activity activityFrom, Class<?> activityTo) {
		start(activityFrom, activityTo, -1, -1, -1);
	}

	public static final void start(Activity activityFrom, Class<?> activityTo, int flags) {
		start(activityFrom, activityTo, flags, -1, -1);
	}

	public static final void start(Activity activityFrom, Class<?> activityTo, int animationIn, int animationOut) {
		start(activityFrom, activityTo, -1, animationIn, animationOut);
	}

	public static final void start(Activity activityFrom, Intent intent, int animationIn, int animationOut) {
		start(activityFrom, intent, -1, animationIn, animationOut);
	}

	public static final void start(Activity activityFrom, Class<?> activityTo, int flags, int animationIn, int animationOut) {
		Intent intent = new Intent(activityFrom, activityTo);
		start(activityFrom, intent, flags, animationIn, animationOut);
	}

	public static final void start(Activity activityFrom, Intent intent, int flags, int animationIn, int animationOut) {
		if(flags > -1)
		{
			intent.addFlags(flags);
		}
		
		activityFrom.startActivity(intent);
		
		// Both animation ids are needed; overriding right after startActivity applies them to that
		// transition.
		if(animationIn > -1 && animationOut > -1)
		{
			activityFrom.overridePendingTransition(animationIn, animationOut);
		}
	}
}

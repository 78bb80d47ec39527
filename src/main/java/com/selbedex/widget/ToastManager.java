package com.selbedex.widget;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class ToastManager {

	private static ArrayList<Toast> toasts = new ArrayList<Toast>();

	public static Toast showText(Context context, int text, int duration) {
		return ToastManager.showText(context, text, duration, true);
	}

	public static Toast showText(Context context, int text, int duration, boolean cancel) {
		return ToastManager.showText(context, context.getResources().getText(text), duration, cancel);
	}

	/**
	 * Affiche un toast d'information après avoir annulé les toasts en cours
	 * 
	 * @param text
	 *            Le message que l'on souhaite afficher
	 * @param duration
	 *            La durée d'affichage (constante Toast.LENGTH_*)
	 */
	public static Toast showText(Context context, CharSequence text, int duration) {
		return showText(context, text, duration, true);
	}

	/**
	 * With cancel false, earlier toasts stay shown and stay tracked until the next cancel.
	 */
	public static Toast showText(Context context, CharSequence text, int duration, boolean cancel) {
		if (cancel) {
			ToastManager.cancel();
		}
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		// Tracked so a later cancel can hide it; the list grows until then.
		toasts.add(toast);
		return toast;
	}

	/**
	 * Efface tout les toasts en cours et vide la file d'attente
	 */
	public static void cancel() {
		for (Toast toast : toasts) {
			toast.cancel();
		}
		// Replaced rather than cleared, so only toasts shown afterwards are tracked.
		toasts = new ArrayList<Toast>();
	}

}

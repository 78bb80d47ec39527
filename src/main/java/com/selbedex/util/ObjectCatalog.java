/*
 * Singleton that relays model changes to one listener: onChange packs the model into a Bundle
 * message, and the handler rebuilds it as a Magazine before calling the listener.
 */
package com.selbedex.util;

import android.os.Handler;
import android.os.Message;

import com.zallalor.journaux.model.Magazine;
import com.selbedex.model.AbstractModel;
import com.selbedex.model.OnModelChangeListener;

public class ObjectCatalog {

	private static ObjectCatalog instance = null;

	/**
	 * The no-arg Handler binds to the Looper of the thread that first calls getInstance, so the
	 * listener runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Magazine magazine = new Magazine();
			magazine.fromBundle(msg.getData());
			onModelChangeListener.onChange(magazine);
		}
	};

	private OnModelChangeListener onModelChangeListener = null;

	public static ObjectCatalog getInstance() {
		if (instance == null) {
			instance = new ObjectCatalog();
		}
		return instance;
	}

	public void setOnModelChangeListener(OnModelChangeListener onModelChangeListener)
	{	
		this.onModelChangeListener = onModelChangeListener;
	}

	public void onChange(AbstractModel model) {
		// Without a listener, the change is dropped rather than queued.
		if (onModelChangeListener != null) {
			Message msg = new Message();
			msg.setData(model.toBundle());
			handler.sendMessage(msg);
		}
	}
}

/*
 * Callback that receives a model rebuilt from a Bundle when a change is reported.
 */
package com.selbedex.model;

public interface OnModelChangeListener {

	public void onChange(AbstractModel model);
}

/*
 * Base type for models that convert to and from an Android Bundle.
 */
package com.selbedex.model;

import android.os.Bundle;

public abstract class AbstractModel {

	public abstract void fromBundle(Bundle bundle);

	public abstract Bundle toBundle();
}

/*
 * Checked exception thrown by sendNotification when title or message is missing.
 */
package com.selbedex.app;

public class NotificationDefinitionException extends Exception {
	public NotificationDefinitionException(String message) {
		super(message);
	}
}

package app.util;

import java.util.LinkedHashSet;

import handler.MessageCallback;

/**
 * a class that holds a hard reference to a listener
 */
public final class ListenerHolder extends LinkedHashSet {

	/**
	 * Hard reference kept for the holder's whole lifetime, so the callback cannot be collected
	 * while the handler holds this object.
	 */
	public final MessageCallback listener;


	public ListenerHolder(MessageCallback listener) {
		this.listener = listener;
	}
}

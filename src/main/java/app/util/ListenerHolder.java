package app.util;

import java.util.LinkedHashSet;

import app.media.MessageHandler;

/**
 * a class that holds a hard reference to a listener
 */
public final class ListenerHolder extends LinkedHashSet {

	/**
	 * Hard reference kept for the holder's whole lifetime, so the callback cannot be collected
	 * while the handler holds this object.
	 */
	public final MessageHandler listener;


	public ListenerHolder(MessageHandler listener) {
		this.listener = listener;
	}
}

/*
 * A checked exception that carries only the detail message given to its constructor.
 */
package com.dormeren.smartms.lib.core.data.helper;

public final class BeaconEntry extends Exception {

	public BeaconEntry(String detailMessage) {
		super(detailMessage);
	}
}

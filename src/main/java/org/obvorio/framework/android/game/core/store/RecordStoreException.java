package org.obvorio.framework.android.game.core.store;

/**
 * A record store could not be opened, read or written.
 */
public class RecordStoreException extends Exception {

	/**
	 * Carries no message and no cause.
	 */
	public RecordStoreException() {
	}
}

/*
 * Checked exception that carries only a message and is the base of the server error type.
 */
package com.dravitro.smartalarm.net;

public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}

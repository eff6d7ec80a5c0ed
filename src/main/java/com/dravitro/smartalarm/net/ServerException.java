/*
 * Server-side failure exception that stores a response body alongside its message.
 */
package com.dravitro.smartalarm.net;

public class ServerException extends ApiException {

	private String responseBody;

	public ServerException(String message, String responseBody) {
		super(message);
		this.responseBody = responseBody;
	}
}

/*
 * Error codes for response rows. toString yields the numeric code, such as "-2", not the name.
 */
package com.zenridor.webapp.models;

public enum ResponseError {
	INVALID_PARAMETERS(-1), 
	INVALID_ADDRESS(-2), 
	NO_ERROR(0);

	private int errorCode;

	private ResponseError(int errorCode) {
		this.errorCode = errorCode;
	}
	
	@Override
	public String toString() {
		return String.valueOf(errorCode);
	}

}

package com.zenridor.webapp.models;

/**
 * One row of a command's answer: the request's ID, its error code and, when read, its value.
 */
public class ResponseRow {
	private String requestID;
	private ResponseError errorCode;
	private String value;

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public ResponseError getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ResponseError errorCode) {
		this.errorCode = errorCode;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

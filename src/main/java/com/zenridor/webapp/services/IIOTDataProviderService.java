/*
 * Runs one text command and returns its text reply.
 */
package com.zenridor.webapp.services;

public interface IIOTDataProviderService {
	String executeCommand(String command);
}

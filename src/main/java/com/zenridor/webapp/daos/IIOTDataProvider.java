/*
 * Defines a device data backend: connect and disconnect bracket getValues and setValues, which
 * answer a device's parameter strings with ResponseRow lists.
 */
package com.zenridor.webapp.daos;

import com.zenridor.webapp.models.ResponseRow;

import java.util.List;

public interface IIOTDataProvider {
	void connect();
	void disconnect();
	List<ResponseRow> getValues(String deviceName, String [] parameters);
	List<ResponseRow> setValues(String deviceName, String [] parameters);
}

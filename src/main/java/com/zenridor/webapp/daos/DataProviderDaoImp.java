/*
 * Forwards every IIOTDataProvider call to a provider chosen at construction from the "cloud"
 * configuration entry. Both the aws case and the default create an AWSIOTDataProvider.
 */
package com.zenridor.webapp.daos;

import com.zenridor.webapp.models.ResponseRow;
import com.zenridor.webapp.utils.Util;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("dataProviderDao")
public class DataProviderDaoImp implements IIOTDataProvider {
 
	private static final String CLOUD_TAG="cloud";
	/**
	 * Created with new rather than injected, so callers must call connect on this wrapper before
	 * reading or writing.
	 */
	IIOTDataProvider instance=null;
	public DataProviderDaoImp() {
		String cloudName=Util.getConfig(CLOUD_TAG);
		switch(cloudName.toLowerCase()) {
			case "aws":
		       instance=new AWSIOTDataProvider();
		     break;
			default:
				instance=new AWSIOTDataProvider();
				break;
		}
	}

	@Override
	public List<ResponseRow> getValues(String deviceName, String[] parameters) {
		return instance.getValues(deviceName, parameters);
	}

	@Override
	public List<ResponseRow> setValues(String deviceName, String[] parameters) {
		return instance.setValues(deviceName, parameters);
	}

	@Override
	public void connect() {
		instance.connect();
	}

	@Override
	public void disconnect() {
		instance.disconnect();
	}
	

}

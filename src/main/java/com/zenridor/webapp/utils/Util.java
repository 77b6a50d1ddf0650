package com.zenridor.webapp.utils;

import com.amazonaws.services.iot.client.AWSIotException;
import com.amazonaws.services.iot.client.AWSIotMqttClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

public class Util {
	private static final Properties config = new Properties();

	static {
		try (InputStream in = Util.class.getResourceAsStream("/config.properties")) {
			config.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a setting from config.properties on the classpath. A missing setting gives null.
	 */
	public static String getConfig(String key) {
		return config.getProperty(key);
	}

	/**
	 * Builds the AWS IoT client from the settings: the endpoint, the client ID, and the key store
	 * that holds the client certificate with its private key. Messages are not queued while the
	 * client is offline, so a command answers at once instead of waiting for the connection.
	 */
	public static AWSIotMqttClient initClient() throws AWSIotException {
		String password = getConfig("awsKeyStorePassword");
		try {
			KeyStore keyStore = KeyStore.getInstance(new File(getConfig("awsKeyStore")), password.toCharArray());
			AWSIotMqttClient client = new AWSIotMqttClient(getConfig("awsEndpoint"), getConfig("awsClientId"), keyStore, password);
			client.setMaxOfflineQueueSize(0);
			return client;
		} catch (IOException | GeneralSecurityException e) {
			throw new AWSIotException(e);
		}
	}
}

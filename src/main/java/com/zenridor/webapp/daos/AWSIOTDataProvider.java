/*
 * Reads and writes AWS IoT device shadows over MQTT. connect must run before getValues or
 * setValues, because both use the client it creates. getValues subscribes to get/accepted and
 * publishes an empty message to the shadow get topic. It then waits up to four seconds for the
 * shadow document and maps each requested parameter onto its reported state. setValues publishes a
 * desired-state document built from the parameters to the update topic and waits up to four
 * seconds on update/accepted. It marks the rows OK or error only by whether that acceptance
 * arrived.
 */
package com.zenridor.webapp.daos;

import com.amazonaws.services.iot.client.AWSIotException;
import com.amazonaws.services.iot.client.AWSIotMessage;
import com.amazonaws.services.iot.client.AWSIotMqttClient;
import com.amazonaws.services.iot.client.AWSIotTopic;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenridor.webapp.models.BlockParameter;
import com.zenridor.webapp.models.ResponseError;
import com.zenridor.webapp.models.ResponseRow;
import com.zenridor.webapp.utils.ResponseRowSetCreater;
import com.zenridor.webapp.utils.Util;
import com.zenridor.webapp.utils.ValueCalculator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Configuration;

@Configuration
public class AWSIOTDataProvider implements IIOTDataProvider {
	/**
	 * Each template takes the thing name through String.format; for example, device pump1 gives
	 * $aws/things/pump1/shadow/get.
	 */
	private static final String GET_TOPIC = "$aws/things/%s/shadow/get";
	private static final String GET_ACCEPTED_TOPIC = "$aws/things/%s/shadow/get/accepted";
	private static final String UPDATE_TOPIC = "$aws/things/%s/shadow/update";
	private static final String UPDATE_ACCEPTED_TOPIC = "$aws/things/%s/shadow/update/accepted";
	private static final String UPDATE_REJECTED_TOPIC = "$aws/things/%s/shadow/update/rejected";
	private static final String STATE_TAG = "state";
	private static final String REPORTED_TAG = "reported";
	private static final String DESIRED_TAG = "desired";

	private AWSIotMqttClient awsIotClient;
	/**
	 * Holds the latest get/accepted payload per device, written by GetDeviceShadowTopic callbacks
	 * and read by getValues once the latch releases; concurrent reads of the same device share
	 * this entry.
	 */
	private ConcurrentHashMap<String, String> subscriberDevices = new ConcurrentHashMap<>();

	@Override
	public void connect() {
		try {
			awsIotClient = Util.initClient();
			awsIotClient.connect();
		} catch (AWSIotException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void disconnect() {
		try {
			awsIotClient.disconnect();
		} catch (AWSIotException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new instance is made for each getValues call. Its callback stores the payload under its
	 * device and releases the latch so the waiting call can continue.
	 */
	class GetDeviceShadowTopic extends AWSIotTopic {
		private String deviceName;
		private CountDownLatch returnLatch = new CountDownLatch(1);

		public GetDeviceShadowTopic(String deviceName, String topic) {
			super(topic);
			this.deviceName = deviceName;
		}

		@Override
		public void onMessage(AWSIotMessage message) {
			subscriberDevices.put(deviceName, message.getStringPayload());
			returnLatch.countDown();
		}
	}

	@Override
	public List<ResponseRow> getValues(String deviceName, String[] parameters) {
		List<ResponseRow> result = new ArrayList<>();
		String strShadow = "";
		GetDeviceShadowTopic get_Accepted = new GetDeviceShadowTopic(deviceName, String.format(GET_ACCEPTED_TOPIC, deviceName));
		try {
			// Subscribing before publishing the request means the accepted reply cannot arrive
			// before anyone is listening.
			awsIotClient.subscribe(get_Accepted);
			awsIotClient.publish(String.format(GET_TOPIC, deviceName), "");
			// If no reply arrives within 4000 ms, or an exception occurs, strShadow stays empty
			// and every parameter gets an error row.
			if (get_Accepted.returnLatch.await(4000, TimeUnit.MILLISECONDS))
				strShadow = subscriberDevices.get(deviceName);
			awsIotClient.unsubscribe(get_Accepted);
		} catch (AWSIotException | InterruptedException e) {
			e.printStackTrace();
		}
		if (strShadow.length() == 0) {
			result.addAll(ResponseRowSetCreater.createErrorResponseRows(parameters));
		} else {
			result.addAll(parseValues(strShadow, parameters));
		}
		return result;
	}

	@Override
	public List<ResponseRow> setValues(String deviceName, String[] parameters) {
		List<ResponseRow> result = new ArrayList<>();
		CountDownLatch returnLatch = new CountDownLatch(1);
		StringBuffer resultBuffer = new StringBuffer();
		// Clearing before appending means a second accepted message replaces the buffer rather
		// than being concatenated onto it.
		AWSIotTopic update_Accepted = new AWSIotTopic(String.format(UPDATE_ACCEPTED_TOPIC, deviceName)) {

			@Override
			public void onMessage(AWSIotMessage message) {
				resultBuffer.setLength(0);
				resultBuffer.append(message.getStringPayload());
				returnLatch.countDown();
			}
		};
		try {
			awsIotClient.subscribe(update_Accepted);

			ObjectMapper mapper = new ObjectMapper();

			Map<String, Map<String, Map<String, Object>>> map = new HashMap<>();
			Map<String, Map<String, Object>> valueMap = new HashMap<>();
			// Builds the shadow update document; for example, parameters {"r1,temp,25"} give
			// {"state":{"desired":{"temp":"25"}}}, with the values sent as strings.
			valueMap.put(DESIRED_TAG, formatValues(parameters));
			map.put(STATE_TAG, valueMap);
			System.out.println(mapper.writeValueAsString(map));
			awsIotClient.publish(String.format(UPDATE_TOPIC, deviceName), mapper.writeValueAsString(map));
		} catch (AWSIotException | JsonProcessingException e) {
			e.printStackTrace();
			// Counting down here lets a failed publish skip the four-second wait, since no
			// acceptance can follow.
			returnLatch.countDown();
		}
		try {
			returnLatch.await(4000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			awsIotClient.unsubscribe(update_Accepted);
		} catch (AWSIotException e) {
			e.printStackTrace();
		}

		// Success is decided only by whether an accepted message arrived; the payload's contents
		// are not inspected.
		if (resultBuffer.length() == 0) {
			result.addAll(ResponseRowSetCreater.createErrorResponseRows(parameters));
		} else {
			result.addAll(ResponseRowSetCreater.createOKResponseRows(parameters));
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private static List<ResponseRow> parseValues(String message, String[] parameters) {
		ObjectMapper mapper = new ObjectMapper();
		List<ResponseRow> result = new ArrayList<>();
		try {
			Map<String, Map<String, Map<String, Object>>> map = mapper.readValue(message, Map.class);
			Map<String, Object> values = map.get(STATE_TAG).get(REPORTED_TAG);
			if (values == null) {
				values = new HashMap<>();
			}
			ValueCalculator calculator = new ValueCalculator(values);
			for (String para : parameters) {
				String[] paras = para.split(",");
				try {
					String value = calculator.getValue(BlockParameter.parse(paras[1]));
					ResponseRow row = new ResponseRow();
					row.setRequestID(paras[0]);
					row.setErrorCode(ResponseError.NO_ERROR);
					row.setValue(value);
					result.add(row);
				} catch (Exception ex) {
					ResponseRow row = new ResponseRow();
					row.setRequestID(paras[0]);
					row.setErrorCode(ResponseError.INVALID_PARAMETERS);
					result.add(row);
				}
			}
			return result;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException | ClassCastException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each parameter has the form "requestID,name,value", and the request ID is ignored. With
	 * duplicate names the last value wins. Fewer than three fields throws
	 * ArrayIndexOutOfBoundsException, which the catch in setValues does not handle.
	 */
	private static Map<String, Object> formatValues(String[] parameters) {
		Map<String, Object> values = new HashMap<>();
		for (String para : parameters) {
			String[] paras = para.split(",");
			values.put(paras[1], paras[2]);
		}
		return values;
	}
}

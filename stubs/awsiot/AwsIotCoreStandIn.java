/*
 * Stand-in for AWS IoT Core's MQTT broker and device shadow service, for local runs and tests.
 * Moquette serves MQTT over TLS on localhost:8883 with the self-signed key pair for "localhost"
 * in stubs/localhost.p12 (password "standin"), and plain MQTT on 127.0.0.1:1883 for whoever plays
 * a device. One classic shadow per thing is kept in memory and answers on the
 * $aws/things/{thing}/shadow/get and .../update topics: no delta, metadata or named shadows.
 */
package awsiot;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AwsIotCoreStandIn extends Server {
	private static final Pattern SHADOW_TOPIC = Pattern.compile("\\$aws/things/([^/]+)/shadow/(get|update)");

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Map<String, Map<String, Object>>> states = new HashMap<>();
	private final Map<String, Integer> versions = new HashMap<>();

	public static void main(String[] args) throws IOException {
		new AwsIotCoreStandIn().start();
	}

	public void start() throws IOException {
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", "1883");
		config.setProperty("ssl_port", "8883");
		config.setProperty("jks_path", "stubs/localhost.p12");
		config.setProperty("key_store_type", "pkcs12");
		config.setProperty("key_store_password", "standin");
		config.setProperty("key_manager_password", "standin");
		// Clients connect here without credentials, and port 1883 needs no TLS at all, unlike AWS
		// IoT Core, which authenticates every client.
		config.setProperty("allow_anonymous", "true");
		config.setProperty("allow_zero_byte_client_id", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		startServer(new MemoryConfig(config), List.of(new ShadowService()));
	}

	class ShadowService extends AbstractInterceptHandler {
		@Override
		public String getID() {
			return "shadow";
		}

		@Override
		public void onSessionLoopError(Throwable error) {
			error.printStackTrace();
		}

		@Override
		@SuppressWarnings("unchecked")
		public synchronized void onPublish(InterceptPublishMessage message) {
			Matcher topic = SHADOW_TOPIC.matcher(message.getTopicName());
			if (!topic.matches())
				return;
			String thing = topic.group(1);
			String answerTopic = message.getTopicName() + "/accepted";
			try {
				if (topic.group(2).equals("get")) {
					if (states.containsKey(thing))
						publish(answerTopic, Map.of("state", states.get(thing), "version", versions.get(thing)));
					else
						publish(message.getTopicName() + "/rejected",
								Map.of("code", 404, "message", "No shadow exists with name: '" + thing + "'"));
					return;
				}
				String payload = message.getPayload().toString(StandardCharsets.UTF_8);
				Map<String, Map<String, Object>> given = (Map<String, Map<String, Object>>) mapper.readValue(payload, Map.class).get("state");
				Map<String, Map<String, Object>> state = states.computeIfAbsent(thing, key -> new HashMap<>());
				// Values are merged with putAll, so a value sent as null is stored as null; AWS
				// IoT Core instead removes a shadow field sent as null.
				given.forEach((section, values) -> state.computeIfAbsent(section, key -> new HashMap<>()).putAll(values));
				versions.merge(thing, 1, Integer::sum);
				publish(answerTopic, Map.of("state", given, "version", versions.get(thing)));
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}

		private void publish(String topic, Map<String, Object> document) throws JsonProcessingException {
			internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE)
					.payload(Unpooled.wrappedBuffer(mapper.writeValueAsBytes(document))).build(), getID());
		}
	}
}

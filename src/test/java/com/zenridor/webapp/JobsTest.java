/*
 * Starts the local broker, a plain MQTT client acting as the device, and the web app's two
 * contexts once for the whole class, then drives requests through MockMvc. All tests share these
 * static objects, so a test that closes the root context must restart the web app before it ends.
 * Commands go to /udw/AJAX as plain text, and answers come back as rows of "<r>" elements.
 */
package com.zenridor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import awsiot.AwsIotCoreStandIn;

import com.zenridor.webapp.config.RootContextConfiguration;
import com.zenridor.webapp.config.ServletContextConfiguration;
import com.zenridor.webapp.controllers.DataViewController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Each job through the web app's own contexts, with the AWS IoT Core stand-in on this machine
 * and a device played over plain MQTT.
 */
public class JobsTest {
	private static AwsIotCoreStandIn standIn;
	private static MqttClient device;
	private static AnnotationConfigWebApplicationContext rootContext;
	/**
	 * Rebuilt by each startWebApp call, so tests read it at the time of use.
	 */
	private static MockMvc mvc;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new AwsIotCoreStandIn();
		// The broker must be running before the web app starts, because the web app is expected to
		// be connected as soon as its root context is refreshed.
		standIn.start();
		// Connects without TLS on port 1883 under the client ID "device"; MemoryPersistence keeps
		// unacknowledged QoS 1 messages in memory instead of in files.
		device = new MqttClient("tcp://127.0.0.1:1883", "device", new MemoryPersistence());
		device.connect();
		startWebApp();
	}

	// Joins the contexts as Bootstrap does: the servlet context is a child of the root context.
	private static void startWebApp() {
		MockServletContext container = new MockServletContext();
		rootContext = new AnnotationConfigWebApplicationContext();
		rootContext.register(RootContextConfiguration.class);
		rootContext.setServletContext(container);
		// Refreshed before the servlet context exists, so controllers can get services and DAOs
		// from it through the parent link.
		rootContext.refresh();
		AnnotationConfigWebApplicationContext servletContext = new AnnotationConfigWebApplicationContext();
		servletContext.register(ServletContextConfiguration.class);
		servletContext.setParent(rootContext);
		servletContext.setServletContext(container);
		servletContext.refresh();
		// MockMvc dispatches requests straight into the servlet context, and no HTTP server is
		// started.
		mvc = MockMvcBuilders.webAppContextSetup(servletContext).build();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Closing the web app first lets it disconnect while the broker is still running.
		rootContext.close();
		device.disconnect();
		standIn.stopServer();
	}

	private static boolean webAppConnected() {
		// Asks the broker rather than the web app; "webapp-test" must match the client ID the web
		// app connects with.
		return standIn.listConnectedClients().stream().anyMatch(client -> client.getClientID().equals("webapp-test"));
	}

	private static String execute(String command) throws Exception {
		// The command is the raw request body, for example "GETVARS?dev1=1,V.0.2:0-2".
		return mvc.perform(post("/udw/AJAX").contentType(MediaType.TEXT_PLAIN).content(command))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void startConnectsOnceAndClosingDisconnects() throws Exception {
		assertTrue(webAppConnected());
		rootContext.close();
		// Waits up to 50 × 100 ms = 5 s for the broker to notice the disconnect, then restarts the
		// web app so tests that run later find it connected.
		for (int i = 0; i < 50 && webAppConnected(); i++)
			Thread.sleep(100);
		assertFalse(webAppConnected());
		startWebApp();
	}

	@Test
	public void loginPageShowsOnlineOrRedirectsToTheCustomizedPage() throws Exception {
		mvc.perform(get("/")).andExpect(view().name("login")).andExpect(model().attribute("status", "online"));
		// This is a static flag on the controller, so it is reset in finally; otherwise it would
		// leak into other tests.
		DataViewController.isCustomizedLoginPage = true;
		try {
			mvc.perform(get("/")).andExpect(redirectedUrl("/udw/login.htm?status=online"));
		} finally {
			DataViewController.isCustomizedLoginPage = false;
		}
		// Served as a file from /WEB-INF/udw/ by the resource handler, and the body must match
		// exactly, including the trailing newline.
		mvc.perform(get("/udw/login.htm")).andExpect(content().string("<p>customized login page</p>\n"));
	}

	@Test
	public void loginAcceptsOnlyWebUserWithTheConfiguredPassword() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(post("/access/login").session(session).content("{\"userName\":\"Web User\",\"password\":\"test-password\"}"))
				.andExpect(content().string("logInSucceed"));
		// On success the user name is stored in the session that was passed in.
		assertEquals("Web User", session.getAttribute("userName"));
		// A wrong password, another user name and a body that is not JSON each fail.
		for (String body : new String[] { "{\"userName\":\"Web User\",\"password\":\"wrong\"}",
				"{\"userName\":\"Other\",\"password\":\"test-password\"}", "userName=Web User" })
			mvc.perform(post("/access/login").content(body)).andExpect(content().string("loginFailed"));
	}

	@Test
	public void logoutInvalidatesTheSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("userName", "Web User");
		mvc.perform(post("/access/logout").session(session)).andExpect(content().string("sucess"));
		assertTrue(session.isInvalid());
	}

	@Test
	public void getVarsAnswersFromTheReportedBlocks() throws Exception {
		// dev1 reports one block covering bytes 0 to 3 as hex, and dev2 reports one SR block; the
		// web app reads values from these reports.
		device.publish("$aws/things/dev1/shadow/update", "{\"state\":{\"reported\":{\"V.0.2:0-4\":\"0A0B0C0D\"}}}".getBytes(), 1, false);
		device.publish("$aws/things/dev2/shadow/update", "{\"state\":{\"reported\":{\"SR.0.1:1-16\":\"1234\"}}}".getBytes(), 1, false);
		String command = "GETVARS?dev1=1,V.0.2:0-2;2,V.0.2:2-2;3,V.0.2:4-1&dev2=4,SR.0.1:2-8";
		// Rows 1 and 2 split dev1's "0A0B0C0D" into "0A0B" and "0C0D"; row 3 asks for byte 4,
		// which no report holds, so it gets e='-1' and no value; row 4 takes "34" out of dev2's
		// "1234".
		assertEquals("<rs><r i='1' e='0' v='0A0B'/><r i='2' e='0' v='0C0D'/><r i='3' e='-1'/><r i='4' e='0' v='34'/></rs>", execute(command));
		device.publish("$aws/things/dev1/shadow/update", "{\"state\":{\"reported\":{\"V.0.2:0-4\":\"01020304\"}}}".getBytes(), 1, false);
		// After the new report, dev1's rows show the new bytes and dev2's row is unchanged, so
		// answers follow the latest report.
		assertEquals("<rs><r i='1' e='0' v='0102'/><r i='2' e='0' v='0304'/><r i='3' e='-1'/><r i='4' e='0' v='34'/></rs>", execute(command));
	}

	@Test
	public void setVarsPublishesTheDesiredValues() throws Exception {
		assertEquals("<rs><r i='1' e='0'/></rs>", execute("SETVARS?dev3=1,V.0.2:0-1,0A"));
		BlockingQueue<String> shadows = new LinkedBlockingQueue<>();
		// Subscribing before asking matters: the broker's reply is a plain publish that is not
		// retained, so a later subscriber would miss it.
		device.subscribe("$aws/things/dev3/shadow/get/accepted", (topic, message) -> shadows.add(new String(message.getPayload())));
		device.publish("$aws/things/dev3/shadow/get", new byte[0], 1, false);
		// poll gives null if no reply arrives within 5 s, which makes the assertion throw instead
		// of hanging; SETVARS put the value under "desired".
		assertTrue(shadows.poll(5, TimeUnit.SECONDS).contains("\"desired\":{\"V.0.2:0-1\":\"0A\"}"));
	}

	@Test
	public void otherCommands() throws Exception {
		// GETSTDG answers a bare "YES", and any unrecognized command gets "unknown command".
		assertEquals("YES", execute("GETSTDG"));
		assertEquals("unknown command", execute("HELLO"));
	}
}

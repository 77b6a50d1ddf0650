/*
 * Exposes POST /udw/AJAX, which passes the raw request body as a command string to the
 * dataProviderService bean. The service's string result is returned directly as the response body.
 */
package com.zenridor.webapp.controllers;

import com.zenridor.webapp.services.IIOTDataProviderService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IOTDataController {
	@Autowired
	@Qualifier("dataProviderService")
	private IIOTDataProviderService dataProviderService = null;

	@RequestMapping(value = "/udw/AJAX", method = RequestMethod.POST)
	@ResponseBody
	public String executeCommand(@RequestBody String command) {
		return dataProviderService.executeCommand(command);
	}
}

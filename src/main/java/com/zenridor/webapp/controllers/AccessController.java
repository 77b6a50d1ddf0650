/*
 * Handles login and logout over POST. Login parses the JSON body into a User, asks the access
 * service to verify it, and on success stores the user name in the HTTP session. Logout removes
 * that attribute and invalidates the session. Both return plain status strings as the response
 * body.
 */
package com.zenridor.webapp.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenridor.webapp.models.User;
import com.zenridor.webapp.services.AccessServiceImp;

import java.io.IOException;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class AccessController {
	@Autowired
	@Qualifier("accessService")
	private AccessServiceImp accessServiceImpl;
	
	@RequestMapping(value = "access/login", method = RequestMethod.POST)
	public String login(@RequestBody String pBody, HttpSession httpSession) {
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
	    	// Malformed JSON raises an IOException (Jackson's processing exceptions extend it),
	    	// which falls to the catch below and yields loginFailed.
	    	User user = mapper.readValue(pBody, User.class);
	    	boolean isVerified = accessServiceImpl.verify(user);
	    	if(!isVerified) {
	    		return "loginFailed";
	    	}
	    	
	    	httpSession.setAttribute("userName", user.getUserName());
	    	// 120 * 60 = 7200 seconds, so the session expires after two hours without requests.
	    	httpSession.setMaxInactiveInterval( 120 * 60);
	    	return "logInSucceed";
		} catch (IOException ex) {
		}
		return "loginFailed";
	}
	
	@RequestMapping(value = "access/logout", method = RequestMethod.POST)
	public String logout(HttpSession httpSession) {
    	httpSession.removeAttribute("userName");
    	httpSession.invalidate();
    	return "sucess";
	}
	
	
}

/*
 * Serves the landing page for GET requests and puts status "online" into the model. It redirects
 * to /udw/login.htm when Bootstrap found the customized page file, and otherwise renders the login
 * view.
 */
package com.zenridor.webapp.controllers;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DataViewController {


	
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public ModelAndView root(Map<String, Object> model){
		return show(model);
	}
	
	@RequestMapping(value = "", method = RequestMethod.GET)
	public ModelAndView show(Map<String, Object> model) {
		model.put("status","online");
		if(isCustomizedLoginPage) {
			return new ModelAndView("redirect:/udw/login.htm");
		}
		return new ModelAndView("login");
	}
	
	/**
	 * Written once by Bootstrap at startup; false selects the default login view.
	 */
	public static boolean isCustomizedLoginPage=false;
	
	
}

package com.zenridor.webapp.config;

import com.zenridor.webapp.controllers.DataViewController;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class Bootstrap implements WebApplicationInitializer {

	@Override
	public void onStartup(ServletContext container) throws ServletException {

		// Files under /resource/ are served directly by the container's default servlet, not by
		// the dispatcher mapped to / below.
		container.getServletRegistration("default")
				.addMapping("/resource/*");

		AnnotationConfigWebApplicationContext rootContext = 
				new AnnotationConfigWebApplicationContext();
		rootContext.register(RootContextConfiguration.class);
		
		// Manage the life cycle of the root application context
		container.addListener(new ContextLoaderListener(rootContext));

		AnnotationConfigWebApplicationContext servletContext = 
				new AnnotationConfigWebApplicationContext();
		servletContext.register(ServletContextConfiguration.class);
		ServletRegistration.Dynamic dispatcher = container.addServlet("springDispatcher", 
				new DispatcherServlet(servletContext));
		// Loading on startup creates the dispatcher and its context at deployment rather than on
		// the first request.
		dispatcher.setLoadOnStartup(1);
		dispatcher.addMapping("/");
		
		String filePath = container.getRealPath("/") + "WEB-INF" +File.separator+"udw"+
		            File.separator+ "forward.htm";
		
		//Check whether a file in this application is present to determine whether a customized login page should be used.
	    File file = new File(filePath);
	    
	    // The flag is read only here at startup, so adding or removing the file later has no
	    // effect until the application restarts.
	    DataViewController.isCustomizedLoginPage=file.exists();
	   
	}

}

/*
 * Sets up the servlet-level MVC context: it scans the controllers package, turns view names into
 * JSP paths and serves the files under /udw/ as static resources.
 */
package com.zenridor.webapp.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
@ComponentScan(basePackages = "com.zenridor.webapp.controllers")
public class ServletContextConfiguration implements WebMvcConfigurer {

	@Override
	public void configureViewResolvers(ViewResolverRegistry registry) {
		// A view name such as "login" becomes /WEB-INF/jsp/login.jsp, which is kept under WEB-INF
		// so clients cannot request it directly.
		registry.jsp("/WEB-INF/jsp/", ".jsp");
	}

	// The customized login page and its files, kept in WEB-INF/udw/.
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/udw/**").addResourceLocations("/WEB-INF/udw/");
	}
}

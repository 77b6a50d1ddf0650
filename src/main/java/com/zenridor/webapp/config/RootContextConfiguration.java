/*
 * Root Spring context, built from the beans found in the services and daos packages.
 */
package com.zenridor.webapp.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = { "com.zenridor.webapp.services", "com.zenridor.webapp.daos" })
public class RootContextConfiguration {
}

/*
 * Contract for checking a user's credentials, true when accepted.
 */
package com.zenridor.webapp.services;

import com.zenridor.webapp.models.User;

public interface IAccessService {
	boolean verify(User user);
}

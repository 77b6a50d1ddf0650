/*
 * Accepts a user only when a non-empty userPassword setting exists, the user name is exactly "Web
 * User" and the password equals that setting. Every other case gives false.
 */
package com.zenridor.webapp.services;

import com.zenridor.webapp.models.User;
import com.zenridor.webapp.utils.Util;

import org.springframework.stereotype.Service;

@Service("accessService")
public class AccessServiceImp implements IAccessService{

	@Override
	public boolean verify(User user) {
		String userPassword=Util.getConfig("userPassword");
		if(userPassword==null||userPassword.equals(""))
			return false;
		if(user.getUserName()==null||!user.getUserName().equals("Web User"))
			return false;
		return userPassword.equals(user.getPassword());
	}

}

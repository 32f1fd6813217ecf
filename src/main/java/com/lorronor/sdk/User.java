/*
 * A Serializable account record whose lists Utils turns into Base64 text; LoginTest expects
 * visitors to be stored with model "3".
 */
package com.lorronor.sdk;

import java.io.Serializable;

/**
 * 本地保存的账号：帐号、token、有效期和账号类型(mode)
 */
public class User implements Serializable {

	/**
	 * Fixed so that lists written earlier still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String passport;
	private String token;
	private String expire;
	private String model;

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}

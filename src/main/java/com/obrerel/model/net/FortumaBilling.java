/*
 * Holds three strings, a service ID and two secret values, exposed through getters and setters
 * whose names keep the underscores of the fields.
 */
package com.obrerel.model.net;

public class FortumaBilling {
	private String in_app_secret;
	private String service_id;
	private String secret;
	public String getIn_app_secret() {
		return in_app_secret;
	}
	public String getSecret() {
		return secret;
	}
	public String getService_id() {
		return service_id;
	}
	public void setIn_app_secret(String in_app_secret) {
		this.in_app_secret = in_app_secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	
	
}

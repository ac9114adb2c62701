/*
 * Extends HelInfoBean, so it keeps the inherited bundle-user flag and adds four strings: keyword,
 * phone, phone country code and token. All four are stored as given, with no format checks.
 */
package com.obrerel.model.net;

public class MtnPhoneInfo extends HelInfoBean {
	private String keyword;
	private String phone;
	private String phoneCountryCode;
	private String token;
	public String getKeyword() {
		return keyword;
	}
	public String getPhone() {
		return phone;
	}
	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}
	public String getToken() {
		return token;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
}

/*
 * Holds a transaction ID string and a list of PayChannels, each with a channel, currency, price,
 * name and a raw Gson JsonObject item. The list is null until setPayChannels runs.
 */
package com.obrerel.model.net;

import com.google.gson.JsonObject;

import java.util.List;

public class PayChannelBean {
	private  String transID;
	private List<PayChannels> payChannels;
	public List<PayChannels> getPayChannels() {
		return payChannels;
	}
	public void setPayChannels(List<PayChannels> payChannels) {
		this.payChannels = payChannels;
	}
	public String getTransID() {
		return transID;
	}
	public void setTransID(String transID) {
		this.transID = transID;
	}
	/**
	 * Static nested, so it can be created without a PayChannelBean instance.
	 */
	public static class PayChannels{
		private String payChannel;
		private String currency;
		/**
		 * The price is kept as a String, so it must be parsed before any arithmetic.
		 */
		private String price;
		
		private String name;		
		public String getCurrency() {
			return currency;
		}
		public String getName() {
			return name;
		}
		public String getPayChannel() {
			return payChannel;
		}
		public String getPrice() {
			return price;
		}
		
		public void setName(String name) {
			this.name = name;
		}	
		
		public void setCurrency(String currency) {
			this.currency = currency;
		}
		public void setPayChannel(String payChannel) {
			this.payChannel = payChannel;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		
		/**
		 * Kept as an unparsed JsonObject tree, so callers read its members by key.
		 */
		private JsonObject item;
		public JsonObject getItem() {
			return item;
		}
		public void setItem(JsonObject item) {
			this.item = item;
		}
		
		
		
	}	
}

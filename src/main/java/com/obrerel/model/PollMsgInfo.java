/*
 * Polling result: highest message IDs, a new-message count and two PollMsg lists, all public
 * fields.
 */
package com.obrerel.model;

import com.google.gson.JsonObject;

import java.util.List;

public class PollMsgInfo {
	public int maxUserMsgID;
	public int maxDeviceMsgID;
	public int newMsgCount;
	public List<PollMsg> msgs;
	public List<PollMsg> events;

	/**
	 * Inner, not static, so each PollMsg needs an enclosing PollMsgInfo instance.
	 */
	public class PollMsg {
		public String msgID;
		public String cmd;
		public String title;
		public String content;
		public String imgID;
		public JsonObject extJson;
		public Long addDate;
	}

}

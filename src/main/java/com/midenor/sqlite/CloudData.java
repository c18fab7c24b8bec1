/*
 * Plain mutable holder for one cache row, with a getter and a setter per column and no checks.
 * CloudDBManager fills it from a query and reads it in replaceCache.
 */
package com.midenor.sqlite;

/**
 * One cached cloud reply: the user and host it came from, the request text (cmd) it answers,
 * the command's group id (used to drop a group's replies) and when it was stored.
 */
public class CloudData {
	private String user;
	private String host;
	private String cmd;
	private String response;
	private String groupId;
	/**
	 * Kept as text; nothing here parses or compares it.
	 */
	private String stamp;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}
}

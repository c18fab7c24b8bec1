/*
 * Static defaults for the remote host, port and both HTTP timeouts.
 */
package com.cysavo.xuanpan.remote;

public class Config {

	public static String host = "203.0.113.10";
	public static int PORT = 80;
    public static final int  httpConnectionTimeout = 50000;
    public static final int  httpReadTimeout = 50000;
}

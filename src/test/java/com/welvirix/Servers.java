package com.welvirix;

import standin.A9CameraServer;
import standin.CameraServer;
import standin.CloudServer;

/**
 * The stand-in devices and servers of stubs/standin, started once on 127.0.0.1 with the settings
 * that point the app's fixed hosts at them. Call start() before the app is created (in
 * @BeforeClass), since the app reads the settings when its classes load.
 */
public final class Servers {
	public static CloudServer cloud;
	public static A9CameraServer a9;
	public static CameraServer camera;

	private Servers() {
	}

	public static synchronized void start() throws Exception {
		if (cloud == null) {
			cloud = CloudServer.start().setCloudProperties();
			a9 = A9CameraServer.start().setA9HostProperty();
			camera = CameraServer.start().setCameraProperties();
		}
	}
}

/*
 * Keeps one of each local server in static fields for the whole sandbox, so every test class in it
 * shares the same accounts, posts and published software. start() creates the servers on first use
 * and always rewrites the properties that route the app to their ports. seedFeed() fills the cloud
 * server with a fixed feed and needs start() to have run first, since it reads cloud.
 */
package com.welvirix;

import standin.A9CameraServer;
import standin.CameraServer;
import standin.CloudPosts;
import standin.CloudServer;

import org.json.JSONObject;

/**
 * The stand-in devices and servers of stubs/standin, started once on 127.0.0.1 with the settings
 * that point the app's fixed hosts at them. Call start() before the app is created (in
 * @BeforeClass), since the app reads the settings when its classes load.
 */
public final class Servers {
	/**
	 * These fields stay null until start(); the tests read them to add accounts and check server
	 * state.
	 */
	public static CloudServer cloud;
	public static A9CameraServer a9;
	public static CameraServer camera;

	private Servers() {
	}

	/**
	 * Starts the servers once in each Robolectric sandbox (a test in another graphics mode runs in
	 * a sandbox of its own, with its own servers) and points the settings at this sandbox's.
	 */
	public static synchronized void start() throws Exception {
		// Only the first call in a sandbox starts servers. Later calls reuse them, so state from
		// earlier tests stays, and the properties are written again on every call.
		if (cloud == null) {
			cloud = CloudServer.start();
			a9 = A9CameraServer.start();
			camera = CameraServer.start();
		}
		cloud.setCloudProperties();
		a9.setA9HostProperty();
		camera.setCameraProperties();
	}

	/**
	 * A few users, posts, follows, comments and portal items for the online service, made through
	 * the cloud server's own calls (once): the account "rover" (password rover1234) follows alina;
	 * alina, boris and cora have posted, newest first: City lights (cora, special column 1), Ski
	 * jump (boris), Lake view and Morning ride (alina, commented by boris and cora); alina and cora
	 * write for content group 1; the portal (group 2) has five banners: a web page, the special
	 * column, the categories Sports and Travel and alina's posts. Call after start().
	 */
	public static synchronized void seedFeed() throws Exception {
		// The rover account marks a finished seed, so a second call returns at once. If a test has
		// already made an account named rover, nothing is seeded.
		if (cloud.findUserId("rover") != -1)
			return;
		int rover = cloud.addAccount("rover", "rover@example.com", "", "rover1234");
		int alina = cloud.addAccount("alina", "alina@example.com", "", "alina123");
		int boris = cloud.addAccount("boris", "boris@example.com", "", "boris123");
		int cora = cloud.addAccount("cora", "cora@example.com", "", "cora1234");
		// Posts are published oldest first, so the last one, City lights, is the newest.
		CloudPosts posts = cloud.posts();
		posts.addSpecialColumn(1, "Best of the week");
		posts.setUserGroup(alina, 1);
		posts.setUserGroup(cora, 1);
		// The same extra data goes with both video posts.
		JSONObject video = new JSONObject().put("mediaDuration", 30).put("meidaWidth", 1280).put("meidaHeight", 720);
		// This post's id is kept so that the two comments below can refer to it.
		int ride = posts.publish(alina, new JSONObject().put("title", "Morning ride").put("content", "Down the hill at dawn")
				.put("attachedObjectType", CloudPosts.TYPE_VIDEO).put("attachedObjectReferenceId", "501").put("categoryId", 1)
				.put("extraData", video));
		posts.publish(alina, new JSONObject().put("title", "Lake view").put("content", "Calm water before the storm")
				.put("attachedObjectType", CloudPosts.TYPE_PHOTO).put("attachedObjectReferenceId", "502").put("categoryId", 2));
		posts.publish(boris, new JSONObject().put("title", "Ski jump").put("content", "Second try landed")
				.put("attachedObjectType", CloudPosts.TYPE_VIDEO).put("attachedObjectReferenceId", "503").put("categoryId", 1)
				.put("extraData", video));
		posts.publish(cora, new JSONObject().put("title", "City lights").put("content", "Night walk downtown")
				.put("attachedObjectType", CloudPosts.TYPE_PHOTO).put("attachedObjectReferenceId", "504").put("categoryId", 2)
				.put("eventSpecialColumnId", 1));
		// Besides rover, boris also follows alina.
		posts.follow(rover, alina);
		posts.follow(boris, alina);
		posts.comment(boris, ride, "Great line!");
		posts.comment(cora, ride, "Which camera mount?");
		// The banners are added in the order listed; the last one refers to alina's account id.
		posts.addPortalItem(2, "Welcome", 2, 0, null, "What is new on the service", CloudPosts.picture(1, 640, 240, "Welcome"));
		posts.addPortalItem(2, "Best of the week", 0, 1, null, "Picked by the editors", CloudPosts.picture(2, 640, 240, "Best"));
		posts.addPortalItem(2, "Sports", 3, 1, null, "All sports posts", CloudPosts.picture(3, 640, 240, "Sports"));
		posts.addPortalItem(2, "Travel", 3, 2, null, "All travel posts", CloudPosts.picture(4, 640, 240, "Travel"));
		posts.addPortalItem(2, "alina", 1, alina, null, "Posts of alina", CloudPosts.picture(5, 640, 240, "alina"));
	}
}

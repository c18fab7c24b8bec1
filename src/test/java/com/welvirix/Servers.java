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

	/**
	 * A few users, posts, follows, comments and portal items for the online service, made through
	 * the cloud server's own calls (once): the account "demo" (password demo1234) follows alice;
	 * alice, bob and carol have posted, newest first: City lights (carol, special column 1), Ski
	 * jump (bob), Lake view and Morning ride (alice, commented by bob and carol); alice and carol
	 * write for content group 1; the portal (group 2) has five banners: a web page, the special
	 * column, the categories Sports and Travel and alice's posts. Call after start().
	 */
	public static synchronized void seedFeed() throws Exception {
		if (cloud.findUserId("demo") != -1)
			return;
		int demo = cloud.addAccount("demo", "demo@example.com", "", "demo1234");
		int alice = cloud.addAccount("alice", "alice@example.com", "", "alice123");
		int bob = cloud.addAccount("bob", "bob@example.com", "", "bob12345");
		int carol = cloud.addAccount("carol", "carol@example.com", "", "carol123");
		CloudPosts posts = cloud.posts();
		posts.addCategory(1, "Sports");
		posts.addCategory(2, "Travel");
		posts.addSpecialColumn(1, "Best of the week");
		posts.setUserGroup(alice, 1);
		posts.setUserGroup(carol, 1);
		JSONObject video = new JSONObject().put("mediaDuration", 30).put("meidaWidth", 1280).put("meidaHeight", 720);
		int ride = posts.publish(alice, new JSONObject().put("title", "Morning ride").put("content", "Down the hill at dawn")
				.put("attachedObjectType", CloudPosts.TYPE_VIDEO).put("attachedObjectReferenceId", "501").put("categoryId", 1)
				.put("extraData", video));
		posts.publish(alice, new JSONObject().put("title", "Lake view").put("content", "Calm water before the storm")
				.put("attachedObjectType", CloudPosts.TYPE_PHOTO).put("attachedObjectReferenceId", "502").put("categoryId", 2));
		posts.publish(bob, new JSONObject().put("title", "Ski jump").put("content", "Second try landed")
				.put("attachedObjectType", CloudPosts.TYPE_VIDEO).put("attachedObjectReferenceId", "503").put("categoryId", 1)
				.put("extraData", video));
		posts.publish(carol, new JSONObject().put("title", "City lights").put("content", "Night walk downtown")
				.put("attachedObjectType", CloudPosts.TYPE_PHOTO).put("attachedObjectReferenceId", "504").put("categoryId", 2)
				.put("eventSpecialColumnId", 1));
		posts.follow(demo, alice);
		posts.follow(bob, alice);
		posts.comment(bob, ride, "Great line!");
		posts.comment(carol, ride, "Which camera mount?");
		posts.addPortalItem(2, "Welcome", 2, 0, null, "What is new on the service", CloudPosts.picture(1, 640, 240, "Welcome"));
		posts.addPortalItem(2, "Best of the week", 0, 1, null, "Picked by the editors", CloudPosts.picture(2, 640, 240, "Best"));
		posts.addPortalItem(2, "Sports", 3, 1, null, "All sports posts", CloudPosts.picture(3, 640, 240, "Sports"));
		posts.addPortalItem(2, "Travel", 3, 2, null, "All travel posts", CloudPosts.picture(4, 640, 240, "Travel"));
		posts.addPortalItem(2, "alice", 1, alice, null, "Posts of alice", CloudPosts.picture(5, 640, 240, "alice"));
	}
}

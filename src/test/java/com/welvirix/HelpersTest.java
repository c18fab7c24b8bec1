/*
 * Checks the app's shared helpers under Robolectric, each test standalone. JSON models fall back
 * to null or zero for null or non-numeric values. Stored string sets read back as copies, and
 * absent preference keys give an empty set or null. Sizes and durations format as short text, MD5
 * gives its 16-character form, and a stream-server failure reports a "0|0" status.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midenor.boss.model.DeviceInfo;
import com.midenor.netdisk.model.Post;
import com.midenor.util.StringUtil;
import com.welsalin.android.common.MD5;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.UdpMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The shared helpers' rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void modelsReadMissingOrNullKeysAsDefaults() throws Exception {
		// The title is an explicit null and commentCount is the non-number "x", so each tests a
		// different fallback.
		Post post = new Post(new JSONObject("{\"id\":7,\"title\":null,\"commentCount\":\"x\"}"));
		assertEquals(7, post.getId());
		assertNull(post.getTitle());
		assertEquals(0, post.getCommentCount());
		DeviceInfo info = new DeviceInfo(new JSONObject("{\"Version\":\"v1.2.3\"}"));
		// The version text "v1.2.3" reads as the number 123.
		assertEquals(123, info.getVersionInt());
		assertNull(info.getBattery());
	}

	@Test
	public void storedStringSetsAreCopies() {
		Set<String> saved = new HashSet<String>();
		saved.add("a");
		PreferenceUtil.putStringSet("set", saved);
		Set<String> read = PreferenceUtil.getStringSet("set");
		// Changing the returned set must not reach the stored one, so the next read still holds
		// only "a".
		read.add("b");
		assertEquals(1, PreferenceUtil.getStringSet("set").size());
		assertTrue(PreferenceUtil.getStringSet("absent").isEmpty());
		assertNull(PreferenceUtil.getString("absent"));
	}

	@Test
	public void sizesAndDurationsAreShortText() {
		assertEquals("512B", StringUtil.getShortSizeString(512));
		// 1536 bytes is 1536 / 1024 = 1.5 K.
		assertEquals("1.5K", StringUtil.getShortSizeString(1536));
		assertEquals("01:05", StringUtil.getDuration(65000));
		// 3725000 ms is 1 h 2 min 5 s. An hours field appears only when there are hours, unlike
		// 65000 ms above.
		assertEquals("1:02:05", StringUtil.getDuration(3725000));
		assertTrue(StringUtil.isNon("  "));
	}

	@Test
	public void passwordsAreSentAsTheMiddleOfTheirMd5() {
		assertEquals("3cd24fb0d6963f7d", MD5.Encode16("abc"));
	}

	@Test
	public void aStreamServerFailureIsNoProgress() throws Exception {
		UdpMsg failed = new UdpMsg(new JSONObject().put("msg", UdpMsg.UDPMSG_CONNECT_STREAM_SERVER_FAIL));
		// getStatus needs a Context, here the Robolectric application.
		assertEquals("0|0", failed.getStatus(RuntimeEnvironment.getApplication()));
	}
}

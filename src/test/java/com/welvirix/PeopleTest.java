/*
 * Robolectric tests that drive the app's social screens against the servers brought up once by
 * Servers.start. Servers.cloud both sets up state (accounts, follows, posts, notices, exchanges,
 * PK ends) and is read back to check what the screens did through the server. Some state lives
 * across tests and must be reset by hand: the process-wide CloudController sign-in (@Before), the
 * NewMessageCntReceiver poller and its listeners (@After), and the static
 * SelectFriendBaseAdapter.mSelectFriend. A test creates accounts under names used nowhere else,
 * signs in, builds an activity with setup(), and polls through waitFor until asynchronous replies
 * land. Reflection helpers reach into activity fields to get at the ListBar lists and loaded
 * profile objects.
 */
package com.welvirix;

import static com.welvirix.Robo.message;
import static com.welvirix.Robo.rowOf;
import static com.welvirix.Robo.shown;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.NetdiskMsg;
import com.perfectmemory.camera.R;
import com.welvirix.activity.IntegralRuleActivity;
import com.welvirix.activity.MemberCenterActivity;
import com.welvirix.activity.MessageActivity;
import com.welvirix.activity.PKActivity;
import com.welvirix.activity.SystemNotificationActivity;
import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.model.StytemNotificationMsg;
import com.midenor.netdisk.model.ExchangeInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.midenor.netdisk.model.Post;
import com.welvirix.activity.MembershipActivity;
import android.app.Dialog;

import com.midenor.netdisk.model.UserInformation;
import com.welvirix.activity.MyFollowsActivity;
import com.welvirix.activity.MyPostsActivity;
import com.welvirix.activity.UserInfoSettingActivity;
import com.welvirix.activity.UserFollowsActivity;
import com.welvirix.activity.UserPostsActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.SelectUsersActivity;
import com.welvirix.activity.SelectVisibleActivity;
import com.welvirix.adapter.SelectFriendBaseAdapter;
import com.welvirix.activity.RankActivity;
import com.welvirix.bar.ExchangeRecordsBar;
import com.welvirix.bar.IntegralRuleBar;
import com.welvirix.bar.ListBar;
import com.welvirix.bar.MyMembershipBar;
import com.welvirix.bar.RankListBar;
import com.welvirix.model.UserSettingItem;
import com.welvirix.bar.MsgListBar;
import com.welvirix.bar.SystemNotificationMsgListBar;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.welvirix.service.BackgroundService;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The people side against the online-service stand-in: profiles, follows, sharing to friends,
 * messages, rank, PK, points and membership through their screens; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * Runs once for the class, so the server store keeps every account and post made by earlier
	 * tests; that is why account names differ from test to test.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	/** CloudController is one per process: forget the sign-in of an earlier test. */
	@Before
	public void signedOut() {
		// Clears the session locally by loading a fresh, empty UserInfo over the stored one,
		// without asking the server to sign out.
		cloud().getLoginInfo().loadUserInfo(new UserInfo());
	}

	/**
	 * Reads through the app singleton on each call, so it always reaches the controller of the
	 * current app instance.
	 */
	private static CloudController cloud() {
		return WelvirixApp.getInstance().getCloudController();
	}

	/** A new account (name unique per test run); returns its id. */
	private static int account(String name) {
		// The password here must equal the one signIn uses: all accounts share it, so only the
		// name picks the account, and changing one side breaks every sign-in.
		return Servers.cloud.addAccount(name, name + "@example.com", "", "secret1");
	}

	/** Signs in with a password and keeps the session as LoginActivity does. */
	private static void signIn(final String name) {
		Robo.signIn(name, "secret1");
	}

	private static String text(int res) {
		// Resolves against the app's own resources, so assertions compare with exactly the text
		// the app puts on screen.
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** Waits for the app's dialog showing text. */
	private static void waitForDialog(String text) {
		// Only the latest dialog is polled, and its message must equal the text exactly, not
		// merely contain it.
		waitFor(text, () -> text.equals(message(ShadowDialog.getLatestDialog())));
	}

	/** The ListBar the activity holds in a field of that type. */
	@SuppressWarnings("unchecked")
	private static <T> ListBar<T> bar(Activity activity, Class<?> type) {
		// Scans only the fields declared by the activity's own class, not inherited ones, and
		// returns the first whose declared type is the given type or a subtype; the activity
		// should hold just one such field, since declared-field order is not fixed.
		for (Field f : activity.getClass().getDeclaredFields())
			if (type.isAssignableFrom(f.getType()))
				try {
					// Needed to read fields that are not public.
					f.setAccessible(true);
					return (ListBar<T>) f.get(activity);
				} catch (IllegalAccessException e) {
					// Turned into an AssertionError so a reflection failure reports as a failed
					// test rather than an error.
					throw new AssertionError(e);
				}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The view of the list item in this list, scrolled into view. */
	private static View rowIn(AbsListView list, Object item) {
		// Compares by identity, so item must be the very object the adapter holds (as waitForItem
		// returns it), not an equal copy.
		for (int pos = 0; pos < list.getCount(); pos++)
			if (list.getItemAtPosition(pos) == item) {
				list.setSelection(pos);
				// One frame of main-looper time lets the list lay out after setSelection, so the
				// child view for the selected position exists.
				shadowOf(Looper.getMainLooper()).idleFor(Robo.FRAME);
				// getChildAt counts only visible children, so the position is made relative: item
				// at position 12 with first visible position 10 gives child 2.
				return list.getChildAt(pos - list.getFirstVisiblePosition());
			}
		throw new AssertionError("item not in the list");
	}

	/**
	 * Depth-first search in child order, returning the root itself when it is already a list; null
	 * when no list sits below it.
	 */
	private static AbsListView firstList(View root) {
		if (root instanceof AbsListView)
			return (AbsListView) root;
		// The instanceof test in the loop condition makes leaf views skip the loop and fall
		// through to null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			AbsListView found = firstList(((ViewGroup) root).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The activity's field of this name. */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, so a field declared in a
			// superclass is not found and fails the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// The cast is unchecked: asking for the wrong type fails only at the caller's
			// assignment, as a ClassCastException.
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the bar holds an item that passes test; gives it. */
	private static <T> T waitForItem(ListBar<T> bar, java.util.function.Predicate<T> test) {
		// A one-element array, since the lambda cannot assign a local variable.
		Object[] found = new Object[1];
		waitFor(() -> {
			// Rescans the whole data list on every poll, so items loaded after the call started
			// are still seen.
			for (T item : bar.getAllData())
				if (test.test(item)) {
					found[0] = item;
					return true;
				}
			return false;
		});
		@SuppressWarnings("unchecked")
		T item = (T) found[0];
		return item;
	}

	/** The message rows of the current MessageActivity list. */
	private static MessageActivity messages() {
		// Builds a new activity through create, start and resume on each call, so it loads the
		// messages of whoever is signed in at that moment.
		return Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	private static NetdiskMsg messageOfType(MessageActivity screen, int type) {
		// Returns the first message of that type in list order once one has arrived.
		return waitForItem(bar(screen, MsgListBar.class), (NetdiskMsg m) -> m.getType() == type);
	}

	/** As userName, invites the target to a PK through the controller: the target gets a message. */
	private static long invite(String userName, int target) {
		// Leaves userName signed in on return; callers that act as the target must sign in again.
		signIn(userName);
		long[] id = { -1 };
		// The callback writes the event id into the one-element array; -1 marks that no reply has
		// come yet.
		WelvirixApp.getInstance().getNetdiskController().invitePK(target, (code, pkEventId) -> id[0] = pkEventId);
		waitFor(() -> id[0] != -1);
		// A successful invitation gives a positive event id; a refused one gives 0, as
		// pkRejectionEndsItAndAFinishedPkRewardsTheWinner shows.
		assertTrue(id[0] > 0);
		return id[0];
	}

	/**
	 * The process-wide poller keeps running between tests unless stopped, and keeps its listeners
	 * (the service's among them), which belong to this test's app.
	 */
	@After
	public void stopPolling() {
		// Stopped first so no poll fires between this step and clearing the listener map.
		NewMessageCntReceiver.getInstance().stopDetectNewMessage();
		((java.util.Map<?, ?>) field(NewMessageCntReceiver.getInstance(), "mOnMsgCntChangeListener")).clear();
	}

	@Test
	public void newMessageRaisesTheNotificationAndIsReadOnTheMessagesScreen() {
		// b is the invitation target; invite leaves msg-sender signed in, hence the sign-in as the
		// receiver afterwards.
		int b = account("msg-receiver");
		account("msg-sender");
		invite("msg-sender", b);
		signIn("msg-receiver");
		// The app started the poller when it began; it runs while another app is in front.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service start is recorded by the shadow application; this takes the next recorded
		// start and checks it is the message poller.
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
		String own = RuntimeEnvironment.getApplication().getPackageName();
		// Reports the app's own process with importance CACHED, which is how the test places the
		// app behind another one.
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(own, 1, new String[] { own });
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(List.of(behind));
		// Builds the service from the very intent the app recorded and delivers one start command,
		// with flags 0 and start id 1.
		Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 1.
		waitFor("notification", () -> shadowOf(notifications).getNotification(1) != null);
		// The notification's content intent must lead to MessageActivity, and that same intent
		// then opens the screen below.
		Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

		// The screen lists the unread message; "clean" marks all read, and history still has it.
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		NetdiskMsg invitation = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_SOCIAL_PK_INVITATION);
		assertEquals("msg-sender", invitation.getContent().getInitiatorUsername());
		screen.findViewById(R.id.tv_clean_msg).performClick();
		waitForDialog(text(R.string.success));
		ListBar<NetdiskMsg> list = bar(screen, MsgListBar.class);
		// After cleaning, the list keeps only one row, of type -1: the system-notices entry that
		// systemNotificationsOpenFromTheMessages opens.
		waitFor(() -> list.getAllData().size() == 1 && list.getAllData().get(0).getType() == -1);
		screen.findViewById(R.id.rl_title_right).performClick();
		// The same message, found by id after the title button, now has state 1.
		NetdiskMsg read = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_SOCIAL_PK_INVITATION);
		assertEquals(invitation.getId(), read.getId());
		assertEquals(1, read.getState());
	}

	@Test
	public void systemNotificationsOpenFromTheMessages() {
		account("notice-reader");
		// Added before sign-in, so it is already on the server when the message screen first
		// loads.
		Servers.cloud.people().addNotification("Service window on Sunday");
		signIn("notice-reader");
		MessageActivity screen = messages();
		// Type -1 picks the row that leads to the system notification list.
		NetdiskMsg notices = messageOfType(screen, -1);
		rowOf(screen, notices).performClick();
		SystemNotificationActivity list = Robo.next(screen, SystemNotificationActivity.class);
		ListBar<StytemNotificationMsg> bar = bar(list, SystemNotificationMsgListBar.class);
		// Passes once the notice's text appears among the items loaded on that screen.
		waitForItem(bar, n -> n.getContent().equals("Service window on Sunday"));
	}

	/** A post of a new writer (published in the store), for others to comment on. */
	private static int postOf(String writer) throws Exception {
		// Creates the writer's account in the same call; publish gives the new post's id.
		return Servers.cloud.posts().publish(account(writer), new JSONObject().put("title", "Ride of " + writer)
				.put("attachedObjectType", 2));
	}

	/** As the signed-in user, comments on the post through the controller (times times). */
	private static void comment(int postId, int times) {
		// Each comment waits for its own callback before the next starts, so counts earned are
		// exact; 0 marks no reply yet and 1 is the success code asserted.
		for (int i = 0; i < times; i++) {
			int[] code = { 0 };
			WelvirixApp.getInstance().getNetdiskController().createPostComment(postId, "", "Nice " + i, 0,
					(ret, commentId) -> code[0] = ret);
			waitFor(() -> code[0] != 0);
			assertEquals(1, code[0]);
		}
	}

	/** The row of the list with this text and info. */
	private static boolean hasRow(ListBar<UserSettingItem> bar, int text, String info) {
		// Both the string resource id and the info text must match on the same row.
		for (UserSettingItem item : bar.getAllData())
			if (item.itemText == text && info.equals(item.info))
				return true;
		return false;
	}

	@Test
	public void pointsRulesExchangesAndMembershipShowTheUsersPoints() throws Exception {
		int post = postOf("points-writer");
		int id = account("points-user");
		signIn("points-user");
		comment(post, 1);
		// Takes 10 points off the user's sum on the server before any screen loads.
		assertTrue(Servers.cloud.people().exchange(id, "Lens cap", "/banner/lens.png", 10));
		// 20 for the first sign-in, 2 for a comment, less 10 exchanged.
		IntegralRuleActivity rules = Robolectric.buildActivity(IntegralRuleActivity.class).setup().get();
		TextView sum = field(rules, "tv_rank");
		// The sum field shows 20 + 2 - 10 = 12.
		waitFor(() -> "12".equals(sum.getText().toString()));
		ListBar<UserSettingItem> ledger = bar(rules, IntegralRuleBar.class);
		waitFor(() -> hasRow(ledger, R.string.integral_rule_create_post_comment, "+2")
				&& hasRow(ledger, R.string.integral_rule_login_first_time, "+20"));
		// A pull on the ledger, which reloads nothing on a pull, springs back.
		long t = SystemClock.uptimeMillis();
		// A drag straight down at x 10: press at y 10, moves to 60 and 600, release at 600, all
		// stamped with the same time.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
				{MotionEvent.ACTION_UP, 600}})
			ledger.getLv_list().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		// The pull must not leave the list refreshing.
		assertFalse(ledger.getLv_list().isRefreshing());

		MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
		ListBar<ExchangeInfo> exchanges = bar(center, ExchangeRecordsBar.class);
		// The exchange made on the server shows up in the member center's records by its product
		// title.
		waitForItem(exchanges, e -> e.getProduct_info().getTitle().equals("Lens cap"));

		// The month's points count what was earned.
		MembershipActivity membership = Robolectric.buildActivity(MembershipActivity.class).setup().get();
		ListBar<UserSettingItem> month = bar(membership, MyMembershipBar.class);
		// 20 for the first sign-in plus 2 for the comment gives 22; the 10 exchanged is not taken
		// off, and two spaces separate the label from the number.
		String monthPoints = text(R.string.membership_current_month_points) + "  22";
		waitFor(() -> monthPoints.equals(month.getAllData().get(0).right_item_text));
	}

	@Test
	public void inviteFriendsSharesTheUsersInvitationLink() throws Exception {
		int id = account("inviter");
		signIn("inviter");
		// Gives the Moments platform a stored user id and token before the share is made.
		Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
		moments.getDb().putUserId("moments-7");
		moments.getDb().putToken("moments-token");
		IntegralRuleActivity rules = Robolectric.buildActivity(IntegralRuleActivity.class).setup().get();
		// The title button opens the share dialog, whose Moments entry is clicked next.
		rules.findViewById(R.id.rl_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_moment).performClick();
		String[] link = new String[1];
		// The assignment inside the condition keeps the last seen url; for account id 42 the url
		// must end in "=42".
		waitFor("the link shared", () -> Platform.lastShare(WechatMoments.NAME) != null
				&& (link[0] = (String) Platform.lastShare(WechatMoments.NAME).get("url")).endsWith("=" + id));
		// The link is a sign-up page of the service that names the inviter.
		assertTrue(Robo.fetch(link[0]).contains("inviter invites you"));
		// Removes the stored platform account so later tests do not start with it.
		moments.removeAccount();
	}

	@Test
	public void rankListsTheMonthsTopUsersAndFollowsFromIt() throws Exception {
		int post = postOf("rank-writer");
		int leader = account("rank-leader");
		int viewer = account("rank-viewer");
		signIn("rank-leader");
		// Twenty comments at 2 points each give the leader 20 + 40 = 60 this month, ahead of the
		// viewer's 20.
		comment(post, 20);
		signIn("rank-viewer");
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		ListBar<Friend> top = bar(rank, RankListBar.class);
		Friend first = waitForItem(top, f -> f.getId() == leader);
		List<Friend> list = top.getAllData();
		// Checks that adjacent pairs are in order, so the list is sorted by monthly rating from
		// high to low.
		for (int i = 1; i < list.size(); i++)
			assertTrue(list.get(i - 1).getMonthlyRating() >= list.get(i).getMonthlyRating());
		// Positions count from 1: the leader at index 0 shows position 1.
		assertEquals(list.indexOf(first) + 1, first.getPosition());
		TextView points = field(rank, "tv_points");
		// The viewer's own points, 20 from the first sign-in.
		waitFor(() -> points.getText().toString().endsWith(":  20"));
		rowOf(rank, first).findViewById(R.id.tv_add_button).performClick();
		// The follow is checked on the server, not on the row's button.
		waitFor(() -> Servers.cloud.posts().follows(viewer, leader));
	}

	private static void confirm() {
		// The positive button of the newest alert dialog, used to confirm the unfollow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myFollowsUnfollowAndSpecialFollowsBringNewPostMessages() throws Exception {
		int me = account("follows-me"), left = account("follows-left"), kept = account("follows-kept");
		// Both follows are made on the server before sign-in, so the follows list shows them on
		// first load.
		Servers.cloud.posts().follow(me, left);
		Servers.cloud.posts().follow(me, kept);
		signIn("follows-me");
		MyFollowsActivity follows = Robolectric.buildActivity(MyFollowsActivity.class).setup().get();
		ListBar<Friend> following = field(follows, "mFriendListBar");
		Friend gone = waitForItem(following, f -> f.getId() == left);
		waitForItem(following, f -> f.getId() == kept);
		rowOf(follows, gone).findViewById(R.id.tv_remove_button).performClick();
		// The removal runs only after this confirmation.
		confirm();
		waitFor(() -> !Servers.cloud.posts().follows(me, left));

		// The special page marks a followed user special: his new posts then bring a message.
		ViewPager pages = follows.findViewById(R.id.vp_settings);
		// Page 1 of the pager holds the special follows list.
		pages.setCurrentItem(1);
		ListBar<Friend> special = field(follows, "mSpecialFriendBar");
		Friend friend = waitForItem(special, f -> f.getId() == kept);
		// 0 here means the followed user is not special yet.
		assertEquals(0, friend.getIsSpecial());
		// Not special yet: his post brings no message.
		Servers.cloud.posts().publish(kept, new JSONObject().put("title", "Plain ride"));
		// The row is looked up inside the special bar's own content view, since the activity holds
		// one friend list per page.
		rowIn(firstList(special.getContentView()), friend).findViewById(R.id.tv_add_button).performClick();
		// The special mark is checked on the server.
		waitFor(() -> Servers.cloud.people().specialFollow(me, kept));
		int post = Servers.cloud.posts().publish(kept, new JSONObject().put("title", "Special ride"));
		MessageActivity screen = messages();
		NetdiskMsg news = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_SOCIAL_NEW_POST_OF_SPECIAL_FRIEND);
		// The message names the special post's id and its writer.
		assertEquals(post, (long) news.getContent().getPostId());
		assertEquals("follows-kept", news.getContent().getPostWriterName());
		ListBar<NetdiskMsg> shown = bar(screen, MsgListBar.class);
		long newPosts = shown.getAllData().stream()
				.filter(m -> m.getType() == NetdiskMsg.MEESAGE_TYPE_SOCIAL_NEW_POST_OF_SPECIAL_FRIEND).count();
		// Exactly one such message: the post published before the mark brought none.
		assertEquals(1, newPosts);
	}

	@Test
	public void shareToChosenFriendsMessagesEachOneTheSharedPost() throws Exception {
		int sharer = account("share-sharer"), friend = account("share-friend");
		Servers.cloud.posts().follow(sharer, friend);
		int post = Servers.cloud.posts().publish(sharer, new JSONObject().put("title", "Shared ride"));
		// The selection is static and outlives a test, so it is cleared before choosing.
		SelectFriendBaseAdapter.mSelectFriend = null;
		signIn("share-sharer");
		SelectVisibleActivity visible = Robolectric.buildActivity(SelectVisibleActivity.class).setup().get();
		AbsListView choices = Robo.listView(visible);
		// The item at position 3 is the choice that leads to SelectUsersActivity, which the next
		// line expects.
		choices.performItemClick(null, 3, 3);
		SelectUsersActivity select = Robo.next(visible, SelectUsersActivity.class);
		ListBar<Friend> friends = field(select, "mFriendListBar");
		Friend chosen = waitForItem(friends, f -> f.getId() == friend);
		rowOf(select, chosen).performClick();
		// Clicking a friend's row adds that friend to the static selection.
		assertEquals(friend, SelectFriendBaseAdapter.mSelectFriend.get(0).getId());
		// Publishing with these friends shares the post with them, as the channel screens do.
		int[] ids = new int[SelectFriendBaseAdapter.mSelectFriend.size()];
		// Copies the chosen ids in selection order for sharePost.
		for (int i = 0; i < ids.length; i++)
			ids[i] = SelectFriendBaseAdapter.mSelectFriend.get(i).getId();
		int[] code = { 0 };
		// 1 is the success code awaited below.
		WelvirixApp.getInstance().getNetdiskController().sharePost(post, ids, err -> code[0] = err);
		waitFor(() -> code[0] == 1);

		// The friend's message opens the post.
		signIn("share-friend");
		MessageActivity screen = messages();
		NetdiskMsg shared = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_PRIVATE_SHARE);
		assertEquals("share-sharer", shared.getContent().getPostWriterName());
		rowOf(screen, shared).performClick();
		Intent[] open = new Intent[1];
		// The row click opens the post asynchronously, so the test polls until the shadow records
		// a started activity.
		waitFor(() -> (open[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(PlaybackPostActivity.class.getName(), open[0].getComponent().getClassName());
		// The post travels as a serializable extra named "postobject".
		assertEquals(post, ((Post) open[0].getSerializableExtra("postobject")).getId());
	}

	/** Types text into the shown input dialog and presses its done text. */
	private static void input(String text) {
		// Expects the input dialog to be the latest shown, with its field dt_input and its done
		// button rl_title_right.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dt_input)).setText(text);
		dialog.findViewById(R.id.rl_title_right).performClick();
	}

	@Test
	public void myProfileEditsTheMoodAndTheUsername() {
		int me = account("profile-me"), fan = account("profile-fan");
		// The fan follows me on the server, so the followers count shown should be 1.
		Servers.cloud.posts().follow(fan, me);
		signIn("profile-me");
		MyPostsActivity mine = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
		// The counts are read only after the profile reply has filled mUserDetailInfo.
		waitFor(() -> field(mine, "mUserDetailInfo") != null);
		TextView followers = (TextView) shown(mine, R.id.tv_right_num);
		waitFor(() -> followers.getText().toString().equals("1"));
		// The followers list, where the fan is followed back.
		followers.performClick();
		UserFollowsActivity fans = Robo.next(mine, UserFollowsActivity.class);
		ListBar<Friend> fanList = field(fans, "mFriendListBar");
		Friend first = waitForItem(fanList, f -> f.getId() == fan);
		rowOf(fans, first).findViewById(R.id.tv_add_button).performClick();
		// Following back is checked on the server.
		waitFor(() -> Servers.cloud.posts().follows(me, fan));
		shown(mine, R.id.tv_signature).performClick();
		input("Riding daily");
		// profile is polled, since its first reply may be an older cached one.
		waitFor(() -> "Riding daily".equals(profile().mood));

		shown(mine, R.id.iv_more).performClick();
		UserInfoSettingActivity settings = Robo.next(mine, UserInfoSettingActivity.class);
		ListBar<UserSettingItem> items = field(settings, "mUserSettingItemBar");
		UserSettingItem name = waitForItem(items, i -> i.itemText == R.string.user_name && "profile-me".equals(i.info));
		rowOf(settings, name).performClick();
		input("profile-renamed");
		// The new name must map to the same account id on the server.
		waitFor(() -> Servers.cloud.findUserId("profile-renamed") == me);
		// The local session's username must change as well.
		waitFor(() -> "profile-renamed".equals(cloud().getLoginInfo().getUsername()));
	}

	@Test
	public void myProfileBackgroundPictureIsUploadedAndSaved() throws Exception {
		account("picture-me");
		signIn("picture-me");
		MyPostsActivity mine = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
		waitFor(() -> field(mine, "mUserDetailInfo") != null);
		View header = shown(mine, R.id.iv_user_background);
		// Climbs to the ancestor that sits directly in the list, the list header, which is what
		// takes the click.
		while (!(header.getParent() instanceof AbsListView))
			header = (View) header.getParent();
		header.performClick();
		// The agreement text, then the camera as the picture's source.
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The order matters: the agreement dialog comes first, then the source choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Robo.FRAME);
		// The app asks for a picture from a camera activity for a result; EXTRA_OUTPUT names the
		// file it will read.
		Intent camera = shadowOf(mine).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 640 by 480 JPEG to that file before the result is returned.
		java.nio.file.Files.write(new File(out.getPath()).toPath(), jpeg(640, 480));
		// The result carries no data intent, so the app must take the picture from the output
		// file.
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
		waitForDialog(text(R.string.save_success));
		// The upload has landed once the profile carries an avatarPic2Hash.
		waitFor(() -> profile().getAvatarPic2Hash() != null);
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// A new BufferedImage is all zeros, a black image; TYPE_INT_RGB has no alpha, which the
		// JPEG writer of ImageIO accepts.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * The signed-in user's profile as queryUserInfo gives it first, which may be the cached reply of
	 * an earlier query: wait on it in a loop.
	 */
	private static UserInformation profile() {
		// The callback fills the one-element array; the first reply is returned, cached or not.
		UserInformation[] info = new UserInformation[1];
		WelvirixApp.getInstance().getNetdiskController().queryUserInfo((code, user) -> info[0] = user);
		waitFor(() -> info[0] != null);
		return info[0];
	}

	@Test
	public void anotherUsersProfileOpensFromAFollowMessageAndFollowsBack() {
		int viewer = account("other-viewer"), fan = account("other-fan");
		// The fan follows the viewer on the server, which brings the viewer a be-added-as-friend
		// message.
		Servers.cloud.posts().follow(fan, viewer);
		signIn("other-viewer");
		MessageActivity screen = messages();
		NetdiskMsg followed = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_SOCIAL_BE_ADDED_AS_FRIEND);
		rowOf(screen, followed).performClick();
		UserPostsActivity profile = Robo.next(screen, UserPostsActivity.class);
		waitFor(() -> field(profile, "mUserDetailInfo") != null);
		assertEquals("other-fan", ((UserInformation) field(profile, "mUserDetailInfo")).user_name);
		// The profile's friend must be the fan and not yet followed back before the add button is
		// pressed.
		waitFor(() -> ((Friend) field(profile, "mCurFriend")).getId() == fan && !((Friend) field(profile, "mCurFriend")).isMyFriend());
		shown(profile, R.id.tv_add_button).performClick();
		waitFor(() -> Servers.cloud.posts().follows(viewer, fan));
		shown(profile, R.id.tv_remove_button).performClick();
		// The remove button undoes the follow on the server.
		waitFor(() -> !Servers.cloud.posts().follows(viewer, fan));
	}

	@Test
	public void pkInvitationIsAcceptedFromTheMessages() {
		int a = account("pk-inviter"), b = account("pk-target");
		signIn("pk-inviter");
		PKActivity pk = Robolectric.buildActivity(PKActivity.class).setup().get();
		// The PK screen with no event lists users to challenge.
		ListBar<Friend> users = bar(pk, com.welvirix.bar.PkListBar.class);
		Friend target = waitForItem(users, f -> f.getId() == b);
		rowOf(pk, target).findViewById(R.id.iv_pk).performClick();
		// The success text is formatted with the target's name.
		waitForDialog(String.format(text(R.string.start_pk_success), "pk-target"));

		signIn("pk-target");
		MessageActivity screen = messages();
		NetdiskMsg invitation = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_SOCIAL_PK_INVITATION);
		assertEquals(a, (long) invitation.getContent().getInitiatorUserId());
		rowOf(screen, invitation).performClick();
		// The positive button accepts the invitation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog(text(R.string.success));
		// The check is made with the event id turned into a decimal string.
		assertTrue(MessageActivity.isExist("" + invitation.getContent().getPkEventId()));

		// The PK screen of the event shows both sides.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PKActivity.class)
				.putExtra("EXTRA_PKENVENT_ID", invitation.getContent().getPkEventId());
		// Opened with an event id as its extra, the PK screen loads that event.
		PKActivity event = Robolectric.buildActivity(PKActivity.class, open).setup().get();
		// Looked up through the window's decor view.
		TextView name2 = (TextView) event.getWindow().getDecorView().findViewById(R.id.tv_name_2);
		waitFor(() -> "pk-target".equals(name2.getText().toString()));
		// Without an event, the PK screen finds the running PK the user was invited to.
		PKActivity running = Robolectric.buildActivity(PKActivity.class).setup().get();
		TextView name1 = (TextView) running.getWindow().getDecorView().findViewById(R.id.tv_name_1);
		// The running PK is found from the target's side, so the inviter appears as side 1.
		waitFor(() -> "pk-inviter".equals(name1.getText().toString()));

		// The inviter's messages say that the target accepted.
		signIn("pk-inviter");
		// Signed in again as the inviter, the new message screen shows the acceptance.
		NetdiskMsg accepted = messageOfType(messages(), NetdiskMsg.MEESAGE_TYPE_SOCIAL_ACCEPT_PK_INVITATION);
		assertEquals("pk-target", accepted.getContent().getTargetUsername());
	}

	/** Clicks the message row and gives the screen it starts (null when it starts none). */
	private static Intent open(MessageActivity screen, NetdiskMsg msg) {
		// Returns the next activity the screen recorded after the click settles, or null when the
		// click started none.
		rowOf(screen, msg).performClick();
		Robo.settle();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void pkRejectionEndsItAndAFinishedPkRewardsTheWinner() throws Exception {
		int a = account("pkrule-a"), b = account("pkrule-b");
		// Opens the first PK, which is still pending when the second invitation is tried.
		invite("pkrule-a", b);
		// A second invitation while one is open is refused.
		signIn("pkrule-a");
		long[] again = { -1 };
		int[] code = { 0 };
		WelvirixApp.getInstance().getNetdiskController().invitePK(b, (c, id) -> {
			code[0] = c;
			again[0] = id;
		});
		waitFor(() -> code[0] != 0);
		// The refusal comes back as event id 0 with a nonzero code.
		assertEquals(0, again[0]);

		signIn("pkrule-b");
		MessageActivity screen = messages();
		NetdiskMsg invitation = messageOfType(screen, NetdiskMsg.MEESAGE_TYPE_SOCIAL_PK_INVITATION);
		rowOf(screen, invitation).performClick();
		// The negative button rejects the invitation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForDialog(text(R.string.success));
		signIn("pkrule-a");
		// Passes once the inviter has a rejection message.
		messageOfType(messages(), NetdiskMsg.MEESAGE_TYPE_TARGET_REJECT_PK_INVITATION);

		// A new PK, accepted: its message opens the PK; when it ends, the one who earned more wins.
		long pk = invite("pkrule-a", b);
		signIn("pkrule-b");
		int[] accepted = { 0 };
		WelvirixApp.getInstance().getNetdiskController().acceptPK(pk, c -> accepted[0] = c);
		waitFor(() -> accepted[0] == 1);
		// Only b comments during the PK, earning 2 points to a's none, so b must win.
		comment(postOf("pkrule-writer"), 1);
		signIn("pkrule-a");
		MessageActivity inviter = messages();
		Intent pkScreen = open(inviter, messageOfType(inviter, NetdiskMsg.MEESAGE_TYPE_SOCIAL_ACCEPT_PK_INVITATION));
		assertEquals(PKActivity.class.getName(), pkScreen.getComponent().getClassName());
		assertEquals(pk, pkScreen.getLongExtra("EXTRA_PKENVENT_ID", 0));
		// The PK is ended on the server directly.
		Servers.cloud.people().endPk(pk);
		// Read after the PK ends yet before b loads messages; the assertion below finds 50 more,
		// so the reward lands between these two steps.
		int before = Servers.cloud.people().pointSum(b);
		signIn("pkrule-b");
		MessageActivity winner = messages();
		NetdiskMsg finished = messageOfType(winner, NetdiskMsg.MEESAGE_TYPE_PK_FINISHED);
		assertEquals(b, (long) finished.getContent().getWinnerUserId());
		assertEquals(before + 50, Servers.cloud.people().pointSum(b));
		// The winner's finished message opens the points screen.
		assertEquals(IntegralRuleActivity.class.getName(), open(winner, finished).getComponent().getClassName());
		signIn("pkrule-a");
		MessageActivity loser = messages();
		// The loser's finished message starts no screen.
		assertEquals(null, open(loser, messageOfType(loser, NetdiskMsg.MEESAGE_TYPE_PK_FINISHED)));
		// Reads the loser id from the winner's copy of the message.
		assertEquals(a, (long) finished.getContent().getLoserUserId());
	}

	@Test
	public void messagesComeInPagesOfThirty() {
		int me = account("paged-me");
		// 35 fans follow me in turn, each bringing one follow message, from paged-fan0 to
		// paged-fan34.
		for (int i = 0; i < 35; i++)
			Servers.cloud.posts().follow(account("paged-fan" + i), me);
		signIn("paged-me");
		MessageActivity screen = messages();
		ListBar<NetdiskMsg> list = bar(screen, MsgListBar.class);
		// The first page: the notices row and the 30 newest.
		waitFor(() -> list.getAllData().size() == 31);
		// Index 1, just after the notices row, holds the newest message, from the last fan.
		assertEquals("paged-fan34", list.getAllData().get(1).getContent().getUsername());
		list.requestMoreData();
		// The next page adds the remaining 5, giving 36.
		waitFor(() -> list.getAllData().size() == 36);
		// The last row is the oldest message, from the first fan.
		assertEquals("paged-fan0", list.getAllData().get(35).getContent().getUsername());
	}
}

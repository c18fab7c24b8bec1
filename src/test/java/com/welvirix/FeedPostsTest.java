/*
 * Robolectric tests that drive the app's feed, post, search and web page screens against servers
 * started once per class, and check both what the screens list and what the server then holds.
 * Each test builds its activities on the main looper and signs in either through the login screen
 * or through Robo.signInNewUser. It then polls with waitFor until the controller's asynchronous
 * callbacks have landed. The helpers at the end walk the view tree: lists collects every
 * AbsListView under a root, items unwraps header adapters, and posts, comments and rowOf build on
 * those two so that assertions compare post ids or titles rather than views. Between tests the
 * process-wide controller and preferences are reset by signedOut, and two static fields are
 * cleared by reflection where a test needs them empty.
 */
package com.welvirix;

import static com.welvirix.Robo.finished;
import static com.welvirix.Robo.next;
import static com.welvirix.Robo.settle;
import static com.welvirix.Robo.texts;
import static com.welvirix.Robo.views;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.webkit.WebView;

import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.PortalItem;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostComment;
import com.midenor.netdisk.model.RecommandedUser;
import com.perfectmemory.camera.R;
import com.welvirix.activity.AllPostsActivity;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.SearchActivity;
import com.welvirix.activity.SpecialColumnPostsActivity;
import com.welvirix.activity.WebPageActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.LocalFavList;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.zenlaren.models.GroupViewItem;

import org.json.JSONObject;

import standin.CloudPosts;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading side of the online service through its screens against the stand-in: the online
 * home with its menus, the feed with its banner, a post with its counts, votes, favourites,
 * follows and comments, all posts of a category and a special column, search, and the web page of
 * a banner; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPostsTest {

	/**
	 * Runs once for the whole class, so server state that one test changes (follows, favourites,
	 * reports, published or removed posts) is not reset by anything here before the next test.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
		Servers.seedFeed();
	}

	/** CloudController is one per process: forget the sign-in of an earlier test. */
	@Before
	public void signedOut() {
		Phone.join("home");
		// Clearing the autologin flag, loading an empty UserInfo into the shared controller and
		// reloading the session leaves every test starting signed out;
		// loggedOutTheLeftMenuOffersLogin and aLoggedOutVoteLeadsToLogin rely on that, while the
		// others sign in themselves.
		PreferenceUtil.putBoolean("autologin", false);
		WelvirixApp.getInstance().getCloudController().getLoginInfo().loadUserInfo(new UserInfo());
		LoginUtil.loadLoginSession();
	}

	@Test
	public void onlineHomeShowsTheUsersFeed() {
		// Signs in through the login screen rather than directly, so the session the main screen
		// sees is the one a user would create.
		logIn("rover", "rover1234");
		WifiDirectTutorialActivity tutorial = Robolectric.buildActivity(WifiDirectTutorialActivity.class).setup().get();
		tutorial.findViewById(R.id.bt_social).performClick();
		MainBGActivity main = next(tutorial, MainBGActivity.class);
		// Asks the controller for the hot list with the same arguments the other tests use; the
		// screen must then show exactly these ids in this order.
		List<Post> hot = fetch(ls -> WelvirixApp.getInstance().getNetdiskController().fetchTrendsPostList(1, 15, 1, ls));
		assertTrue(titles(hot).containsAll(List.of("City lights", "Lake view", "Morning ride")));
		waitFor("the hot list", () -> ids(posts(main)).equals(ids(hot)));
		// The left menu's header shows the signed-in name once the main screen is up.
		assertEquals("rover", ((TextView) main.menuLeft.getView().findViewById(R.id.tv_username)).getText().toString());
		look();
	}

	@Test
	public void theHotListMyFriendsAndMyFavoritesListTheirPosts() throws Exception {
		// Signs in a user made for this test, so its follows and favourites are only those the
		// lines below create.
		int fan = Robo.signInNewUser("fan");
		int alina = Servers.cloud.findUserId("alina");
		// The follow is made on the server directly, not through a screen, so My friends has one
		// writer to list.
		Servers.cloud.posts().follow(fan, alina);
		NetDiskController netdisk = WelvirixApp.getInstance().getNetdiskController();
		Post lake = Robo.published("Lake view"), city = Robo.published("City lights");
		for (Post post : List.of(lake, city)) {
			// A one-element array lets the callback set a flag that the waitFor lambda can read,
			// since both lambdas need an effectively final local.
			boolean[] done = new boolean[1];
			netdisk.addPostToFavourite(post.getId(), code -> done[0] = code == 1);
			// Each favourite is awaited before the next is asked for, so lake is favoured before
			// city; the collection check below therefore expects city first.
			waitFor("favoured", () -> done[0]);
		}
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		List<Integer> hot = ids(fetch(ls -> netdisk.fetchTrendsPostList(1, 15, 1, ls)));
		assertFalse(hot.isEmpty());
		waitFor("the hot list", () -> ids(posts(main)).equals(hot));
		look();
		// The menu row is found by its child index, which MenuOption's constant gives.
		row(main, MenuOption.MENU_FRIEND).performClick();
		// The server's own list for alina, in its order, is what the screen must match id for id.
		List<Integer> alinas = Servers.cloud.posts().postsOf(alina);
		waitFor("the posts of the followed writer, newest first", () -> ids(posts(main)).equals(alinas));
		look();
		row(main, MenuOption.MENU_COLLECTION).performClick();
		waitFor("the favourites, newest first", () -> ids(posts(main)).equals(List.of(city.getId(), lake.getId())));
		assertTrue(LocalFavList.getInstance().isFavPost(lake));
		// On a later start the saved list is read back.
		Field instance = LocalFavList.class.getDeclaredField("instance");
		// Clearing the private static instance field by reflection drops the in-memory list held
		// there before getInstance is asked again.
		instance.setAccessible(true);
		instance.set(null, null);
		assertTrue(LocalFavList.getInstance().isFavPost(lake));
	}

	@Test
	public void followingAWriterFromOneRowMarksAllTheirRows() {
		int fan = Robo.signInNewUser("fan");
		int alina = Servers.cloud.findUserId("alina");
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("the feed", () -> titles(posts(main)).containsAll(List.of("Morning ride", "Lake view")));
		// The predicate compares by identity with the Post the screen holds, so it picks exactly
		// that row; the click goes to the row's follow button.
		rowOf(main, item -> item == postTitled(main, "Morning ride")).findViewById(R.id.ll_add_button).performClick();
		waitFor("followed", () -> Servers.cloud.posts().follows(fan, alina));
		// Lets the screen catch up after the server has recorded the follow.
		settle();
		// Morning ride and Lake view are both alina's, so following her from one row must hide the
		// follow button on both.
		for (String title : List.of("Morning ride", "Lake view"))
			assertEquals(title, View.GONE, rowOf(main, item -> item == postTitled(main, title)).findViewById(R.id.ll_add_button).getVisibility());
	}

	@Test
	public void myFriendsShowsTheWritersFollowedUntilOneIsUnfollowedOnAPost() {
		int fan = Robo.signInNewUser("fan");
		int alina = Servers.cloud.findUserId("alina");
		Servers.cloud.posts().follow(fan, alina);
		Servers.cloud.posts().follow(fan, Servers.cloud.findUserId("boris"));
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		look();
		row(main, MenuOption.MENU_FRIEND).performClick();
		// alina's two posts plus boris's Ski jump; every one of them must hide its follow button
		// while both writers are followed.
		List<String> followed = List.of("Lake view", "Morning ride", "Ski jump");
		waitFor("the followed writers' posts", () -> titles(posts(main)).containsAll(followed));
		for (String title : followed)
			assertEquals(title, View.GONE, followButton(main, title));
		// alina unfollowed on one of her posts: her other row offers Follow again, boris's doesn't
		PlaybackPostActivity page = Robolectric.buildActivity(PlaybackPostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PlaybackPostActivity.class).putExtra("postobject", postTitled(main, "Morning ride"))).setup().get();
		// The post screen is opened with the Post object taken from the list; its unfollow button
		// is polled until it is shown, because it shows only once the screen knows the writer is
		// followed.
		waitFor("the unfollow button", () -> page.findViewById(R.id.tv_remove_button) != null && page.findViewById(R.id.tv_remove_button).isShown());
		page.findViewById(R.id.tv_remove_button).performClick();
		// Unfollowing asks for confirmation first, and the server is only changed after the
		// positive button.
		confirm();
		waitFor("unfollowed", () -> !Servers.cloud.posts().follows(fan, alina));
		// After settling, Lake view (alina's other post) offers Follow again, while Ski jump
		// (boris, still followed) keeps its button hidden.
		settle();
		assertEquals(View.VISIBLE, followButton(main, "Lake view"));
		assertEquals(View.GONE, followButton(main, "Ski jump"));
	}

	@Test
	public void theHotPagesArrowFiltersHottestOrAllPosts() {
		Robo.signInNewUser("walker");
		NetDiskController netdisk = WelvirixApp.getInstance().getNetdiskController();
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		// Both reference lists are fetched directly so each pick from the menu can be compared
		// with the server's answer.
		List<Integer> hot = ids(fetch(ls -> netdisk.fetchTrendsPostList(1, 15, 1, ls)));
		List<Integer> all = ids(fetch(ls -> netdisk.fetchPublishedPostList(-1, -1, null, 1, 15, ls)));
		waitFor("the hot list", () -> ids(posts(main)).equals(hot));
		// the title's arrow, at a size a finger can press
		TextView title = (TextView) views(main.getWindow().getDecorView(), R.id.tv_title_text).stream().filter(View::isShown).findFirst().get();
		// Index 2 of getCompoundDrawables is the right-hand drawable, the arrow that marks the
		// title as a menu.
		assertNotNull(title.getCompoundDrawables()[2]);
		// The message gives the measured width and height when the size check fails.
		assertTrue(title.getWidth() + "x" + title.getHeight(), title.getWidth() >= 48 && title.getHeight() >= 48);
		// The picks go to the other list first and then back to the hottest, so both filters are
		// seen to change the list.
		for (int pick : new int[] { R.string.mosey_around, R.string.menu_hottest }) {
			title.performClick();
			// The menu is a PopupWindow, which Robolectric's application shadow records as the
			// latest shown.
			android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// The menu text must be exactly the two entries, hottest first, each followed by a
			// line break.
			assertEquals(main.getString(R.string.menu_hottest) + "\n" + main.getString(R.string.mosey_around) + "\n", texts(menu.getContentView()));
			// The entry is found among views without an id by its text and clicked.
			views(menu.getContentView(), View.NO_ID).stream().filter(v -> v instanceof TextView
					&& main.getString(pick).equals(((TextView) v).getText().toString())).findFirst().get().performClick();
			waitFor(main.getString(pick), () -> ids(posts(main)).equals(pick == R.string.menu_hottest ? hot : all));
		}
	}

	@Test
	public void reportingAPostKeepsTheReport() throws Exception {
		int reporter = Robo.signInNewUser("reporter");
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("the feed", () -> titles(posts(main)).contains("Lake view"));
		Post lake = postTitled(main, "Lake view");
		// Reports are counted before, so the check expects one more rather than an exact total the
		// earlier tests could change.
		int reports = reports(lake).size();
		report(main, lake, "Not a lake");
		waitFor("the report kept", () -> reports(lake).size() == reports + 1);
		// The newest report on the server carries the reporter's id and the typed reason.
		JSONObject kept = Robo.last(reports(lake));
		assertEquals(reporter, kept.getInt("reporterId"));
		assertEquals("Not a lake", kept.getString("reason"));
		String success = main.getString(R.string.report_post_success);
		// The hint is read from the latest dialog's message and polled, since it appears after the
		// server answers.
		waitFor("the success hint", () -> success.equals(Robo.message(ShadowDialog.getLatestDialog())));
	}

	@Test
	public void reportingAPostTheServiceNoLongerHoldsShowsTheError() throws Exception {
		Robo.signInNewUser("reporter");
		// A post published here by cora with a photo attachment, so it can be removed on the
		// server while its row is still on screen.
		int post = Servers.cloud.posts().publish(Servers.cloud.findUserId("cora"), new JSONObject().put("title", "Short-lived")
				.put("attachedObjectType", CloudPosts.TYPE_PHOTO).put("attachedObjectReferenceId", "599"));
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("the feed", () -> titles(posts(main)).contains("Short-lived"));
		// Removed after the feed shows it, so the report is sent for a post the server no longer
		// holds.
		Servers.cloud.posts().remove(post);
		report(main, postTitled(main, "Short-lived"), "Gone already");
		// Only the prefix of the error string and ":-" is compared; whatever follows it is not
		// checked.
		String error = main.getString(R.string.err) + ":-";
		waitFor("the error", () -> String.valueOf(Robo.message(ShadowDialog.getLatestDialog())).startsWith(error));
	}


	@Test
	public void feedBannerOpensItsWebPageWithShare() {
		logIn("rover", "rover1234");
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		look();
		// My friends shows the banner above the posts of the users rover follows.
		row(main, MenuOption.MENU_FRIEND).performClick();
		waitFor("alina's posts", () -> titles(posts(main)).equals(List.of("Lake view", "Morning ride")));
		look();
		// The banner's first picture is the portal's web page item.
		ViewGroup banner = (ViewGroup) views(main.getWindow().getDecorView(), R.id.ll_pi).get(0);
		// The pager is added to the banner asynchronously, so its presence is polled first.
		waitFor("the banner's pager", () -> banner.getChildCount() > 0);
		ViewGroup pager = (ViewGroup) banner.getChildAt(0);
		// The pager makes its pages when it is laid out.
		pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 320, 150);
		assertTrue(pager.getChildCount() > 0);
		// The first page is clicked, and the started intent is read back from the activity's
		// shadow.
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
		// The web page gets the portal item's name as its title and its description as the share
		// text.
		assertEquals("Welcome", web.getStringExtra("EXTRA_TITLE"));
		assertEquals("What is new on the service", web.getStringExtra("EXTRA_BANNER_NEED_SHARE_DES"));
	}

	@Test
	public void webPageShowsTheBannersPageAndOffersItsShare() throws Exception {
		// The same portal item the banner uses, fetched through the controller, supplies every
		// extra the banner would pass.
		PortalItem item = portal("Welcome");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
				.putExtra("EXTRA_TITLE", item.getName()).putExtra("EXTRA_URL", item.getRedirectUrl())
				.putExtra("EXTRA_BANNER_NEED_SHARE", true).putExtra("EXTRA_BANNER_NEED_SHARE_DES", item.getDescription());
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_main);
		// The WebView's shadow records the last URL loaded, which must be the item's redirect URL.
		assertEquals(item.getRedirectUrl(), shadowOf(web).getLastLoadedUrl());
		// The page itself is fetched from the server to check it serves the description.
		assertTrue(Robo.fetch(item.getRedirectUrl()).contains("What is new on the service"));
		// The title's right button opens the share dialog, which is recognised by one of its
		// views.
		page.findViewById(R.id.rl_title_right).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertNotNull(share.findViewById(R.id.tv_sina));
	}

	@Test
	public void postViewCountsVotesFavouritesAndFollows() throws Exception {
		logIn("rover", "rover1234");
		int alina = Servers.cloud.findUserId("alina");
		int rover = Servers.cloud.findUserId("rover");
		Post ride = Robo.published("Morning ride");
		// The view count is read before the screen opens so the check can expect exactly one more.
		int views = Servers.cloud.posts().counts(ride.getId()).getInt("viewCount");
		PlaybackPostActivity screen = Robolectric.buildActivity(PlaybackPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaybackPostActivity.class).putExtra("postobject", ride)).setup().get();
		look();
		waitFor("the view counted", () -> count(ride, "viewCount") == views + 1);
		// Polled on the screen too, because the shown count updates after the server answers.
		waitFor("the count shown", () -> text(screen, R.id.tv_views_count).contains("" + (views + 1)));
		// Tapping the feedback count votes; the exact value 1 holds only while no other vote on
		// this post exists on the server.
		screen.findViewById(R.id.tv_feedbacks_count).performClick();
		waitFor("the vote", () -> count(ride, "positiveVotes") == 1);
		screen.findViewById(R.id.tv_collections_count).performClick();
		waitFor("the favourite", () -> count(ride, "favouriteCount") == 1);
		settle();
		// After settling, the favourite count shown on screen matches the server's.
		assertEquals("1", text(screen, R.id.tv_collections_count));
		// A second tap on the same count removes the favourite again, bringing the server's count
		// back to 0.
		screen.findViewById(R.id.tv_collections_count).performClick();
		waitFor("the favourite removed", () -> count(ride, "favouriteCount") == 0);
		// rover follows alina since the start: unfollow after the confirmation, then follow again.
		screen.findViewById(R.id.tv_remove_button).performClick();
		confirm();
		waitFor("unfollowed", () -> !Servers.cloud.posts().follows(rover, alina));
		// Following again leaves rover following alina, as the other rover tests expect.
		screen.findViewById(R.id.tv_add_button).performClick();
		waitFor("followed", () -> Servers.cloud.posts().follows(rover, alina));
	}

	@Test
	public void postCommentsAreListedAddedRepliedToAndDeleted() throws Exception {
		logIn("rover", "rover1234");
		Post ride = Robo.published("Morning ride");
		PlaybackPostActivity screen = Robolectric.buildActivity(PlaybackPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaybackPostActivity.class).putExtra("postobject", ride)).setup().get();
		look();
		// The post's comments already on the server are listed first.
		waitFor("the comments", () -> contents(comments(screen)).containsAll(List.of("Great line!", "Which camera mount?")));
		// The add button opens the input; the text is typed and then sent.
		screen.findViewById(R.id.iv_add_comment).performClick();
		((EditText) screen.findViewById(R.id.dt_input_comment)).setText("Lovely light");
		screen.findViewById(R.id.tv_send).performClick();
		waitFor("the new comment listed", () -> contents(comments(screen)).contains("Lovely light"));
		// A tap on boris's comment makes the next one a reply to him.
		commentRow(screen, "Great line!").performClick();
		((EditText) screen.findViewById(R.id.dt_input_comment)).setText("Thanks for the tip");
		screen.findViewById(R.id.tv_send).performClick();
		waitFor("the reply listed", () -> contents(comments(screen)).contains("Thanks for the tip"));
		JSONObject reply = serverComment(ride, "Thanks for the tip");
		// The reply is checked on the server, where it names boris as the user replied to.
		assertEquals("boris", reply.getString("usernameToReplyTo"));
		// The own comment's long-press panel deletes it.
		View own = commentRow(screen, "Lovely light");
		// The long press shows the row's own panel, whose delete button is in that same row view.
		own.performLongClick();
		own.findViewById(R.id.tv_delete).performClick();
		waitFor("the comment deleted", () -> !contents(comments(screen)).contains("Lovely light"));
		// After the delete the server holds no comment with that content.
		assertEquals(null, serverComment(ride, "Lovely light"));
	}

	@Test
	public void allPostsOfACategoryAndASpecialColumn() {
		PortalItem sports = portal("Sports");
		AllPostsActivity all = Robolectric.buildActivity(AllPostsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AllPostsActivity.class).putExtra("EXTRA_PORTAL_ITEM", sports)).setup().get();
		look();
		// The category's posts come in this order, Ski jump before Morning ride.
		waitFor("the sports posts", () -> titles(posts(all)).equals(List.of("Ski jump", "Morning ride")));
		PortalItem column = portal("Best of the week");
		// The column is opened by the object id and name of the portal item, passed as two extras.
		SpecialColumnPostsActivity special = Robolectric.buildActivity(SpecialColumnPostsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecialColumnPostsActivity.class)
						.putExtra("SpecialColumnObjectID", column.getObjectId())
						.putExtra("SpecialColumnObjectTITLE", column.getName())).setup().get();
		look();
		waitFor("the column's posts", () -> titles(posts(special)).equals(List.of("City lights")));
	}

	@Test
	public void searchFindsPostsAndUsersByKey() {
		logIn("rover", "rover1234");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		look();
		// Before a search, the recommended users bar shows (half of) the users rover does not follow.
		View bar = search.findViewById(R.id.rl_hotest_rec_container);
		// The users come from the server asynchronously, so the bar is polled until it lists
		// someone.
		waitFor("recommended users", () -> !recommended(bar).isEmpty());
		// Neither the followed alina nor rover himself may be recommended; the message lists the
		// names found.
		assertFalse(recommended(bar).toString(), recommended(bar).contains("alina") || recommended(bar).contains("rover"));
		// The search field starts blank under its hint.
		assertEquals("", ((EditText) search.findViewById(R.id.dt_title_edit)).getText().toString());
		((EditText) search.findViewById(R.id.dt_title_edit)).setText("alin");
		// The title's right button runs the search; "alin" is only part of a name, yet finds
		// alina's posts.
		search.findViewById(R.id.rl_title_right).performClick();
		waitFor("alina's posts", () -> titles(posts(search)).equals(List.of("Lake view", "Morning ride")));
		// The user list is checked through all the texts under the decor view.
		waitFor("alina among the users", () -> texts(search.getWindow().getDecorView()).contains("alina"));

	}


	@Test
	public void searchWordsDeletedFromTheHistoryStayGoneWhenTheSearchOpensAgain() {
		logIn("rover", "rover1234");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		for (String key : List.of("alpha", "bravo", "charlie")) {
			((EditText) search.findViewById(R.id.dt_title_edit)).setText(key);
			// Each key is searched in turn, so the history lists them newest first: charlie,
			// bravo, alpha.
			search.findViewById(R.id.rl_title_right).performClick();
		}
		assertEquals(List.of("charlie", "bravo", "alpha"), searchHistory(search));
		// The middle word, then the newest: each row's delete.
		for (String word : List.of("bravo", "charlie")) {
			// The list and each index are read again on every pass because a delete shifts
			// positions: bravo is at index 1 in the three-word list, then charlie is at index 0 in
			// the two-word list.
			AbsListView words = (AbsListView) ((ViewGroup) search.findViewById(R.id.rl_hotest_list_container)).getChildAt(0);
			// getView with a null convertView builds a row bound to that position, and its delete
			// icon is clicked.
			words.getAdapter().getView(searchHistory(search).indexOf(word), null, words).findViewById(R.id.iv_del).performClick();
		}
		assertEquals(List.of("alpha"), searchHistory(search));
		// A new search screen must read the same single word back, so the deletes were saved and
		// not only shown.
		assertEquals(List.of("alpha"), searchHistory(Robolectric.buildActivity(SearchActivity.class).setup().get()));
	}

	/** The words the search screen's history lists, newest first. */
	private static List<String> searchHistory(SearchActivity search) {
		// The history list is the first child of its container, and each item is the search word
		// as a String.
		Adapter words = ((AbsListView) ((ViewGroup) search.findViewById(R.id.rl_hotest_list_container)).getChildAt(0)).getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < words.getCount(); i++)
			shown.add((String) words.getItem(i));
		return shown;
	}

	@Test
	public void loggedOutTheLeftMenuOffersLogin() {
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		// Signed out, the left menu's header shows the login entry instead of a name.
		View login = main.menuLeft.getView().findViewById(R.id.tv_loginreg);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		// next asserts that the click started the login screen.
		next(main, LoginActivity.class);
	}

	@Test
	public void aLoggedOutVoteLeadsToLogin() throws Exception {
		// The offline listener is kept once per process; this test's app has a new controller.
		Field listener = ActivityUtil.class.getDeclaredField("sOfflineListener");
		// Clearing the static listener by reflection makes the next offline check register one for
		// this test's app.
		listener.setAccessible(true);
		listener.set(null, null);
		Post ride = Robo.published("Morning ride");
		// The vote count is read first, so the end of the test can check that the signed-out tap
		// did not vote.
		int votes = count(ride, "positiveVotes");
		PlaybackPostActivity screen = Robolectric.buildActivity(PlaybackPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaybackPostActivity.class).putExtra("postobject", ride)).setup().get();
		look();
		screen.findViewById(R.id.tv_feedbacks_count).performClick();
		String offline = screen.getString(R.string.offline);
		Dialog[] dialog = new Dialog[1];
		// Every shown dialog is searched for the one with the offline message, since the latest
		// dialog may be a different one.
		waitFor("the offline dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && offline.equals(Robo.message(d)))
					dialog[0] = d;
			return dialog[0] != null;
		});
		// Confirming the offline dialog leads to the login screen.
		dialog[0].findViewById(R.id.tv_comfirm_btn).performClick();
		next(screen, LoginActivity.class);
		assertEquals(votes, count(ride, "positiveVotes"));
	}

	@Test
	public void postListsArePagedAndFiltered() {
		NetDiskController netdisk = WelvirixApp.getInstance().getNetdiskController();
		// Newest first, two a page: page 2 holds the third and fourth, of four.
		int[] total = new int[1];
		// The listener is wrapped so that its third argument, the total count, is saved while the
		// list is passed on.
		assertEquals(List.of("Lake view", "Morning ride"), titles(fetch(ls -> netdisk.fetchPublishedPostList(-1, -1, null, 2, 2,
				(code, list, count) -> ls.onFetchPostList(code, list, total[0] = count)))));
		assertEquals(4, total[0]);
		// A page past the end comes back empty rather than failing.
		assertEquals(List.of(), titles(fetch(ls -> netdisk.fetchPublishedPostList(-1, -1, null, 3, 2, ls))));
		// By writer and type, by category, by search key in title, content or writer.
		int alina = Servers.cloud.findUserId("alina");
		// The writer's id plus a type narrows alina's posts to Lake view alone.
		assertEquals(List.of("Lake view"), titles(fetch(ls -> netdisk.fetchPublishedPostList(alina, 6, null, 1, 15, ls))));
		assertEquals(List.of("Ski jump", "Morning ride"), titles(fetch(ls -> netdisk.fetchPublishedPostList(-1, -1, null, 1, 1, 15, ls))));
		// The key "night" finds City lights by its title or content.
		assertEquals(List.of("City lights"), titles(fetch(ls -> netdisk.fetchPublishedPostList(-1, -1, "night", 1, 15, ls))));
		// The key "BORIS" in capitals still finds boris's Ski jump, so the writer match ignores
		// case.
		assertEquals(List.of("Ski jump"), titles(fetch(ls -> netdisk.fetchPublishedPostList(-1, -1, "BORIS", 1, 15, ls))));
		// One post by id, and all but one.
		Post lake = Robo.published("Lake view");
		// The cast to long selects the overload that fetches a single post by id.
		assertEquals(List.of("Lake view"), titles(fetch(ls -> netdisk.fetchPublishedPostList((long) lake.getId(), ls))));
	}

	@Test
	public void followedAndFavouritePostsAreTheUsersOwn() {
		logIn("rover", "rover1234");
		NetDiskController netdisk = WelvirixApp.getInstance().getNetdiskController();
		// rover follows alina: her posts, and not the ones of others; all but an excluded id.
		List<Post> followed = fetch(ls -> netdisk.fetchFriendPostList(1, 15, ls));
		// With rover following only alina, his friends' posts are hers.
		assertEquals(List.of("Lake view", "Morning ride"), titles(followed));
		// followed.get(0) is Lake view, so excluding its id leaves only Morning ride.
		assertEquals(List.of("Morning ride"), titles(fetch(ls -> netdisk.fetchFriendPostList(followed.get(0).getId(), ls))));
		Post city = Robo.published("City lights");
		boolean[] done = new boolean[1];
		netdisk.addPostToFavourite(city.getId(), code -> done[0] = code == 1);
		waitFor("favoured", () -> done[0]);
		assertEquals(List.of("City lights"), titles(fetch(ls -> netdisk.fetchFavouritePostList(1, 15, ls))));
		// The same flag is reset before it is used again for the removal.
		done[0] = false;
		netdisk.removeFavouritePost(city.getId(), code -> done[0] = code == 1);
		waitFor("unfavoured", () -> done[0]);
		assertEquals(List.of(), titles(fetch(ls -> netdisk.fetchFavouritePostList(1, 15, ls))));
	}

	@Test
	public void aPostKeepsItsJsonAndTheWriterFlagBothWays() throws Exception {
		logIn("rover", "rover1234");
		Post ride = Robo.published("Morning ride");
		// Asked with userIdToCheckKnownAsFriend: rover follows alina.
		assertTrue(ride.isWriterMyFriend());
		// The writer's name and the media duration of 30 come from the post's JSON, including its
		// extra data.
		assertEquals("alina", ride.getWriterUsername());
		assertEquals(30, ride.getExtraData().getMediaDuration());
		ride.setWriterMyFriend(false);
		ride.setViewCount(ride.getViewCount() + 5);
		// The post is rebuilt from its own toString JSON, so the changed flag and view count must
		// survive the round trip.
		Post again = new Post(new JSONObject(ride.toString()));
		assertFalse(again.isWriterMyFriend());
		assertEquals(ride.getViewCount(), again.getViewCount());
		assertEquals(ride.getTitle(), again.getTitle());
		assertEquals(ride.getAttachedObjectType(), again.getAttachedObjectType());
		assertEquals(ride.getExtraData().getMediaWidth(), again.getExtraData().getMediaWidth());
		// Lists fetched without the flag take it from the caller's second argument.
		assertTrue(new Post(new JSONObject().put("id", 1), 1).isWriterMyFriend());
		// The second argument 1 gives true and 0 gives false.
		assertFalse(new Post(new JSONObject().put("id", 1), 0).isWriterMyFriend());
	}

	// ---- helpers ----

	/** Lets a second of the main looper's time pass, as while a user looks at the screen. */
	private static void look() {
		// Advancing the main looper's clock runs the delayed messages that come due within that
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Logs in on the login screen, as a user would. */
	private static void logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.dt_username)).setText(name);
		((TextView) login.findViewById(R.id.dt_password)).setText(password);
		// performClick returns true only when a click listener is set, so this also asserts the
		// login button is wired.
		assertTrue(login.findViewById(R.id.bt_login).performClick());
		// Login counts as done once the login activity has finished.
		waitFor("logged in", () -> finished(login));
	}

	/** Presses the positive button of the confirm dialog shown last. */
	private static void confirm() {
		// The cast fails if the latest dialog is not an AlertDialog, such as the app's own
		// dialogs.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A count of the post as the server holds it. */
	private static int count(Post post, String key) {
		// The checked exception is wrapped in AssertionError so the method can be called inside
		// waitFor lambdas.
		try {
			return Servers.cloud.posts().counts(post.getId()).getInt(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The posts one request of the app's controller gives. */
	private static List<Post> fetch(java.util.function.Consumer<NetDiskController.OnFetchPostListListener> request) {
		// Only the first list delivered is returned. A result code other than 1 fails inside the
		// callback, and a callback that never comes makes waitFor fail.
		List<List<Post>> got = new ArrayList<List<Post>>();
		request.accept((code, list, total) -> {
			assertEquals(1, code);
			got.add(list);
		});
		waitFor("the posts", () -> !got.isEmpty());
		return got.get(0);
	}

	/** The portal item with the name, as the app's controller fetches it for an English phone. */
	private static PortalItem portal(String name) {
		List<PortalItem> found = new ArrayList<PortalItem>();
		// The first two arguments are passed as given; every item with a matching name is
		// collected and the first one is returned.
		WelvirixApp.getInstance().getNetdiskController().findPortalItemList(true, 2, (code, list) -> {
			for (PortalItem item : list)
				if (item.getName().equals(name))
					found.add(item);
		});
		// Fails through waitFor if no item with this name ever arrives.
		waitFor("the portal item " + name, () -> !found.isEmpty());
		return found.get(0);
	}

	/** The comment of the post with the content, as the server holds it, or null. */
	private static JSONObject serverComment(Post post, String content) throws Exception {
		// Searches the server's comments of the post in order and returns the first with exactly
		// this content.
		for (JSONObject c : Servers.cloud.posts().commentsOf(post.getId()))
			if (c.getString("content").equals(content))
				return c;
		return null;
	}

	/** The names of the recommended users the lists under root hold. */
	private static List<String> recommended(View root) {
		List<String> names = new ArrayList<String>();
		// Scans all lists, shown or not; only GroupViewItem items with a non-null files list are
		// opened, and only the RecommandedUser entries in them give names.
		for (AbsListView list : lists(root, false))
			for (Object item : items(list))
				if (item instanceof GroupViewItem && ((GroupViewItem) item).files != null)
					for (Object user : ((GroupViewItem) item).files)
						if (user instanceof RecommandedUser)
							names.add(((RecommandedUser) user).getUsername());
		return names;
	}

	/** The comments the lists of the screen hold, in order. */
	private static List<PostComment> comments(Activity activity) {
		List<PostComment> found = new ArrayList<PostComment>();
		// Like posts, but with hidden lists included.
		for (AbsListView list : lists(activity.getWindow().getDecorView(), false))
			for (Object item : items(list))
				if (item instanceof PostComment)
					found.add((PostComment) item);
		return found;
	}

	private static List<String> contents(List<PostComment> comments) {
		List<String> contents = new ArrayList<String>();
		for (PostComment c : comments)
			contents.add(c.getContent());
		return contents;
	}

	/** The row view of the comment with the content, scrolled into view. */
	private static View commentRow(Activity activity, String content) {
		return rowOf(activity, item -> item instanceof PostComment && ((PostComment) item).getContent().equals(content));
	}

	/** The row view of the first item that matches, scrolled into view. */
	private static View rowOf(Activity activity, java.util.function.Predicate<Object> match) {
		// Searches the lists in view-tree order and takes the first match; throws when no list
		// holds a matching item.
		for (AbsListView list : lists(activity.getWindow().getDecorView(), false))
			for (int pos = 0; pos < list.getCount(); pos++)
				if (match.test(list.getItemAtPosition(pos))) {
					// setSelection scrolls the position into view, and the short idle lets the
					// list lay out its rows.
					list.setSelection(pos);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					// The list holds child views only for visible rows, so the child index is the
					// position minus the first visible position.
					return list.getChildAt(pos - list.getFirstVisiblePosition());
				}
		throw new AssertionError("no row shows it");
	}

	/** The visibility of the follow button on the row of the shown post with the title. */
	private static int followButton(Activity activity, String title) {
		// Identity with the Post the screen holds picks that post's row.
		return rowOf(activity, item -> item == postTitled(activity, title)).findViewById(R.id.ll_add_button).getVisibility();
	}

	/** The shown post with the title. */
	private static Post postTitled(Activity activity, String title) {
		// Returns the first post with this exact title; callers compare by identity against it.
		for (Post p : posts(activity))
			if (p.getTitle().equals(title))
				return p;
		throw new AssertionError("no post " + title);
	}

	/** Reports the post through its row's menu, giving the reason. */
	private static void report(Activity activity, Post post, String reason) {
		// The row's edit button opens a menu dialog, whose report entry is found by its title
		// text.
		rowOf(activity, item -> item == post).findViewById(R.id.iv_edit_button).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		for (View title : views(menu.getWindow().getDecorView(), R.id.tv_title))
			if (activity.getString(R.string.report).equals(((TextView) title).getText().toString()))
				((View) title.getParent()).performClick();
		// The reason dialog is the one shown after the report entry; its title's right button
		// sends the reason.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dt_input)).setText(reason);
		input.findViewById(R.id.rl_title_right).performClick();
	}

	/** The reports the server keeps of the post. */
	private static List<JSONObject> reports(Post post) {
		try {
			// Wrapped in AssertionError so the method can be used inside waitFor lambdas.
			return Servers.cloud.posts().reportsOf(post.getId());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The row of the left menu at index. */
	private static View row(Activity main, int index) {
		// The cast lets any Activity be passed; it fails for anything but a MainBGActivity.
		return ((ViewGroup) ((MainBGActivity) main).menuLeft.getView().findViewById(R.id.ll_menu_bg)).getChildAt(index);
	}

	/** The posts the lists of the screen hold, in order. */
	private static List<Post> posts(Activity activity) {
		List<Post> posts = new ArrayList<Post>();
		// Only shown lists count here, so posts held by a hidden page do not mix into the list on
		// screen.
		for (AbsListView list : lists(activity.getWindow().getDecorView(), true))
			for (Object item : items(list))
				if (item instanceof Post)
					posts.add((Post) item);
		return posts;
	}

	/**
	 * Unwraps a HeaderViewListAdapter so header and footer views are not counted as items; a list
	 * without an adapter gives an empty list.
	 */
	private static List<Object> items(AbsListView list) {
		List<Object> items = new ArrayList<Object>();
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			items.add(adapter.getItem(i));
		return items;
	}

	/** The list views under root, only the shown ones when shownOnly. */
	private static List<AbsListView> lists(View root, boolean shownOnly) {
		List<AbsListView> found = new ArrayList<AbsListView>();
		// The shownOnly filter applies only to the list itself; the walk still goes into every
		// child, depth first.
		if (root instanceof AbsListView && (!shownOnly || root.isShown()))
			found.add((AbsListView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(lists(((ViewGroup) root).getChildAt(i), shownOnly));
		return found;
	}

	private static List<Integer> ids(List<Post> posts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Post p : posts)
			ids.add(p.getId());
		return ids;
	}

	private static List<String> titles(List<?> posts) {
		List<String> titles = new ArrayList<String>();
		for (Object p : posts)
			titles.add(((Post) p).getTitle());
		return titles;
	}
}

/*
 * Drives Home and the reading screens end to end against the test news server. HostRunner starts
 * that server once for all tests, so account state that one test changes on the server carries
 * into the next. Each test starts with an empty app folder and builds Home, then waits on the main
 * looper until the first issue fetch sets LARGEST_ISSUE to 3. The helpers read rows through the
 * list adapter, wait on the shared preferences that the app's tasks write, and press buttons
 * through Host.click.
 */
package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.object.AdvObj;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.object.IssueObj;
import com.bit.mizzimadailynews.system.Constants;
import com.bit.mizzimadailynews.system.Decompress;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-11 and 22: Home's issue list, its period popup, downloading, reading and deleting an issue, back to exit. */
@RunWith(HostRunner.class)
public class IssueJobsTest {

	private static final String ISSUES = Constants.BASEDIR + "issues/";

	@Before
	public void clean() {
		// Downloads and unpacked folders left by an earlier test would otherwise skew this test's
		// file existence checks.
		Host.clearAppFolder();
	}

	@Test
	public void homeFetchesStoresAndListsThisWeek() throws Exception {
		// The count is taken before Home exists, so after destroy the test can show that Home
		// unregistered every SUBSCRIPTION receiver it added.
		int receivers = Host.localReceivers("SUBSCRIPTION");
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Home home = controller.get();
		Host.idleUntil(() -> Host.prefs().getInt("LARGEST_ISSUE", 0) == 3);
		DatabaseManager dbm = new DatabaseManager(home);
		assertEquals(3, dbm.getDao(IssueObj.class).countOf());
		// Ads are stored apart from the issues and may arrive after the issue count is reached, so
		// the test waits again until one ad is stored.
		Host.idleUntil(() -> dbm.getDao(AdvObj.class).countOf() == 1);
		// With no saved choice, the list shows only today's issue, which is zero days old.
		assertEquals(Arrays.asList(0), daysAgo(home));
		assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
				text(row(home, 0), R.id.txtDay));
		controller.pause().stop().destroy();
		assertEquals(receivers, Host.localReceivers("SUBSCRIPTION"));
	}

	@Test
	public void chosenPeriodChangesTheListAndIsRemembered() throws Exception {
		Home home = home();
		// Item 1 lists only the issue from a week ago, item 4 lists the three issues at 0, 7 and
		// 14 days, and item 5 lists today's issue alone under the label Today.
		choose(home, 1);
		assertEquals(Arrays.asList(7), daysAgo(home));
		choose(home, 4);
		assertEquals(Arrays.asList(0, 7, 14), daysAgo(home));
		choose(home, 5);
		assertEquals(Arrays.asList(0), daysAgo(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.todayItem).getVisibility());
		assertEquals(5, Host.prefs().getInt("lastChoice", 0));
		// A fresh Home reads lastChoice back and restores both the label and the filtered list.
		Home again = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("Today", text(again.getWindow().getDecorView(), R.id.choose_issue_tv));
		assertEquals(Arrays.asList(0), daysAgo(again));
	}

	@Test
	public void downloadFollowsTheIssueCheck() throws Exception {
		// Choice 4 is saved first so that the list holds all three issues and row 1 exists.
		Host.prefs().edit().putInt("lastChoice", 4).commit();
		Home home = home();
		// edition_9 comes from a connection that resets after 1024 of 4096 bytes; once Downloading
		// turns false, no partial zip may remain.
		home.downloadHelper("4096", "edition_9", Host.droppedDownload());
		Host.idleUntil(() -> !Host.prefs().getBoolean(Constants.Downloading, true));
		assertFalse(new File(ISSUES + "edition_9.zip").exists());
		download(home, 0, "edition_3");
		// A finished download changes the row's button text to " Read " and shows its delete
		// button.
		assertEquals(" Read ", text(row(home, 0), R.id.imgDown));
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.btnDelete).getVisibility());
		// Unlike row 0, row 1 asks for a login first, and once logged in without a subscription it
		// asks for a subscription.
		Host.click(row(home, 1).findViewById(R.id.imgDown));
		Host.dialogSays("Please login to download issues");
		Host.prefs().edit().putBoolean("login", true).putString("TEMP_MAIL", "reader@example.com").commit();
		Host.click(row(home, 1).findViewById(R.id.imgDown));
		Host.dialogSays("Please Subscribe to download issues");
		// The server is told directly to subscribe the account, and the app's subscription_status
		// pref is set to match before the paid download.
		post("insert_code", "{\"e-mail\":\"reader@example.com\",\"code\":\"" + NewsServer.grantCode("reader@example.com") + "\"}");
		try {
			assertTrue(NewsServer.account("reader@example.com").isSubscribed());
			Host.prefs().edit().putInt("subscription_status", 1).commit();
			download(home, 1, "edition_2");
		} finally {
			// Unsubscribing in finally returns the shared server account to its earlier state even
			// when the download fails.
			post("unsubscription", "{\"e-mail\":\"reader@example.com\"}");
		}
		assertFalse(NewsServer.account("reader@example.com").isSubscribed());
	}

	@Test
	public void readUnpacksListsAndOpensTheTappedArticle() throws Exception {
		Home home = home();
		download(home, 0, "edition_3");
		// Tapping Read unpacks the zip into edition_3/ and opens the contents list.
		Host.click(row(home, 0).findViewById(R.id.imgDown));
		ArticleView list = Host.follow(ArticleView.class);
		assertTrue(new File(ISSUES + "edition_3/newshub_pages.xml").exists());
		ListView content = (ListView) list.findViewById(R.id.content_list);
		assertEquals(2, content.getAdapter().getCount());
		assertEquals("Schools reopen after the holidays", text(content.getAdapter().getView(1, null, content), R.id.content_title_tv));
		// Tapping position 1 opens the pager on that same article.
		content.performItemClick(null, 1, 1);
		ArticlePagerViewAcivity pager = Host.follow(ArticlePagerViewAcivity.class);
		ViewPager vp = (ViewPager) pager.findViewById(R.id.content_pager);
		assertEquals(1, vp.getCurrentItem());
		// The pager offers only its current page's views as focusables (WebView frames stay empty here).
		ArrayList<View> current = new ArrayList<>();
		vp.addFocusables(current, View.FOCUS_FORWARD);
		// Only the current page's WebView is offered, so this is the second article's view and it
		// must have loaded page2.html.
		WebView wv = (WebView) current.get(0);
		assertEquals("file://" + ISSUES + "edition_3/page2.html", shadowOf(wv).getLastLoadedUrl());
		Files.write(Paths.get(ISSUES + "edition_3.zip"), new byte[1024]); // a download cut short
		// With the zip now unreadable, Read must show the toast and start no activity.
		Host.click(row(home, 0).findViewById(R.id.imgDown));
		Host.idleUntil(() -> "Can't open this issue, please download it again!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesFilesAndArticles() throws Exception {
		Home home = home();
		download(home, 0, "edition_3");
		Dao<Article, ?> articles = new DatabaseManager(home).getDao(Article.class);
		Host.click(row(home, 0).findViewById(R.id.imgDown));
		// Reading the issue stores its two articles, and waiting for them makes sure the delete
		// has rows to remove.
		Host.idleUntil(() -> articles.countOf() == 2);
		assertTrue(new File(ISSUES + "edition_3").isDirectory());
		Host.click(row(home, 0).findViewById(R.id.btnDelete));
		Host.dialogSays("Are you sure to delete this.");
		// Confirming removes the folder, the zip and the issue's article rows, and the row's
		// button goes back to Download.
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(new File(ISSUES + "edition_3").exists());
		assertFalse(new File(ISSUES + "edition_3.zip").exists());
		assertEquals(0, articles.countOf());
		assertEquals("Download", text(row(home, 0), R.id.imgDown));
	}

	@Test
	public void backTwiceWithinFourSecondsExits() throws Exception {
		Home home = home();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		back(home);
		assertEquals("Press Back Again To Exit.", ShadowToast.getTextOfLatestToast());
		// A gap of 5 s is longer than the four-second window, so this press counts as a new first
		// press and Home stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		back(home);
		assertFalse(home.isFinishing());
		// A gap of 2 s is inside the window, so this second press finishes Home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void decompressRefusesAnEntryOutsideItsFolder() throws Exception {
		new File(ISSUES).mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ISSUES + "bad.zip"))) {
			// The second entry's ../ points outside bad/ and into issues/ itself.
			for (String name : new String[] { "newshub_pages.xml", "../escaped.txt" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write("x".getBytes("UTF-8"));
			}
		}
		Decompress dc = new Decompress("bad", RuntimeEnvironment.getApplication(), true);
		dc.execute("");
		Host.idleUntil(() -> dc.getStatus() == AsyncTask.Status.FINISHED);
		// Neither entry is written: with the escaping entry present, Decompress does not extract
		// even the harmless first entry.
		assertFalse(new File(ISSUES + "escaped.txt").exists());
		assertFalse(new File(ISSUES + "bad/newshub_pages.xml").exists());
	}

	/** A Home whose first fetch of the issues has answered. */
	private static Home home() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Host.idleUntil(() -> Host.prefs().getInt("LARGEST_ISSUE", 0) == 3);
		return home;
	}

	private static View row(Home home, int i) {
		ListView lv = (ListView) home.findViewById(R.id.issueList);
		// Each call builds a new row view from a null convertView, so the row reflects the
		// adapter's current data.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** How many days ago each listed issue came out, told by the row's date text. */
	private static List<Integer> daysAgo(Home home) {
		// For each row, d counts up from 0 until today minus d, formatted like the row's date,
		// matches; a date 60 or more days back fails the test.
		DateTimeFormatter format = DateTimeFormatter.ofPattern("d MMMM, yyyy", Locale.getDefault());
		int count = ((ListView) home.findViewById(R.id.issueList)).getAdapter().getCount();
		List<Integer> days = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String date = text(row(home, i), R.id.txtDate);
			int d = 0;
			while (!LocalDate.now().minusDays(d).format(format).equals(date)) {
				assertTrue(date, ++d < 60);
			}
			days.add(d);
		}
		return days;
	}

	/** Opens the period popup from choose_issue_tv and picks an item. */
	private static void choose(Home home, int position) {
		Host.click(home.findViewById(R.id.choose_issue_tv));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView lv = (ListView) popup.findViewById(R.id.lv_popup_list);
		lv.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// Both the label and the ISSUE_NAME pref must equal the text of the picked item.
		assertEquals(lv.getAdapter().getItem(position), text(home.getWindow().getDecorView(), R.id.choose_issue_tv));
		assertEquals(lv.getAdapter().getItem(position), Host.prefs().getString("ISSUE_NAME", ""));
	}

	private static void download(Home home, int row, String name) throws Exception {
		Host.click(row(home, row).findViewById(R.id.imgDown));
		// The app sets a pref named after the issue when its download finishes, and the zip must
		// then be non-empty.
		Host.idleUntil(() -> Host.prefs().getBoolean(name, false));
		assertTrue(new File(ISSUES + name + ".zip").length() > 0);
	}

	private static void back(Home home) {
		long now = SystemClock.uptimeMillis();
		home.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void post(String api, String json) throws Exception {
		// Calls the server's API directly rather than through the app, and fails the test on any
		// status other than 200; closing the input ends the exchange.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.newsapp.example/api/" + api).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}

/*
 * Checks the app's messaging and download side: the full-screen ad image, the alarm-driven message
 * check and its notification, the issue download with its progress and error notifications, and
 * the XML link parser. The fields give every test one NotificationManager and its shadow, so
 * notifications are read back by id, 9 for messages and 1 for downloads. The app folder is cleared
 * before each test, so a zip left by one download cannot satisfy another test's file checks.
 */
package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.messaging.CheckMessage;
import com.bit.mizzimadailynews.messaging.SampleAlarmReceiver;
import com.bit.mizzimadailynews.messaging.XMLParserForLink;
import com.bit.mizzimadailynews.object.AdvObj;
import com.bit.mizzimadailynews.object.IssueObj;
import com.bit.mizzimadailynews.system.IssuesDownload1;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 20, 21, 23 and 24: the full-screen ad, message notifications, the notifying download and the link parser. */
@RunWith(HostRunner.class)
public class MessagingJobsTest {

	private final Application ctx = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow reads back, by id, what the app posted, with no real status bar.
	 */
	private final ShadowNotificationManager notes = shadowOf(manager);

	@Before
	public void clear() {
		// Clearing runs before each test so the existence checks on issue zips see only this
		// test's files.
		Host.clearAppFolder();
	}

	@Test
	public void fillScreenShowsTheAdsLargeImage() throws Exception {
		// Home is started for its ad fetch; the ads land in the ORMLite database, which the test
		// polls until it holds at least one.
		Robolectric.buildActivity(Home.class).setup();
		Dao<AdvObj, ?> ads = new DatabaseManager(ctx).getDao(AdvObj.class);
		Host.idleUntil(() -> ads.countOf() > 0);
		// The first stored AdvObj is passed under the adv extra, which FillScreen reads.
		Intent intent = new Intent(ctx, FillScreen.class).putExtra("adv", ads.queryForAll().get(0));
		ImageView image = (ImageView) Robolectric.buildActivity(FillScreen.class, intent).setup().get().findViewById(R.id.emptyAdv);
		// Picasso hands its image over after a 200 ms batch delay on the looper clock: the ad's 480 x 240 image, not the 64 x 64 placeholder
		Host.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 480;
		});
		// Without the extra, FillScreen shows no drawable at all.
		assertNull(((ImageView) Robolectric.buildActivity(FillScreen.class).setup().get().findViewById(R.id.emptyAdv)).getDrawable());
	}

	@Test
	public void alarmRaisesANotificationOnlyForANewerMessage() throws Exception {
		// An interval of 60 in the preferences must become an alarm repeat of 60 * 60000 =
		// 3,600,000 ms, so the stored value is read as minutes.
		Host.prefs().edit().putInt("message_ping_interval", 60).putString("message_link", "http://api.newsapp.example/api/message").commit();
		Robolectric.buildActivity(Home.class).setup();
		ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm's PendingIntent must target SampleAlarmReceiver.
		assertEquals(SampleAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(60 * 60000L, alarm.interval);
		// Sending the PendingIntent delivers it as the alarm would, and the message notification
		// is then awaited under id 9.
		alarm.operation.send();
		Host.idleUntil(() -> notes.getNotification(9) != null);
		assertEquals("Check it out!", shadowOf(notes.getNotification(9)).getContentText());
		assertNotNull(notes.getNotification(9).contentIntent);
		// push_message_id records the message just notified; NewsServer's /api/message returns the
		// one with the highest id.
		assertEquals(2, Host.prefs().getInt("push_message_id", 0));
		manager.cancelAll();
		// A second check of the same message must raise nothing. CheckMessage is run directly and
		// waited on, then the looper is idled so its main-thread result runs before the count is
		// taken.
		new CheckMessage(ctx).execute().get(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notes.size());
	}

	@Test
	public void downloadNotifiesItsProgressAndItsError() throws Exception {
		// get waits for the background download, and the idle afterwards lets the main-thread
		// steps post their notifications.
		new IssuesDownload1(ctx, "edition_3", new IssueObj()).execute("http://apps.dailynews.example/issues/edition_3.zip").get(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// The saved file must open as a valid zip, not just exist.
		assertTrue(new ZipFile("/data/data/com.bit.mizzimadailynews/issues/edition_3.zip").isValidZipFile());
		// Progress uses notification id 1 with a custom contentView, titled with the issue name.
		assertNotNull(notes.getNotification(1).contentView);
		assertEquals("edition_3", shadowOf(notes.getNotification(1)).getContentTitle());
		assertNotNull(notes.getNotification(1).contentIntent);
		try {
			new IssuesDownload1(ctx, "edition_2", new IssueObj()).execute("http://apps.dailynews.example/issues/edition_2.zip").get(15, TimeUnit.SECONDS);
		} catch (CancellationException failed) {
			// the task cancels itself after a failure
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The failed download reuses id 1, replacing the progress notification with the error
		// ticker.
		assertEquals("edition_2, download error!", notes.getNotification(1).tickerText.toString());
		// A failed download must leave no partial zip behind.
		assertFalse(new File("/data/data/com.bit.mizzimadailynews/issues/edition_2.zip").exists());
		// The title and text are joined with a space, so they must read as "Connection error..."
		// and "Try again!".
		assertEquals("Connection error... Try again!", shadowOf(notes.getNotification(1)).getContentTitle() + " "
				+ shadowOf(notes.getNotification(1)).getContentText());
		try {
			new IssuesDownload1(ctx, "edition_9", new IssueObj()).execute(Host.droppedDownload()).get(15, TimeUnit.SECONDS);
		} catch (CancellationException failed) {
			// cancelled once the connection dropped
		}
		// Polling is needed here because the zip can be deleted after get has already returned.
		Host.idleUntil(() -> !new File("/data/data/com.bit.mizzimadailynews/issues/edition_9.zip").exists());
	}

	@Test
	public void linkParserReadsEachTag() {
		// One document holds every tag, including the message fields nested inside message.
		String xml = "<central><news_link_android>n</news_link_android><message_link>m</message_link>"
				+ "<message_interval>5</message_interval><message_ping_interval>7</message_ping_interval><ads_link>a</ads_link>"
				+ "<config_link>c</config_link><message><message_decr>d</message_decr><message_type>t</message_type>"
				+ "<action_type>at</action_type><language>l</language><url>u</url></message></central>";
		XMLParserForLink p = new XMLParserForLink();
		// Input that is not XML gives null rather than an exception.
		assertNull(p.getLinkFromCentral("not xml"));
		// Each getter reads one tag; joining the six results with spaces checks them all, in
		// order, with one assertion.
		assertEquals("n m 5 7 a c", String.join(" ", p.getLinkFromCentral(xml), p.getMessageFromCentral(xml), p.getIntervalFromCentral(xml),
				p.getPingIntervalFromCentral(xml), p.getAdvFromCentral(xml), p.getConfigLinkFromCentral(xml)));
		// The five message getters read the tags nested inside the message element.
		assertEquals("d t at l u", String.join(" ", p.getMessageDes(xml), p.getMessageType(xml), p.getMessageActionType(xml),
				p.getMessageLanguage(xml), p.getMessageUrl(xml)));
	}
}

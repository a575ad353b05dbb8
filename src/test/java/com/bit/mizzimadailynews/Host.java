package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.bit.mizzimadailynews.system.Constants;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the main looper run until the app's callbacks and AsyncTasks have answered,
 * the activity that the running one started, and the dialog that shows.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper until done answers true (15 s at most), as the system would between events. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}

	/** Clicks a view and runs the main looper once. */
	public static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity that the app starts, checks its class and launches it with that intent. */
	public static <T extends Activity> T follow(Class<T> type) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (next[0] == null) {
					next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
				return next[0] != null;
			}
		});
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Waits until the showing AlertDialog has this message (a progress dialog shown meanwhile is not it). */
	public static void dialogSays(final String message) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && latest.isShowing()
						&& message.equals(String.valueOf(shadowOf(latest).getMessage()));
			}
		});
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The app's fixed data folder (Constants.BASEDIR) lives on this machine's disk: each test starts without it. */
	public static void clearAppFolder() {
		Util.deleteDirectory(new File(Constants.BASEDIR));
	}

	/** How many receivers the app's LocalBroadcastManager holds for this action. */
	public static int localReceivers(String action) {
		Map<String, List<?>> actions = ReflectionHelpers.getField(
				LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mActions");
		return actions.containsKey(action) ? actions.get(action).size() : 0;
	}

	/** The address of one download on this machine whose connection drops after its first 1024 of 4096 bytes. */
	public static String droppedDownload() throws IOException {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (ServerSocket s = server; Socket client = s.accept()) {
				client.getInputStream().read(new byte[65536]);
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes("UTF-8"));
				client.getOutputStream().write(new byte[1024]);
				Thread.sleep(1000);
				client.setSoLinger(true, 0); // the close resets the connection
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://localhost:" + server.getLocalPort() + "/dropped.zip";
	}
}

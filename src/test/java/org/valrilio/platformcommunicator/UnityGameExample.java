// Does a Unity game's part: launches PlatformCommunicator and makes the calls that the game's C# makes.
// Started by: mvn -B test -Dtest=UnityGameExample
package org.valrilio.platformcommunicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityGameExample
{
	@Test
	public void play()
	{
		// Sends log output, including the stub agent's lines, to the console so that a run shows
		// each event.
		ShadowLog.stream = System.out;
		// Stops at resume rather than calling setup(), which is enough for the static calls below
		// to find the activity.
		ActivityController<PlatformCommunicator> game = Robolectric.buildActivity(PlatformCommunicator.class).create().start().resume();
		PlatformCommunicator.startAnalytics("GAME-KEY");
		PlatformCommunicator.logSessionStart("2026-12-16 10:00", 3);
		PlatformCommunicator.showOkPopup("Welcome", "Level 1 unlocked", "OK");
		// Throws a NullPointerException if the popup was not shown, because there is no dialog to
		// shadow.
		ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("Popup: " + popup.getTitle() + " / " + popup.getMessage());
		PlatformCommunicator.askUserForRating("Rate us", "Enjoying the game?", "Rate", "Later", "market://details?id=org.valrilio.game");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued click handling, so that the store intent exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Is null, and the println below throws, unless the positive click started the view
		// intent.
		Intent started = shadowOf(game.get()).getNextStartedActivity();
		System.out.println("Started: " + started.getAction() + " " + started.getData());
		PlatformCommunicator.logEndOfLevel(1, 4, 3, true, 42.5f, false);
		PlatformCommunicator.endAnalytics();
		// Destroying the activity is expected to clear PlatformCommunicator.mInstance, as the
		// other test checks.
		game.destroy();
	}
}

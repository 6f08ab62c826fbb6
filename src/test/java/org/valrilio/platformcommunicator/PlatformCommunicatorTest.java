/*
 * Runs PlatformCommunicator under Robolectric and checks its static entry points. Each test gets a
 * freshly set-up activity, makes a static call, then inspects what it left behind: the newest
 * FlurryAgent log line, the newest AlertDialog or the next started Intent. Analytics checks match
 * substrings of the stub agent's log text rather than a parsed map. Dialog tests click a button
 * and then idle the main looper, so that work queued on the main thread runs before the log or the
 * started intent is read.
 */
package org.valrilio.platformcommunicator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformCommunicatorTest
{
	/**
	 * Reassigned before every test, so no test sees an activity that another test destroyed or
	 * left dialogs on.
	 */
	ActivityController<PlatformCommunicator> controller;
	PlatformCommunicator activity;

	@Before
	public void launch()
	{
		// setup() drives the activity through create, start, postCreate, resume and visible, so
		// the static calls find a live instance.
		controller = Robolectric.buildActivity(PlatformCommunicator.class).setup();
		activity = controller.get();
	}

	/**
	 * Checks only the newest line under the tag; if nothing was logged, get(-1) throws instead of
	 * failing the assertion. The failure message is the whole line, for example one containing
	 * didClickOk=1.
	 */
	static void assertLogged(String... parts)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		String last = logs.get(logs.size() - 1).msg;
		for (String part : parts)
			assertTrue(last, last.contains(part));
	}

	Intent startedIntent()
	{
		// Takes the intent off the shadow's queue and gives null when none is waiting, so each
		// started intent is seen once.
		return shadowOf(activity).getNextStartedActivity();
	}

	void assertViewStarted(String url)
	{
		// filterEquals compares action, data, type, class, package and categories but not extras.
		assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).filterEquals(startedIntent()));
	}

	@Test
	public void staticCallsReachTheActivityUntilItIsDestroyed()
	{
		assertSame(activity, PlatformCommunicator.mInstance);
		controller.destroy();
		assertNull(PlatformCommunicator.mInstance);
	}

	@Test
	public void backButtonLeavesTheActivityRunning()
	{
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void analyticsSessionStartsWithItsKeyAndEnds()
	{
		PlatformCommunicator.startAnalytics("KEY1");
		assertLogged("session start KEY1");
		PlatformCommunicator.endAnalytics();
		assertLogged("session end");
	}

	@Test
	public void gameEventsAreLoggedWithTheirParameters()
	{
		// Every event is expected to carry the device API level in this form.
		String os = "OSVersion=" + Build.VERSION.SDK_INT;
		PlatformCommunicator.logEndOfLevel(2, 5, 3, true, 12.5f, false);
		// Booleans are expected as 1 and 0 and the float as 12.5, so true and false here must give
		// isTimeAttackUnlocked=1 and didBeatTargetTime=0.
		assertLogged("LevelCompleted", "lockNum=2", "cogNum=5", "starsAchieved=3", "isTimeAttackUnlocked=1", "completionTime=12.5", "didBeatTargetTime=0", os);
		PlatformCommunicator.logSessionStart("2026-01-01", 7);
		assertLogged("NewSessionStart", "firstRunDateTime=2026-01-01", "numOfSessionsPlayed=7", os);
		PlatformCommunicator.logIAPPurchase("gems");
		assertLogged("ProductPurchase", "productId=gems", os);
		PlatformCommunicator.logAchievementUnlock("ach");
		assertLogged("AchievementUnlock", "achievementId=ach", os);
		PlatformCommunicator.logLeaderboardScore("board", 900);
		assertLogged("LeaderboardScorePost", "leaderboardId=board", "leaderboardScore=900", os);
	}

	@Test
	public void okPopupShowsOnlyWithMessageAndLabel()
	{
		// An empty message or an empty button label must show nothing, so no dialog exists until
		// the third call.
		PlatformCommunicator.showOkPopup("T", "", "OK");
		PlatformCommunicator.showOkPopup("T", "M", "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PlatformCommunicator.showOkPopup("T", "M", "OK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle());
		assertEquals("M", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void openUrlStartsViewIntentUnlessEmpty()
	{
		// An empty URL must not start an activity.
		PlatformCommunicator.openURLInBrowser("");
		assertNull(startedIntent());
		PlatformCommunicator.openURLInBrowser("https://example.org/");
		assertViewStarted("https://example.org/");
	}

	@Test
	public void ratingDialogLogsTheChoiceAndOpensTheStoreOnOk()
	{
		// An empty negative label suppresses the dialog, just as an empty OK label does for the
		// popup.
		PlatformCommunicator.askUserForRating("T", "M", "OK", "", "market://x");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PlatformCommunicator.askUserForRating("T", "M", "OK", "No", "market://x");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is not cancelable, so the user has to pick one of the two buttons.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLogged("AskedUserForRating", "didClickOk=0");
		// Declining logs the choice but opens no store page.
		assertNull(startedIntent());
		PlatformCommunicator.askUserForRating("T", "M", "OK", "No", "market://x");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLogged("AskedUserForRating", "didClickOk=1");
		assertViewStarted("market://x");
		// From here on, startActivity throws ActivityNotFoundException when nothing resolves the
		// intent. The test expects the choice to be logged anyway and nothing to be started, with
		// no exception reaching the test.
		shadowOf(activity.getApplication()).checkActivities(true);
		PlatformCommunicator.askUserForRating("T", "M", "OK", "No", "market://x");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLogged("AskedUserForRating", "didClickOk=1");
		assertNull(startedIntent());
	}
}

/*
 * Starts and advances screens under Robolectric the way a user reaches them. launch() builds the
 * launcher and the home screen it opens, open() taps a view and starts the screen that tap asked
 * for, and start() builds any screen from an intent. Each of them ends with idle(), which runs due
 * main-looper work while moving the clock, so views and callbacks have settled before a test reads
 * them.
 */
package com.obbevik.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Starts screens the way a user reaches them: the launcher, then taps. */
public class Route {

	/**
	 * Lets the main looper run with the clock moving on, as on a device, until nothing is due within
	 * a second: a pull-to-refresh header that reposts itself until its scroll ends then ends too.
	 */
	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Capped at 1000 tasks, so a task that keeps reposting itself within the second cannot
		// hang the test.
		for (int i = 0; i < 1000; i++) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			// A next time of 0 means nothing is queued. For example, a task due 300 ms ahead gets
			// run, while one due 1500 ms ahead stops the loop and stays queued.
			if (next == 0 || next > SystemClock.uptimeMillis() + 1000) {
				return;
			}
			// Moves the clock 5 ms per task, so a task that reposts itself with a delay sees time
			// pass.
			ShadowSystemClock.advanceBy(5, TimeUnit.MILLISECONDS);
			looper.runOneTask();
		}
	}

	/** Lets the main looper run until done says so (replies from other threads), at most 5 s of wall time. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 250 rounds with a 20 ms sleep come to 5 s of wall time at most, not counting the time
		// idle() takes.
		for (int i = 0; i < 250; i++) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The launcher screen, which opens the home screen; the first-run tip it starts is taken. */
	public static ActivityController<IndexActivity> launch() {
		// The intent the launcher started is passed on to IndexActivity, so the home screen gets
		// the same extras.
		Intent start = shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getNextStartedActivity();
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class, start).setup();
		idle();
		// Pops the first-run tip's intent so that later getNextStartedActivity calls only see what
		// a test's taps start.
		shadowOf(index.get()).getNextStartedActivity();
		return index;
	}

	/** Taps the view and starts the screen the tap asked for. */
	public static Activity open(Activity from, int id) throws Exception {
		// Clears earlier started intents so the read after the tap is the one the tap caused; if
		// the tap starts nothing, start() fails on a null intent.
		shadowOf(from).clearNextStartedActivities();
		from.findViewById(id).performClick();
		idle();
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The class is loaded by the component's name, so the intent must name an explicit
		// component.
		Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}
}

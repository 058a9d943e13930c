/*
 * Polling helper for tests whose app code works on other threads. Between checks it advances the
 * main looper's clock, running whatever was posted, and then sleeps briefly so background threads
 * can progress.
 */
package com.milenix.app.onlinelecture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper in steps of 100 ms while the app's own threads work, until done holds. */
public class Drive {
    public static boolean until(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds * 1000L is computed as a long, so large values don't overflow int. The deadline
        // is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // done is tested before any idling, so a condition that already holds returns true at
        // once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }
}

// Stand-in for the game host: its Activity calls init, its native side (played here by a shadow)
// calls the rest through JNI and receives onLoginSuccess. Run under Robolectric by README's start
// command; ucSdkExit ends the JVM with System.exit(0), as in the game.
package com.privelia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric runs run() on a simulated Android, with NativeSide standing in for SdkManager's
 * onLoginSuccess.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.NativeSide.class)
public class GameHost {
	/**
	 * Only onLoginSuccess is replaced; it prints the session id the game's native side would
	 * receive.
	 */
	@Implements(SdkManager.class)
	public static class NativeSide {
		@Implementation
		protected static void onLoginSuccess(String sessionId) {
			System.out.println("native onLoginSuccess sessionId=" + sessionId);
		}
	}

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to the console, so the SDK stub's call log shows in the
		// run.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both ids must be positive, or the SDK stub refuses init.
		UCSdkConfig.cpId = 1;
		UCSdkConfig.gameId = 2;
		SdkManager.init(activity);
		idle();
		SdkManager.login();
		idle();
		SdkManager.doCharge(System.getProperty("order"));
		idle();
		// Waits at most about 5 s (50 rounds of 100 ms) while the charge's dialog shows, so the
		// order fetch can finish.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			idle();
			Thread.sleep(100);
		}
		SdkManager.logout();
		idle();
		SdkManager.ucSdkExit();
		idle();
	}

	/**
	 * Runs only tasks already posted to the main looper and never waits for other threads.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

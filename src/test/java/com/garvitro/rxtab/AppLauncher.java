package com.garvitro.rxtab;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;

import com.garvitro.rxtab.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

/**
 * The start command (not a test of a job): opens the app as a user does, from the launcher, then follows the steps of
 * -Dapp.click, separated by ';': "type:FIELD=TEXT" (FIELD is a hint, a text or an id name), "tap:TEXT", "long:TEXT",
 * "menu:TITLE", "back", "wait:MILLIS" (time passes, the device's clock too), "date:YYYY-MM-DD" (sets the shown date
 * picker) and "pick:PATH" (answers the device's file picker with that file). After the start and each step it prints
 * the screen's texts, a new toast, what the app handed to the device (intents, SMS) and saves target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	private int toasts;
	private int handed;
	private Object sms;

	@Test
	public void launch() throws Exception {
		com.garvitro.rxtab.server.TestServer.startIfNeeded();
		AppHost host = new AppHost();
		host.start(new Intent(Intent.ACTION_MAIN).setClass(host.app(), SplashActivity.class)
				.addCategory(Intent.CATEGORY_LAUNCHER));
		show(host, 0, "start");
		Thread.sleep(5500);
		host.settle();
		show(host, 1, "after the splash");
		String steps = System.getProperty("app.click", "");
		int n = 2;
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			int c = step.indexOf(':');
			String verb = c < 0 ? step : step.substring(0, c);
			String arg = c < 0 ? "" : step.substring(c + 1);
			switch (verb) {
			case "type":
				int eq = arg.indexOf('=');
				host.type(arg.substring(0, eq), arg.substring(eq + 1));
				break;
			case "tap":
				host.tap(arg);
				break;
			case "long":
				host.longTap(arg);
				break;
			case "menu":
				host.menu(arg);
				break;
			case "back":
				host.back();
				break;
			case "wait":
				// a second at a time, so an alarm goes off when it falls due and its work has the rest of the wait
				for (long left = Long.parseLong(arg); left > 0; left -= 1000) {
					Thread.sleep(Math.min(left, 1000));
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 1000)));
					host.deliverDueAlarms();
				}
				host.settle();
				break;
			case "date":
				LocalDate day = LocalDate.parse(arg);
				host.date(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
				break;
			case "pick":
				host.pick(new File(arg));
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + step);
			}
			show(host, n++, step);
		}
	}

	private void show(AppHost host, int n, String what) throws Exception {
		File png = new File(String.format("target/screens/%02d.png", n));
		host.snapshot(png);
		System.out.println("==== " + n + ": " + what + " -> " + host.current().getClass().getSimpleName() + " (" + png + ")");
		System.out.print(host.texts());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (; handed < host.handedOver.size(); handed++) {
			System.out.println("device: " + describe(host.handedOver.get(handed)));
		}
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		if (sent != null && sent != sms) {
			sms = sent;
			System.out.println("device: SMS to " + sent.getDestinationAddress() + ": " + String.join("", sent.getParts()));
		}
	}

	/** The intent's action, data, type and extras (an intent inside, as a chooser's, in brackets). */
	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			sb.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			sb.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				sb.append(' ').append(key).append('=').append(value instanceof Intent ? "(" + describe((Intent) value) + ")" : value);
			}
		}
		return sb.toString();
	}
}

package com.garvitro.rxtab;

import android.content.Intent;

import com.garvitro.rxtab.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (not a test of a job): opens the app as a user does, from the launcher, then follows the steps of
 * -Dapp.click, separated by ';': "type:FIELD=TEXT" (FIELD is a hint, a text or an id name), "tap:TEXT", "long:TEXT",
 * "menu:TITLE", "back", "wait:MILLIS". After the start and each step it prints the screen's texts and saves
 * target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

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
				Thread.sleep(Long.parseLong(arg));
				host.settle();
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
	}
}

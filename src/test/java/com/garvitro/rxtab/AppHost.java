package com.garvitro.rxtab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the device for tests and the start command: starts the activities the app asks for (as the
 * system would, from the manifest), hands results back, and lets a caller read, type into and tap the current screen.
 */
public class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> requested = new ArrayList<>();
	private Activity last;
	private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
	/** The services the app started, in order; each was run as the system runs it. */
	public final List<Intent> servicesRun = new ArrayList<>();
	/** The intents the app handed to the device (viewer, share, SMS, pickers, installer), in order. */
	public final List<Intent> handedOver = new ArrayList<>();
	/** The screen that asked the device for a result, and its request: answered by pick(). */
	private Activity asking;
	private ShadowActivity.IntentForResult pending;

	@SuppressWarnings("unchecked")
	public AppHost() {
		// a device always has its id; Robolectric's has none
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// the app is made for a phone: telephony, and an SMS service (Robolectric has none; the subscription is 1)
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		try {
			Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
			Object sms = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] { isms },
					(proxy, m, args) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false
							: m.getName().equals("asBinder") ? new Binder() : null);
			ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) isms, (IInterface) sms);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// a new device has sent no SMS (Robolectric keeps its default SmsManager from test to test)
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// background tasks finish before the screen is read, so every run sees the same order
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the given screen as the launcher or another screen would, then follows what it starts. */
	public Activity start(Intent intent) {
		open(intent, -1);
		return settle();
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(new Intent(app(), cls));
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
					while (stack.size() > i + 1) {
						close(stack.remove(stack.size() - 1));
						requestCodes.remove(requestCodes.size() - 1);
						requested.remove(requested.size() - 1);
					}
					stack.get(i).newIntent(intent);
					if (stopped.remove(stack.get(i))) {
						stack.get(i).restart().resume();
					}
					return;
				}
			}
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
			if (!stack.isEmpty() && !current().isFinishing()) {
				// the screen below goes to the background, as on a device
				stopped.add(stack.get(stack.size() - 1).pause().stop());
			}
			stack.add(ctl);
			requestCodes.add(requestCode);
			requested.add(intent);
			last = ctl.get();
			ctl.setup().windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the pending main-thread work and starts the screens that were asked for, until nothing moves. */
	public Activity settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = false;
			// the started-screen record is the device's, not the screen's: any screen reads it
			Activity top = last;
			if (top != null) {
				ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
				if (next != null) {
					// an implicit intent opens the app's screen that declares it; others are the device's part
					ResolveInfo ri = next.intent.getComponent() != null ? null : app().getPackageManager().resolveActivity(next.intent, 0);
					boolean ours = ri != null && app().getPackageName().equals(ri.activityInfo.packageName);
					if (ours || next.intent.getComponent() != null) {
						// the record of plain starts keeps only what was handed to the device
						Intent head = shadowOf(app()).peekNextStartedActivity();
						if (head != null && head.filterEquals(next.intent)) {
							shadowOf(app()).getNextStartedActivity();
						}
					}
					if (ours) {
						open(new Intent(next.intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name), next.requestCode);
						requested.set(requested.size() - 1, next.intent);
					} else if (next.intent.getComponent() != null) {
						open(next.intent, next.requestCode);
					} else {
						handedOver.add(next.intent);
						if (next.requestCode >= 0) {
							asking = current();
							pending = next;
						}
					}
					moved = true;
				}
			}
			Intent service = shadowOf(app()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				servicesRun.add(service);
				runService(service);
				moved = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					int rc = requestCodes.get(i);
					close(stack.remove(i));
					requestCodes.remove(i);
					Intent request = requested.remove(i);
					if (rc >= 0 && i > 0) {
						ShadowActivity s = shadowOf(a);
						shadowOf(stack.get(i - 1).get()).receiveResult(request, s.getResultCode(), s.getResultIntent());
					}
					if (i > 0 && i == stack.size() && stopped.remove(stack.get(i - 1))) {
						stack.get(i - 1).restart().resume();
					}
					moved = true;
				}
			}
			if (!moved) {
				break;
			}
		}
		return current();
	}

	/** A first start as a user makes it: the trial, the profile (PIN 1234, a location), then the PIN; ends on home. */
	public Activity signIn() {
		toLogin();
		type("txtLgnPwd", "1234");
		return current();
	}

	/** A first start up to the PIN screen. */
	public Activity toLogin() {
		start(com.garvitro.rxtab.activity.MainActivity.class);
		type("PIN (4 digits)", "1234");
		type("Confirm PIN", "1234");
		tap("Add Location");
		type("Name", "City Clinic");
		tap("OK");
		tap("OK");
		return current();
	}

	private void close(ActivityController<? extends Activity> ctl) {
		if (!stopped.remove(ctl)) {
			ctl.pause().stop();
		}
		ctl.destroy();
	}

	/** Runs a started service as the system does; an IntentService handles its intent at once. */
	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)
					&& cls.getMethod("onStartCommand", Intent.class, int.class, int.class).getDeclaringClass() == IntentService.class) {
				Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
			} else {
				Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The alarms that have fallen due go off, as on a phone (Robolectric's AlarmManager only records them). */
	public Activity deliverDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			boolean rtc = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
			if (a.getTriggerAtMs() <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
				alarms.fireAlarm(a);
			}
		}
		return settle();
	}

	/** Answers the pending request for a file (a chooser or a pick) with this one, as the device's picker does. */
	public void pick(File file) {
		if (pending == null) {
			throw new AssertionError("Nothing asks for a file:\n" + texts());
		}
		shadowOf(asking).receiveResult(pending.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		pending = null;
		settle();
	}

	/** Sets the shown date picker to the day (month 1-12), as a user turns its wheels; OK is tapped after. */
	public void date(int year, int month, int day) {
		((DatePickerDialog) dialog()).updateDate(year, month - 1, day);
		settle();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The screen on top is made again from its saved state, as a device does when it is turned. */
	public Activity rotate() {
		last = stack.get(stack.size() - 1).recreate().get();
		return settle();
	}

	/** Back closes a showing dialog first, as on a device. */
	public void back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			current().onBackPressed();
		}
		settle();
	}

	/** The root view the user sees now: a showing dialog, else the current screen. */
	public View screen() {
		View popup = popup();
		if (popup != null) {
			return popup;
		}
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** A pop-up window on top (a drop-down list or pop-up menu), if one shows. */
	private View popup() {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = wm.getRootView(names[i]);
			if (root != null && root.getClass().getName().startsWith("android.widget.PopupWindow") && root.isShown()) {
				return root;
			}
		}
		return null;
	}

	/** The dialog on top of the current screen, if any: the last shown that still shows. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// a dialog of a closed screen is gone; a context menu's dialog belongs to the window, not to a screen
			if (d.isShowing() && (!(c instanceof Activity) || c == current())) {
				return d;
			}
		}
		return null;
	}

	/** The visible texts of the screen, one a line; empty fields show their hint in brackets. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		collect(screen(), sb);
		Menu menu = menu();
		if (menu != null && menu.size() > 0) {
			sb.append("menu:");
			for (int i = 0; i < menu.size(); i++) {
				sb.append(" [").append(menu.getItem(i).getTitle()).append("]");
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString();
			if (s.isEmpty() && t instanceof EditText && t.getHint() != null) {
				s = "[" + t.getHint() + "]";
			}
			if (t instanceof CompoundButton) {
				s = (((CompoundButton) t).isChecked() ? "(x) " : "( ) ") + s;
			}
			if (!s.trim().isEmpty()) {
				sb.append(s.trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** The first shown view, in the screen's order, whose text, hint or id name is the given one. */
	public View find(String key) {
		List<View> found = new ArrayList<>();
		find(screen(), key, found);
		if (found.isEmpty()) {
			throw new AssertionError("No view \"" + key + "\" on the screen:\n" + texts());
		}
		return found.get(0);
	}

	private void find(View v, String key, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() > 0 && v.getResources() != null) {
			try {
				if (key.equals(v.getResources().getResourceEntryName(v.getId()))) {
					found.add(v);
				}
			} catch (RuntimeException ignored) {
				// a generated id has no name
			}
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (key.equals(t.getText().toString().trim()) || (t.getHint() != null && key.equals(t.getHint().toString()))) {
				found.add(v);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				find(g.getChildAt(i), key, found);
			}
		}
	}

	/** Taps the view; a row of a list is tapped as the list's item, also one scrolled out of sight. */
	public void tap(String key) {
		List<View> shown = new ArrayList<>();
		find(screen(), key, shown);
		if (!shown.isEmpty() && shown.get(0).isClickable()) {
			// a row's own clickable text takes the finger before its list does, as on a device
			shown.get(0).performClick();
			settle();
			return;
		}
		AdapterView<?> holder = listHolding(screen(), key);
		if (holder != null) {
			for (int pos = 0; pos < holder.getCount(); pos++) {
				if (key.equals(String.valueOf(holder.getItemAtPosition(pos)))) {
					holder.performItemClick(holder.getChildAt(pos - holder.getFirstVisiblePosition()), pos, holder.getItemIdAtPosition(pos));
					settle();
					return;
				}
			}
		}
		View v = find(key);
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			View parent = (View) p.getParent();
			if (parent instanceof AdapterView && !v.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				settle();
				return;
			}
		}
		// a label inside a clickable row or tab is tapped through it
		View target = v;
		while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
			target = (View) target.getParent();
		}
		(target.isClickable() ? target : v).performClick();
		settle();
	}

	private AdapterView<?> listHolding(View v, String key) {
		if (v instanceof AdapterView && v.isShown()) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int pos = 0; pos < list.getCount(); pos++) {
				if (key.equals(String.valueOf(list.getItemAtPosition(pos)))) {
					return list;
				}
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> found = listHolding(g.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void longTap(String key) {
		find(key).performLongClick();
		settle();
	}

	/** Types into the field with that hint, text or id name (a field before a label of the same text). */
	public void type(String key, String text) {
		List<View> found = new ArrayList<>();
		find(screen(), key, found);
		TextView t = (TextView) find(key);
		for (View v : found) {
			if (v instanceof EditText) {
				t = (EditText) v;
				break;
			}
		}
		t.requestFocus();
		t.setText(text);
		settle();
	}

	public Menu menu() {
		Toolbar bar = toolbar(current().getWindow().getDecorView());
		return bar == null ? null : bar.getMenu();
	}

	private Toolbar toolbar(View v) {
		if (v instanceof Toolbar) {
			return (Toolbar) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				Toolbar t = toolbar(g.getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Picks the options-menu item with the given title, as a tap on the tool bar does. */
	public void menu(String title) {
		Menu menu = menu();
		MenuItem item = menu == null ? null : item(menu, title);
		if (item == null) {
			throw new AssertionError("No menu item \"" + title + "\":\n" + texts());
		}
		current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
	}

	private MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			if (title.contentEquals(it.getTitle())) {
				return it;
			}
			if (it.hasSubMenu()) {
				MenuItem sub = item(it.getSubMenu(), title);
				if (sub != null) {
					return sub;
				}
			}
		}
		return null;
	}

	/** Saves what the screen shows as a PNG. */
	public void snapshot(File png) throws Exception {
		View root = screen();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

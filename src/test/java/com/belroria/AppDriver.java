package com.belroria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a phone would: the main looper's clock follows real time
 * (the app's threads sleep and talk to the router stand-in in real time), and every activity
 * that the app starts is created and shown in its turn.
 */
public class AppDriver {

	private static final long TICK_MS = 50;

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

	/** Starts the activity that the intent names, as the launcher would. */
	public Activity launch(Intent intent) {
		show(intent);
		return current();
	}

	public Activity current() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Lets the app run its own course for the given time. */
	public void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			tick();
		}
	}

	/** Runs the app until the condition holds; false when it did not within the time. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			tick();
		}
		return true;
	}

	/** Runs the app until the current activity is of the given class, and gives it. */
	public <T extends Activity> T runUntilShown(Class<T> cls, long timeoutMs) {
		if (!runUntil(() -> cls.isInstance(current()), timeoutMs)) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", showing " + describe());
		}
		return cls.cast(current());
	}

	private void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
		follow();
		try {
			Thread.sleep(TICK_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Shows each activity the app has started, and drops the finished ones. */
	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				show(next);
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).get().isFinishing()) {
				boolean top = i == mStack.size() - 1;
				close(i);
				if (top && !mStack.isEmpty()) {
					mStack.get(mStack.size() - 1).restart().resume();
				}
			}
		}
	}

	private void show(Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			clearTop(intent.getComponent().getClassName());
		}
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).pause().stop();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Finishes the activities from the given one up, or all of them when it is not in the stack,
	 * so that it is created again with the new intent.
	 */
	private void clearTop(String className) {
		int from = 0;
		for (int i = 0; i < mStack.size(); i++) {
			if (mStack.get(i).get().getClass().getName().equals(className)) {
				from = i;
			}
		}
		while (mStack.size() > from) {
			mStack.get(mStack.size() - 1).get().finish();
			close(mStack.size() - 1);
		}
	}

	/** Destroys the activity at the given place; only the top one is still resumed. */
	private void close(int index) {
		ActivityController<? extends Activity> controller = mStack.remove(index);
		if (index == mStack.size()) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	/** The dialog that the current activity shows, if any. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == current() ? dialog : null;
	}

	/** The message of the current activity's alert dialog, or null. */
	public String dialogMessage() {
		Dialog dialog = dialog();
		if (!(dialog instanceof AlertDialog)) {
			return null;
		}
		CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
		return message == null ? null : message.toString();
	}

	/** The current activity, its dialog if one is up, and their visible texts. */
	public String describe() {
		Activity activity = current();
		if (activity == null) {
			return "(no activity)";
		}
		StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("Dialog:\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}

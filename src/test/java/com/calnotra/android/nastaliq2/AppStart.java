/*
 * Drives the app under Robolectric from a first activity through a list of user steps read from
 * system properties, printing the visible texts and saving a PNG of the screen after each step.
 * start builds the first activity, then idle runs the main looper and pushes every activity
 * started onto a stack. Each step then goes to run. find, id and show all work on the top of that
 * stack, and a showing dialog comes before the activity window. Intents without a component, such
 * as pickers, are kept in asker and asked so that a later pick step can answer them. Without such
 * an intent, asker is null.
 */
package com.calnotra.android.nastaliq2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the launcher SplashScreenActivity, its remote-config completion and
 * delay, then every activity it starts. Optional steps, -Dsteps="tap fabNewNote; type bodyText Hi; back":
 * tap ID (or its clickable parent), type ID TEXT, select ID POSITION, menu ID, popup POSITION (item of the
 * popup menu shown last), back, wait MS, grant PERMISSION... (as the user answering the system's request), pick FILE (answers the last
 * picker started). After each step it prints the texts on
 * screen and saves target/app-start-N.png. -Dactivity=CLASS starts another declared activity by intent.
 * Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart
{
	/**
	 * Activities in start order, newest at the head where push and peek work; the tail holds the
	 * first one started.
	 */
	private final Deque<Activity> stack = new ArrayDeque<>();
	/**
	 * The activity that last started an intent with no component, and that intent below; pick
	 * hands its result back through receiveResult.
	 */
	private Activity asker;
	private Intent asked;

	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // as a phone's is
		// The default is the launcher splash screen. -Dactivity replaces it with any class name,
		// which classOf loads, so the class has to be an Activity on the test classpath.
		String first = System.getProperty("activity", SplashScreenActivity.class.getName());
		// The empty package in setClassName only gives classOf a component to read the class name
		// from; setup() takes the activity through create, start and resume until it is visible.
		stack.push(Robolectric.buildActivity(classOf(new Intent().setClassName("", first))).setup().get());
		// 2000 ms covers the splash screen's wait, which SplashScreenActivityTest puts at 1500 ms
		// after remote config, so MainActivity is on the stack before the first screenshot.
		idle(2000);
		show(0, "start");
		// An unset property gives one empty string, which the loop skips, so only the start screen
		// is shown. "tap a; back" gives "tap a" and " back", and trim cleans the second.
		String[] steps = System.getProperty("steps", "").split(";");
		for (int i = 0; i < steps.length; i++)
		{
			String step = steps[i].trim();
			if (step.isEmpty()) continue;
			// The split makes at most three parts, so typed text keeps its spaces: "type bodyText
			// Hi there" becomes type, bodyText, "Hi there".
			run(step.split(" ", 3));
			idle(1500);
			// Screenshots are numbered by step index plus one, so a skipped empty step leaves a
			// gap in the file numbers.
			show(i + 1, step);
		}
	}

	/**
	 * step[0] is the verb, and step[1] and step[2] are its arguments; a verb given fewer arguments
	 * than it reads fails with an index exception.
	 */
	private void run(String[] step) throws InterruptedException
	{
		Activity top = stack.peek();
		switch (step[0])
		{
			// The climb reaches the nearest clickable ancestor, since an id often names an inner
			// text or icon; if no ancestor is clickable, the root View gets the click.
			case "tap": View v = find(step[1]); while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); v.performClick(); break;
			// The position counts within the list of the latest popup window, such as a row's
			// "more" menu; the view argument is null and the id is 0.
			case "popup": ((AdapterView<?>) shadowOf(top.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, Integer.parseInt(step[1]), 0); break;
			// A type step with no text clears the field.
			case "type": ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : ""); break;
			case "select": ((AdapterView<?>) find(step[1])).setSelection(Integer.parseInt(step[2])); break;
			// The name is resolved by id(), which tries the app's package first and then the
			// framework's.
			case "menu": shadowOf(top).clickMenuItem(id(step[1])); break;
			case "back":
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A showing dialog is closed before the activity gets the back press, so back acts
				// on whatever is uppermost.
				if (dialog != null && dialog.isShowing()) dialog.dismiss(); else top.onBackPressed();
				break;
			// This wait comes on top of the 1500 ms that start idles after every step.
			case "wait": idle(Long.parseLong(step[1])); break;
			// Answers the remembered request with RESULT_OK and a file: Uri for the given path.
			case "pick": shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new java.io.File(step[1])))); break;
			// The arguments are rejoined and then split on spaces, so any number of permission
			// names can follow grant.
			case "grant": shadowOf(top.getApplication()).grantPermissions(String.join(" ", java.util.Arrays.copyOfRange(step, 1, step.length)).split(" ")); break;
			default: throw new IllegalArgumentException("unknown step " + step[0]);
		}
	}

	/**
	 * Runs the main looper, giving the app's background threads (database) real time too, then follows
	 * the activities started and drops the finished ones.
	 */
	private void idle(long millis) throws InterruptedException
	{
		// Each round sleeps 100 ms of real time and then advances the looper by a fifth of millis
		// plus 1. For 2000 that is 5 × 401 = 2005 ms of looper time and 500 ms of real time.
		for (int round = 0; round < 5; round++)
		{
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 5 + 1));
			// The loop walks a copy, since push would change the deque while it is being walked.
			for (Activity activity : stack.toArray(new Activity[0]))
			{
				// getNextStartedActivity removes the intent it returns, so each start is handled
				// once.
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null) continue;
				// An explicit intent builds its activity with that intent, so its extras arrive.
				// Anything else, such as a chooser or picker, is printed and remembered.
				if (next.getComponent() != null)
					stack.push(Robolectric.buildActivity(classOf(next), next).setup().get());
				else
				{
					System.out.println("-> started: " + next + " " + next.getExtras());
					asker = activity;
					asked = next;
				}
			}
			while (stack.size() > 1 && stack.peek().isFinishing()) stack.pop();
			// The first activity can also go once finished, such as the splash screen under
			// MainActivity, as long as another activity remains.
			if (stack.peekLast().isFinishing() && stack.size() > 1) stack.removeLast();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent)
	{
		try
		{
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			// A class name that isn't on the classpath fails the run with the lookup error as the
			// cause.
			throw new IllegalStateException(e);
		}
	}

	private int id(String name)
	{
		// getIdentifier returns 0 for an unknown name, which then falls back to framework ids such
		// as android's content.
		int id = stack.peek().getResources().getIdentifier(name, "id", stack.peek().getPackageName());
		return id != 0 ? id : stack.peek().getResources().getIdentifier(name, "id", "android");
	}

	/**
	 * A showing dialog is searched first, then the top activity; a name found in neither gives
	 * null.
	 */
	private View find(String name)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id(name)) : null;
		return view != null ? view : stack.peek().getWindow().getDecorView().findViewById(id(name));
	}

	private void show(int n, String step) throws Exception
	{
		Activity top = stack.peek();
		// The header line holds the step number, the step text, the activity class and its title.
		System.out.println("== " + n + " [" + step + "] " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
		// A toolbar menu found in the view tree comes first; the shadow's options menu is the
		// fallback.
		Menu menu = actionMenu(top.getWindow().getDecorView());
		if (menu == null) menu = shadowOf(top).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++)
			if (menu.getItem(i).isVisible()) System.out.println("  menu: " + menu.getItem(i).getTitle());
		View root = top.getWindow().getDecorView();
		print(root, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
			root = dialog.getWindow().getDecorView();
		}
		// The sizes come from the dialog when one shows, so the picture is of the dialog alone;
		// Math.max keeps a view that has not been laid out at least 1×1 for createBitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/app-start-" + n + ".png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view, String indent)
	{
		// A view that is invisible or gone hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// A text view prints its text if it has any, a WebView prints its last URL, and a leaf
		// with an id prints that id. Groups only recurse, with the same indent, so the output is
		// flat.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		else if (view instanceof WebView)
			System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
		else if (view.getId() > 0 && !(view instanceof ViewGroup))
			System.out.println(indent + view.getClass().getSimpleName() + " #" + idName(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
	}

	/** The action bar's menu (the shadow keeps a menu only when onCreateOptionsMenu calls super). */
	private static Menu actionMenu(View view)
	{
		// The search is depth-first, and the first ActionMenuView found wins.
		if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) return menu;
		}
		return null;
	}

	private static String idName(View view)
	{
		try
		{
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch (Resources.NotFoundException e) // ids made at run time have no resource name
		{
			return String.valueOf(view.getId());
		}
	}
}

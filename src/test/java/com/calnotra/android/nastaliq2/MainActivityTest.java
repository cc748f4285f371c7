/*
 * Checks MainActivity's list screen, menu and ad banner, with notes written to the app's database
 * before the activity starts. Each test calls start, which builds the activity, idles until the
 * loading indicator hides and returns the toolbar menu that the assertions read. idle advances the
 * main looper and then sleeps as long in real time, giving the database's own threads time too.
 * After each test, closeDatabase closes the singleton and clears it.
 */
package com.calnotra.android.nastaliq2;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.db.NoteDataBase;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaliq2.dialog.AboutDialogFragment;
import com.calnotra.android.nastaliq2.prefs.AppPreferences;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import kotlinx.coroutines.GlobalScope;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;

	@After
	public void closeDatabase()
	{
		if (NoteDataBase.getInstance() != null) NoteDataBase.getInstance().close();
		// With the instance cleared, the next test's getDatabase does not get this closed database
		// back.
		NoteDataBase.setInstance(null);
	}

	@Test
	public void listShowsStoredNotesNewestFirstAndSwitchesViewMode() throws Exception
	{
		// The notes are stored in this order, so "newer" is inserted last; the assertions expect
		// it in the first row.
		store("older");
		store("newer");
		Menu menu = start();
		RecyclerView list = activity.findViewById(R.id.rcvMasterList);
		assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(R.id.body)).getText().toString());
		assertEquals("older", ((TextView) list.getChildAt(1).findViewById(R.id.body)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.tvNoData).getVisibility());
		assertTrue(menu.findItem(R.id.action_viewmode).isVisible());
		// getCreatedFromResId tells which drawable the icon was made from: the list-mode icon
		// before the toggle.
		assertEquals(R.drawable.ic_view_list_mode_24dp, shadowOf(menu.findItem(R.id.action_viewmode).getIcon()).getCreatedFromResId());

		// The toggle must switch the layout to a grid, store 1 under key_view_mode and swap the
		// icon.
		menu.performIdentifierAction(R.id.action_viewmode, 0);
		idle(100);
		assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
		assertEquals(1, AppPreferences.INSTANCE.getInt("key_view_mode", 0));
		assertEquals(R.drawable.ic_view_grid_mode_24dp, shadowOf(menu.findItem(R.id.action_viewmode).getIcon()).getCreatedFromResId());
	}

	@Test
	public void emptyListShowsNoDataWithoutViewModeItem()
	{
		Menu menu = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoData).getVisibility());
		assertFalse(menu.findItem(R.id.action_viewmode).isVisible());
	}

	@Test
	public void menuItemsAndBannerFollowTheScreen()
	{
		Menu menu = start();
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(menu.findItem(R.id.action_about).isVisible() && menu.findItem(R.id.action_license).isVisible());
		assertFalse(menu.findItem(R.id.action_share).isVisible());

		// The fab opens the editor, where share appears and the banner, about and privacy policy
		// go away.
		activity.findViewById(R.id.fabNewNote).performClick();
		idle(100);
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(menu.findItem(R.id.action_share).isVisible());
		assertFalse(menu.findItem(R.id.action_about).isVisible() || menu.findItem(R.id.action_privacypolicy).isVisible());

		FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // scan_advertise true
		// The navigation is done directly on the nav controller, after setting the defaults that
		// make the scan screen show the banner again.
		Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.action_addFragment_to_scanDocumentFragment);
		idle(100);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void aboutOpensFullScreenDialog()
	{
		start().performIdentifierAction(R.id.action_about, 0);
		idle(100);
		// The dialog is found as the second of the nav host's child fragments.
		AboutDialogFragment about = (AboutDialogFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(1);
		assertEquals(R.style.FullScreenDialogStyle, about.getTheme());
		assertTrue(about.getDialog().isShowing());
		// A MATCH_PARENT height shows that the full-screen style reached the dialog's window.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, about.getDialog().getWindow().getAttributes().height);
	}

	@Test
	public void privacyPolicyLoadsTheAssetPageWithoutBanner() throws Exception
	{
		start().performIdentifierAction(R.id.action_privacypolicy, 0);
		idle(100);
		WebView page = activity.findViewById(R.id.wvPrivacy);
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
		// open throws if the asset is missing, so this line checks that the loaded URL names a
		// real file.
		activity.getAssets().open("privacy_policy.html").close();
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void licencesOpenTheDeclaredLicencesActivity() throws Exception
	{
		start().performIdentifierAction(R.id.action_license, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OssLicensesMenuActivity.class.getName(), next.getComponent().getClassName());
		// getActivityInfo throws when the component is not declared in the manifest, so this call
		// is the check.
		activity.getPackageManager().getActivityInfo(next.getComponent(), 0);
	}

	/** Starts the list screen and runs it until the stored notes are shown; returns its options menu. */
	private Menu start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loop polls at most 100 times at 50 ms while progLoading is visible: up to 5 s of
		// looper time and about as much real time.
		for (int i = 0; i < 100 && activity.findViewById(R.id.progLoading).getVisibility() == View.VISIBLE; i++) idle(50);
		idle(100);
		// The menu is read from the toolbar that has the action_bar id.
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}

	private static void idle(long millis)
	{
		// The looper moves first, and then the real sleep lets background threads finish what it
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void store(String body) throws InterruptedException
	{
		NoteEntity note = new NoteEntity();
		note.setBody(body);
		// The insert runs on its own thread because Room refuses queries on the main thread; join
		// makes the row exist before start builds the activity.
		Thread thread = new Thread(() -> NoteDataBase.getDatabase(GlobalScope.INSTANCE).noteDao().insert(note));
		thread.start();
		thread.join();
	}
}

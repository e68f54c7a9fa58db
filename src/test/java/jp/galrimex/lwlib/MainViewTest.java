/*
 * Drives MainView, whose launch shows a menu dialog, under Robolectric. launch builds it from the
 * manifest's launch intent, item reads rows of the newest dialog, and setOursActive makes
 * WallpaperManager report this app's service as the live wallpaper. The tests cover the row
 * colours, what each row starts with and without our wallpaper active, and the launch without
 * AD_ID, which skips the menu. They also cover the fallbacks when the change screen can't be
 * opened. The locale is restored after each test because one switches to Japanese.
 */
package jp.galrimex.lwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest
{
	/**
	 * A row's text is GREY while it is not the one to use: Set wallpaper while ours is active,
	 * Setting while it is not. The other row is BLACK.
	 */
	static final int GREY = 0xffa0a0a0, BLACK = 0xff000000;
	static final String SERVICE = "jp.galrimex.crystal.MyWallpaperService";

	final Application app = RuntimeEnvironment.getApplication();
	final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale()
	{
		Locale.setDefault(locale);
	}

	/** Makes the system report this app's MyWallpaperService as the live wallpaper. */
	public static void setOursActive()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Granted first because setting the wallpaper component asks for this permission.
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app.getPackageName(), SERVICE));
	}

	/** Launches MainView as the launcher does, from the manifest's launch intent. */
	public static MainView launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the package manager, so it is the manifest's launcher entry, with
		// its meta-data, that gets tested.
		return Robolectric.buildActivity(MainView.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	public static TextView item(int id)
	{
		// Looks in the latest dialog, so call it only while the menu is the newest dialog shown.
		return (TextView)ShadowDialog.getLatestDialog().findViewById(id);
	}

	static void idle()
	{
		// Runs the tasks posted to the main looper, such as dialog cancel handling and finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void removeAdId()
	{
		// Edits the package info that Robolectric holds, so MainView finds no AD_ID in any
		// activity's meta-data.
		for (ActivityInfo info : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities)
		{
			if (info.metaData != null) info.metaData.remove("AD_ID");
		}
	}

	void addActivity(ComponentName component, String action) throws Exception
	{
		// CATEGORY_DEFAULT lets an implicit startActivity resolve to this activity once
		// checkActivities is on.
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	static void assertChangeScreen(IntentForResult started)
	{
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
		assertEquals(new ComponentName("jp.galrimex.crystal_paid", SERVICE),
			started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void menuShowsTitleItemsAndAdAndCancelFinishes()
	{
		MainView activity = launch();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// Title and row labels are the English strings.
		assertEquals("Live Wallpaper", shadowOf(menu).getTitle());
		assertEquals("Set wallpaper", item(R.id.text0).getText().toString());
		assertEquals("Setting", item(R.id.text1).getText().toString());
		assertEquals(BLACK, item(R.id.text0).getCurrentTextColor());
		assertEquals(GREY, item(R.id.text1).getCurrentTextColor());
		LinearLayout ad = (LinearLayout)menu.findViewById(R.id.ad);
		// The banner is the ad stub's view, placed as the first child of the ad slot.
		assertTrue(ad.getChildAt(0) instanceof AdView);

		// Cancelling the menu finishes the activity once the looper has run the cancel.
		menu.cancel();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuGreysSetWallpaperWhileOursIsActive()
	{
		setOursActive();
		launch();
		assertEquals(GREY, item(R.id.text0).getCurrentTextColor());
		assertEquals(BLACK, item(R.id.text1).getCurrentTextColor());
	}

	@Test
	public void setWallpaperOpensChangeScreenAndRecoloursOnReturn()
	{
		MainView activity = launch();
		item(R.id.text0).performClick();
		// The change screen is started for a result so MainView can recolour the rows when it
		// returns.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertChangeScreen(started);

		setOursActive();
		// By the time the result comes, ours is active, so the rows swap colours and the activity
		// stays.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(GREY, item(R.id.text0).getCurrentTextColor());
		assertEquals(BLACK, item(R.id.text1).getCurrentTextColor());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void setWallpaperWhileOursIsActiveSaysSo()
	{
		setOursActive();
		MainView activity = launch();
		item(R.id.text0).performClick();
		// With ours already active, Set wallpaper only shows a toast and starts nothing.
		assertEquals(app.getString(R.string.error_set_wallpaper), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingOpensSettingsWhileOursIsActive()
	{
		setOursActive();
		MainView activity = launch();
		item(R.id.text1).performClick();
		// Setting starts the settings in the paid package and finishes the menu activity.
		assertEquals(new ComponentName("jp.galrimex.crystal_paid", "jp.galrimex.crystal.MyWallpaperSetting"),
			shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingLeadsToSetWallpaperWhileOursIsNot()
	{
		MainView activity = launch();
		item(R.id.text1).performClick();
		// While ours isn't active, Setting opens the change screen instead and keeps the activity
		// for its result.
		assertChangeScreen(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void launchWithoutAdIdGoesToChangeScreenAndFinishesOnReturn()
	{
		removeAdId();
		MainView activity = launch();
		// Without AD_ID no menu dialog is shown; the change screen opens at once.
		assertNull(ShadowDialog.getLatestDialog());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertChangeScreen(started);
		// On this path even a cancelled result finishes the activity.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchWithoutAdIdOpensSettingsWhileOursIsActive()
	{
		removeAdId();
		setOursActive();
		MainView activity = launch();
		assertEquals("jp.galrimex.crystal.MyWallpaperSetting", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fallbackOpensTheListWithAToast() throws Exception
	{
		// checkActivities makes startActivity throw for intents no registered activity handles, so
		// the change screen fails and the fallbacks are reached.
		shadowOf(app).checkActivities(true);
		// The platform's live wallpaper list, the first fallback tried.
		ComponentName list = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
		addActivity(list, Intent.ACTION_MAIN);
		MainView activity = launch();
		item(R.id.text0).performClick();
		// The list opens, a toast says which entry to choose, and the menu activity finishes.
		assertEquals(list, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals("Choose \"Live Wallpaper\" in the list.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fallbackOpensTheChooserElseWithAJapaneseToast() throws Exception
	{
		// The Japanese locale selects the Japanese toast text.
		Locale.setDefault(Locale.JAPAN);
		shadowOf(app).checkActivities(true);
		ComponentName chooser = new ComponentName("com.example.picker", "com.example.picker.Chooser");
		// Only a chooser activity is registered here, so the list fails and the chooser action is
		// used.
		addActivity(chooser, WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		MainView activity = launch();
		item(R.id.text0).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("リストから  \"Live Wallpaper\" を選択してください。", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fallbackWithNeitherExplainsAndItsCancelFinishes()
	{
		shadowOf(app).checkActivities(true);
		MainView activity = launch();
		item(R.id.text0).performClick();
		// With neither target present an alert explains; its message is MainView's Text_en under
		// an English locale.
		AlertDialog faild = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(faild.isShowing());
		assertEquals("open faild", shadowOf(faild).getTitle());
		assertEquals(activity.Text_en, shadowOf(faild).getMessage());
		assertFalse(activity.isFinishing());

		// Its negative button finishes the activity.
		faild.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openAdAddsABannerFillingTheWidthWhenWidthIsZero()
	{
		MainView activity = launch();
		LinearLayout layout = new LinearLayout(activity);
		// Width 0 gives a banner that fills the width; any other width is used as given.
		MainView.OpenAd(activity, layout, "unit", 0);
		MainView.OpenAd(activity, layout, "unit", 120);
		assertEquals(2, layout.getChildCount());
		// Each call appends one more banner to the layout.
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().width);
		assertEquals(120, layout.getChildAt(1).getLayoutParams().width);
	}
}

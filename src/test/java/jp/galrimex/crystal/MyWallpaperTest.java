/*
 * Runs the wallpaper end to end under Robolectric. The first test goes from the active-wallpaper
 * check through MainView's menu into MyWallpaperSetting, then through FileManager's grid, and back
 * with the picked path. The second drives WallpaperEngine against a holder that draws into an
 * in-memory bitmap. Both borrow the helpers of FileManagerTest and MainViewTest.
 */
package jp.galrimex.crystal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ListView;

import java.io.File;

import jp.galrimex.lwlib.FileManager;
import jp.galrimex.lwlib.FileManagerTest;
import jp.galrimex.lwlib.MainView;
import jp.galrimex.lwlib.MainViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperTest
{
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsPickTheImageThroughTheFileManager() throws Exception
	{
		FileManagerTest.forgetFolders();
		File image = FileManagerTest.image(new File(Environment.getExternalStorageDirectory(), "photos/sky.png"), 8, 8, Color.BLUE);
		MainViewTest.setOursActive();
		// The wallpaper info must name this settings class, which MainView's Setting row starts
		// while ours is active.
		assertEquals(MyWallpaperSetting.class.getName(), WallpaperManager.getInstance(app).getWallpaperInfo().getSettingsActivity());
		MainView menu = MainViewTest.launch();
		// text1 is the Setting row; with ours active it starts the settings rather than the change
		// screen.
		MainViewTest.item(jp.galrimex.lwlib.R.id.text1).performClick();
		// The settings are built from the very intent the menu started, as the system would do.
		MyWallpaperSetting setting = Robolectric.buildActivity(MyWallpaperSetting.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		ListView list = setting.getListView();
		// The test takes position 0 to be the image_path entry; clicking it runs
		// onPreferenceClick, which starts the picker for a result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(FileManager.class.getName(), pick.intent.getComponent().getClassName());
		FileManager picker = Robolectric.buildActivity(FileManager.class, pick.intent).setup().get();
		// tap reads the grid's adapter, so the picker's first search must have finished before it.
		FileManagerTest.awaitSearch();
		FileManagerTest.tap(picker, "sky.png");

		// Robolectric does not route results between activities, so the picker's result code and
		// intent are handed to the settings' onActivityResult by hand.
		shadowOf(setting).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(image.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("image_path", null));
		assertEquals(image.getPath(), setting.findPreference("image_path").getSummary());
	}

	/** A surface holder whose canvas draws into the given bitmap. */
	static SurfaceHolder holder(final Bitmap surface)
	{
		// Draw calls only lockCanvas and unlockCanvasAndPost. Posting can be a no-op because the
		// canvas already draws straight into the bitmap. The other members only fill out the
		// interface, apart from getSurfaceFrame, which reports the bitmap's size.
		return new SurfaceHolder()
		{
			public Canvas lockCanvas() { return new Canvas(surface); }
			public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			public void unlockCanvasAndPost(Canvas canvas) { }
			public void addCallback(Callback callback) { }
			public void removeCallback(Callback callback) { }
			public boolean isCreating() { return false; }
			public void setType(int type) { }
			public void setFixedSize(int width, int height) { }
			public void setSizeFromLayout() { }
			public void setFormat(int format) { }
			public void setKeepScreenOn(boolean screenOn) { }
			public Rect getSurfaceFrame() { return new Rect(0, 0, surface.getWidth(), surface.getHeight()); }
			public Surface getSurface() { return null; }
		};
	}

	@Test
	public void engineDrawsTheSavedImageOverTheWholeSurface() throws Exception
	{
		// 40 by 20, so the far corner pixel (39, 19) shows the drawing reaches the last column and
		// row.
		Bitmap surface = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		final SurfaceHolder holder = holder(surface);
		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		// getSurfaceHolder is overridden because onVisibilityChanged draws through it rather than
		// through a holder passed in.
		WallpaperService.Engine engine = service.new WallpaperEngine()
		{
			@Override
			public SurfaceHolder getSurfaceHolder() { return holder; }
		};
		// White first, so black read back can only come from the no-image branch; no image_path is
		// saved yet at this point.
		surface.eraseColor(Color.WHITE);
		engine.onVisibilityChanged(true);
		assertEquals(Color.BLACK, surface.getPixel(39, 19));

		// A 4 by 2 red image stretched to 40 by 20 covers both opposite corners, so each reads
		// red.
		File image = FileManagerTest.image(new File(Environment.getExternalStorageDirectory(), "red.png"), 4, 2, Color.RED);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("image_path", image.getPath()).commit();
		// onSurfaceChanged draws through the holder it is given, here the same bitmap-backed one.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 40, 20);
		assertEquals(Color.RED, surface.getPixel(0, 0));
		assertEquals(Color.RED, surface.getPixel(39, 19));
	}
}

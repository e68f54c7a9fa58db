/*
 * Exercises FileManager's three search modes, its mode dialog, refresh and cancel, image picking
 * and thumbnails against a fixed tree of files on Robolectric's external storage. Each test starts
 * from makeImages. start saves a mode and launches the picker, and awaitSearch runs the main
 * looper until the search's progress dialog closes. names and tap read and click the grid through
 * its adapter, so a search must have finished before they are used. Private fields of FileManager
 * are reached by reflection where a test must see or reset its state.
 */
package jp.galrimex.lwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest
{
	final Application app = RuntimeEnvironment.getApplication();
	File ext;

	@Before
	public void makeImages() throws Exception
	{
		forgetFolders();
		ext = Environment.getExternalStorageDirectory();
		// The .hidden image appears in no expected list, so searches must skip it. Extensions of
		// mixed case must still count as images.
		for (String name : new String[] {"a/beta.png", "a/sub/alpha.GIF", "B/Zeta.JPG", "d/e.jpeg", "img.bmp", ".hidden/x.png"})
		{
			// All are 200 by 100, which the thumbnail test later expects scaled to 50 by 25.
			image(new File(ext, name), 200, 100, Color.GREEN);
		}
		// A non-image in folder a that must never be listed.
		new File(ext, "a/c.txt").createNewFile();
	}

	/** The found folders are kept in a static field, which outlives one test's storage. */
	public static void forgetFolders() throws Exception
	{
		// ImageFolderList is private and static, so it is reached by reflection and written with a
		// null instance.
		Field folders = FileManager.class.getDeclaredField("ImageFolderList");
		folders.setAccessible(true);
		folders.set(null, null);
	}

	public static File image(File file, int width, int height, int color) throws Exception
	{
		// mkdirs makes the folders a name includes, such as a/sub, so any nested path can be
		// given.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// The content is PNG whatever the name says, e.g. Zeta.JPG; BitmapFactory decodes by
			// content, so such files still give thumbnails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the main looper until the progress dialog of the search in progress is gone. */
	public static void awaitSearch() throws InterruptedException
	{
		// The latest dialog must be the search's progress dialog, so this is called right after
		// whatever starts a search.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// At most 1000 rounds of 10 ms, about ten seconds. Each sleep lets the background search
		// go on, and each idle runs the work it posted to the main looper.
		for (int i = 0; i < 1000 && progress.isShowing(); i++)
		{
			Thread.sleep(10);
			MainViewTest.idle();
		}
		assertFalse(progress.isShowing());
	}

	/** Starts the picker as the settings do, and waits for its first search. */
	FileManager start(int mode) throws InterruptedException
	{
		// The picker reads its mode from file_manager_search_mode when it starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("file_manager_search_mode", mode).commit();
		FileManager picker = Robolectric.buildActivity(FileManager.class, new Intent(app, FileManager.class)).setup().get();
		awaitSearch();
		return picker;
	}

	static GridView grid(Activity picker)
	{
		return (GridView)picker.findViewById(R.id.grid_view);
	}

	static List<String> names(Activity picker)
	{
		GridView grid = grid(picker);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			// getView builds a fresh row for each position, so labels can be read without any
			// layout pass.
			names.add(((TextView)grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	public static void tap(Activity picker, String name)
	{
		// Positions follow the adapter order that names returns; a name not in the grid fails with
		// that name as the message.
		int position = names(picker).indexOf(name);
		assertTrue(name, position >= 0);
		// A null view is enough, as performItemClick hands the position straight to the click
		// listener; idle then runs what the click posted.
		grid(picker).performItemClick(null, position, position);
		MainViewTest.idle();
	}

	/** Presses refresh and waits, for at most ten seconds, until the search drops the listed files. */
	static void refreshUntilTheListIsDropped(FileManager picker) throws Exception
	{
		// The current FileList object is kept so the loop below can tell when the new search
		// replaces or clears it.
		Field list = FileManager.class.getDeclaredField("FileList");
		list.setAccessible(true);
		Object found = list.get(picker);
		picker.findViewById(R.id.refresh).performClick();
		// Busy-waits on the nanosecond clock without idling the looper, so only the background
		// search can change the field. After ten seconds it returns without failing.
		for (long end = System.nanoTime() + 10_000_000_000L; list.get(picker) == found && System.nanoTime() < end; )
		{
			Thread.onSpinWait();
		}
	}

	static String heading(Activity picker)
	{
		return ((TextView)picker.findViewById(R.id.directory)).getText().toString();
	}

	@Test
	public void allImagesListsEveryImageByPath() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_IMAGE);
		// In this mode the heading is a label, not a path.
		assertEquals("All Image", heading(picker));
		// The expected order is a, a/sub, B and d, then the image at the storage root itself.
		// c.txt and the .hidden image are absent.
		assertEquals(Arrays.asList("beta.png", "alpha.GIF", "Zeta.JPG", "e.jpeg", "img.bmp"), names(picker));
	}

	@Test
	public void imageFoldersOpenAndGoUp() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_IMAGE_FOLDER);
		// The storage folder is listed by its own name because img.bmp lies in it; .hidden is not
		// listed.
		List<String> folders = Arrays.asList(ext.getName(), "a", "sub", "B", "d");
		assertEquals("Image Folder", heading(picker));
		assertEquals(folders, names(picker));

		tap(picker, "a");
		assertEquals(ext.getPath() + "/a", heading(picker));
		// An opened folder lists Up first, then subfolders, then images; c.txt is left out.
		assertEquals(Arrays.asList("Up", "sub", "beta.png"), names(picker));

		tap(picker, "Up");
		// Up from an image folder returns to the folder list, not to the parent path.
		assertEquals("Image Folder", heading(picker));
		assertEquals(folders, names(picker));

		// Closing the mode dialog without a choice cancels the search, but going up still lists.
		picker.findViewById(R.id.search).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		tap(picker, "a");
		tap(picker, "Up");
		assertEquals(folders, names(picker));
	}

	@Test
	public void allFoldersBrowseFromTheRoot() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_FOLDER);
		// This mode starts at the file system root, shown as a bare slash.
		assertEquals("/", heading(picker));
		// Drops the leading slash so each segment of the storage path can be tapped in turn.
		String[] segments = ext.getPath().substring(1).split("/");
		tap(picker, segments[0]);
		assertEquals("Up", names(picker).get(0));
		tap(picker, "Up");
		assertEquals("/", heading(picker));

		for (String segment : segments)
		{
			tap(picker, segment);
		}
		assertEquals(ext.getPath(), heading(picker));
		// Folders come before files, and .hidden is left out even in this mode.
		assertEquals(Arrays.asList("Up", "a", "B", "d", "img.bmp"), names(picker));
		tap(picker, "Up");
		// Here Up goes to the real parent path, unlike in the image-folder mode.
		assertEquals(ext.getParent(), heading(picker));
	}

	@Test
	public void imagesAreKnownByTheirExtensionInAnyCase()
	{
		// Only the last extension counts, in any letter case.
		assertTrue(FileManager.IsImage("x.y.Gif"));
		// A bare extension with no dot is no image, and neither is a name ending in a dot.
		assertFalse(FileManager.IsImage("png"));
		assertFalse(FileManager.IsImage("a.png."));
		assertFalse(FileManager.IsImage("a.tiff"));
	}

	@Test
	public void searchButtonSavesTheChosenModeAndSearchesInIt() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_IMAGE);
		picker.findViewById(R.id.search).performClick();
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog checks the saved mode; the mode constants double as list positions.
		assertEquals(FileManager.SEARCH_MODE_ALL_IMAGE, modes.getListView().getCheckedItemPosition());

		// Clicking a mode starts a new search in it, which awaitSearch then waits out.
		shadowOf(modes).clickOnItem(FileManager.SEARCH_MODE_IMAGE_FOLDER);
		MainViewTest.idle();
		awaitSearch();
		assertEquals("Image Folder", heading(picker));
		// The chosen mode is saved, so the next picker below starts in it.
		assertEquals(FileManager.SEARCH_MODE_IMAGE_FOLDER, PreferenceManager.getDefaultSharedPreferences(app).getInt("file_manager_search_mode", -1));

		FileManager next = Robolectric.buildActivity(FileManager.class, new Intent(app, FileManager.class)).setup().get();
		awaitSearch();
		assertEquals("Image Folder", heading(next));
	}

	@Test
	public void refreshFindsNewFolders() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_IMAGE);
		// Written after the first search ended, so only the refresh can find it.
		image(new File(ext, "new/new.png"), 10, 10, Color.GREEN);
		picker.findViewById(R.id.refresh).performClick();
		awaitSearch();
		assertTrue(names(picker).contains("new.png"));
	}

	@Test
	public void aRefreshDuringASearchWaitsForItAndTheGridLetsGoOfTheOldList() throws Exception
	{
		// 5000 empty files keep the search busy long enough to act while it runs; only their names
		// matter to it.
		new File(ext, "many").mkdirs();
		for (int i = 0; i < 5000; i++)
		{
			new File(ext, "many/" + i + ".png").createNewFile();
		}
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_IMAGE);
		// From here on a search is running and the old list is gone.
		refreshUntilTheListIsDropped(picker);
		// Scrolling while the search runs asks no view of the list that it drops.
		grid(picker).scrollListBy(grid(picker).getHeight());

		// Back closes the progress dialog while the search goes on; another refresh ends it first.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread search = null;
		// The search thread is found by a frame named ExecSearch in its stack.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (Arrays.toString(thread.getStackTrace()).contains("ExecSearch"))
			{
				search = thread;
			}
		}
		// Its uncaught exceptions are collected so the last assertion can count them.
		search.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Cancelling the progress dialog does not stop the search thread.
		ShadowDialog.getLatestDialog().cancel();
		picker.findViewById(R.id.refresh).performClick();
		// The refresh runs on this thread and must have ended the old search before performClick
		// returns.
		assertFalse(search.isAlive());
		awaitSearch();
		// 5000 new files plus the five visible images made in makeImages.
		assertEquals(5005, grid(picker).getCount());
		assertEquals(0, crashes.size());
	}

	@Test
	public void cancelStopsTheSearchAndListsTheRoot() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_IMAGE);
		// The search first drops the old list; a cancel before that would be dropped with it.
		refreshUntilTheListIsDropped(picker);
		ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		progress.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		MainViewTest.idle();
		assertFalse(progress.isShowing());
		List<String> names = names(picker);
		// The root listing is checked by whichever of tmp and usr exist on this machine. beta.png
		// being absent shows the search's results were not shown.
		assertTrue(names.containsAll(Arrays.asList(new File("/").list((dir, name) -> name.equals("tmp") || name.equals("usr")))));
		assertFalse(names.contains("beta.png"));
	}

	@Test
	public void tappingAnImageReturnsItsPath() throws Exception
	{
		FileManager picker = start(FileManager.SEARCH_MODE_ALL_IMAGE);
		tap(picker, "beta.png");
		String path = ext.getPath() + "/a/beta.png";
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(path, shadowOf(picker).getResultIntent().getStringExtra("Path"));
		// The picked path is also saved as file_manager_root.
		assertEquals(path, PreferenceManager.getDefaultSharedPreferences(app).getString("file_manager_root", null));
	}

	@Test
	public void thumbnailsLoadInTheBackgroundAndAreCached() throws Exception
	{
		// Folder "d" holds e.jpeg, which no grid has shown yet; the grid is not laid out until idle.
		FileManager picker = start(FileManager.SEARCH_MODE_IMAGE_FOLDER);
		GridView grid = grid(picker);
		// The click's position is that of folder d in the image-folder list; once opened, position
		// 1 is e.jpeg, after Up.
		grid.performItemClick(null, names(picker).indexOf("d"), 0);
		ImageView thumbnail = (ImageView)grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbnail);
		Bitmap loading = ((BitmapDrawable)thumbnail.getDrawable()).getBitmap();
		// A 48-pixel-wide placeholder shows while the real thumbnail loads.
		assertEquals(48, loading.getWidth());

		// Polls for about ten seconds at most, idling the looper so the loader's result can reach
		// the view.
		for (int i = 0; i < 1000 && ((BitmapDrawable)thumbnail.getDrawable()).getBitmap() == loading; i++)
		{
			Thread.sleep(10);
			MainViewTest.idle();
		}
		Bitmap thumb = ((BitmapDrawable)thumbnail.getDrawable()).getBitmap();
		assertNotSame(loading, thumb);
		// The 200 by 100 image comes back as 50 by 25, a quarter per side, keeping its 2 to 1
		// shape.
		assertEquals(50, thumb.getWidth());
		assertEquals(25, thumb.getHeight());

		// A new view for the same image shows the cached thumbnail at once.
		ImageView again = (ImageView)grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbnail);
		Bitmap cached = ((BitmapDrawable)again.getDrawable()).getBitmap();
		assertNotSame(loading, cached);
		assertEquals(50, cached.getWidth());
	}

	@Test
	public void theThumbnailThreadEndsWithThePicker() throws Exception
	{
		// Threads alive before the picker, so only those it starts are checked.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<FileManager> controller = Robolectric.buildActivity(FileManager.class, new Intent(app, FileManager.class)).setup();
		awaitSearch();
		// Asking the grid for views starts thumbnail work for its rows.
		names(controller.get());
		controller.pause().stop().destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Any new thread with FileManager in its stack belongs to the picker and must end
			// within two seconds of destroy.
			if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains("FileManager"))
			{
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}
}

/*
 * Draws the live wallpaper each time the surface changes and each time the engine becomes visible.
 * Both paths call Draw, which locks the holder's canvas, reads the image_path preference and
 * decodes that file afresh, and stretches it over the canvas. When the file can't be decoded it
 * fills black instead, then posts the canvas.
 */
package jp.galrimex.crystal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: the image saved as image_path over the whole screen, or a plain colour
 * while there is none.
 */
public class MyWallpaperService extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine
	{
		@Override
		public void onVisibilityChanged(boolean visible)
		{
			if (visible)
			{
				Draw(getSurfaceHolder());
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			Draw(holder);
		}

		void Draw(SurfaceHolder holder)
		{
			Canvas canvas = holder.lockCanvas();
			// lockCanvas gives null while the surface can't be drawn; returning here skips the
			// post, as there is no locked canvas to unlock.
			if (canvas == null)
			{
				return;
			}
			// Nothing is cached, so every draw reads the preference and decodes the file again. A
			// path newly saved by the settings therefore shows at the next visibility or surface
			// change. A missing or unreadable file decodes to null.
			Bitmap bitmap = BitmapFactory.decodeFile(PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this).getString("image_path", ""));
			if (bitmap == null)
			{
				canvas.drawColor(Color.BLACK);
			}
			else
			{
				// The null source rect takes the whole bitmap and the destination rect is the
				// whole canvas, so the aspect ratio is not kept: the test's 4 by 2 image fills a
				// 40 by 20 surface.
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}
}

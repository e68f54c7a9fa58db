// Empty: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which the SDK 35 jar lacks.
package android.app.wallpaper;

/**
 * Only its existence matters; it declares no members at all.
 */
public class WallpaperDescription {
}

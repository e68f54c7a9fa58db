/*
 * Shows the settings screen from R.xml.setting, with the saved image_path as the summary of its
 * image entry. A click on that entry starts FileManager for a result. An OK result carries the
 * chosen path in the Path extra, which is committed under image_path and shown as the new summary.
 */
package jp.galrimex.crystal;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.galrimex.lwlib.FileManager;

/**
 * The wallpaper's settings: the image entry picks the image that MyWallpaperService draws.
 */
public class MyWallpaperSetting extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		Preference image = findPreference("image_path");
		// The null default leaves the summary blank until a path has been saved.
		image.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("image_path", null));
		image.setOnPreferenceClickListener(this);
	}

	public boolean onPreferenceClick(Preference preference)
	{
		startActivityForResult(new Intent(this, FileManager.class), 0);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick changes nothing; the old path stays saved.
		if (resultCode == RESULT_OK)
		{
			String path = data.getStringExtra("Path");
			// commit writes synchronously, so the wallpaper's next Draw already reads the new
			// path.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("image_path", path).commit();
			findPreference("image_path").setSummary(path);
		}
	}
}

/*
 * Acts as the launcher entry for a live wallpaper app, sending the user to the system preview of
 * the wallpaper, to its settings activity or to a small menu dialog. onCreate reads AD_ID, TITLE
 * and PACKAGE_NAME from this activity's manifest metadata into fields that the later steps share,
 * and PACKAGE_NAME prefixes the service and settings class names. Whether this app's wallpaper is
 * the current one (IsExec) picks the path and greys out menu items. If the direct preview can't
 * open, it falls back to the picker list, then the generic chooser, then an alert with manual
 * steps.
 */
package jp.galrimex.lwlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

public class MainView extends Activity {

	private Dialog MainMenu;
	
	private String Sid;
	
	private String Title;
	
	private String PackageName;
	
	/**
	 * Japanese and English bodies for the alert built in OpenFaild, picked by the default locale.
	 */
	String Text_jp = "この機種ではライブ壁紙一覧が表示出来ませんでした。\n\n"
		+ "お手数ですが\n\n"
		+ "[ホーム] > [メニュー] > [壁紙] > [ライブ壁紙]\n\n" +
				"から手動で選択してください。\n";
	String Text_en = "In this model could not list the Live wallpaper.\n\n"
		+"Sorry, please select the manual.\n\n"
		+"[Home]> [Menu]> [Wallpaper]> [Live wallpaper]";
	
	/**
	 * True only when the current wallpaper is a live wallpaper whose package equals this app's
	 * package; a static wallpaper gives a null WallpaperInfo and so false.
	 */
	boolean IsExec()
	{
		WallpaperManager wManager = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
		if(wManager != null && wManager.getWallpaperInfo() != null && wManager.getWallpaperInfo().getPackageName() != null && wManager.getWallpaperInfo().getPackageName().equals(getPackageName()))
		{
			return true; 
		}
		return false;
	}
	
	void Message( String text )
	{
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		// Places the toast at the top centre, pushed 100 pixels down from the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,100);
		toast.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // The fields start empty, so they stay empty when the metadata bundle or the activity
        // lookup is missing; a key absent from a bundle that does exist comes back null instead.
        Sid = "";
        Title = "";
        PackageName = "";
        ActivityInfo info = null;
        try {
        	PackageManager packageManager = getPackageManager();
            info = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if(info != null && info.metaData != null) {
            	Sid = info.metaData.getString("AD_ID");
            	Title = info.metaData.getString("TITLE");
            	PackageName = info.metaData.getString("PACKAGE_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Because Sid starts as an empty string, only metadata that exists but lacks AD_ID leaves
        // it null and skips the menu. Then a running wallpaper goes to its settings, Jelly Bean or
        // later goes to the preview, and older systems still get the menu.
        if ( Sid != null )
        	OpenDialog();
        else
        	if( IsExec() )
        		OpenSettings();
        	else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        		OpenSetWallpaper();
        	else
        		OpenDialog();
    }
	
	/**
	 * Performs the same current-wallpaper check as IsExec.
	 */
	boolean IsRunning()
	{
		WallpaperManager wManager = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
		if(wManager != null && wManager.getWallpaperInfo() != null && wManager.getWallpaperInfo().getPackageName() != null && wManager.getWallpaperInfo().getPackageName().equals(getPackageName()))
			return true;
		else
			return false;
	}
	
	void OpenSetWallpaper()
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
		{
			try {
				Intent lwpIntent = new Intent();
				lwpIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				// The package comes from the installed app, but the service class name is built
				// from the PACKAGE_NAME metadata, e.g. "a.b" gives "a.b.MyWallpaperService".
				lwpIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(), PackageName +".MyWallpaperService"));
				// Returning here skips the chooser fallback; any exception from building or
				// starting the intent falls through to it instead.
				startActivityForResult(lwpIntent, 0);
				return;
			} catch(Exception e) {
			}
		}
		OpenLiveWallpaperChooser();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Called when the preview returns: with the menu open, the colours are redone because the
		// wallpaper may now be set; without it, the activity only existed to launch the preview,
		// so it closes.
		if(MainMenu != null )
		{
			TextView Text0 = (TextView)MainMenu.findViewById( R.id.text0);
			// Opaque grey marks an item as unavailable, opaque black as available; the two items
			// are always opposite.
			Text0.setTextColor( IsExec() ? 0xffa0a0a0:0xff000000 );
			TextView Text1 = (TextView)MainMenu.findViewById(R.id.text1);
			Text1.setTextColor( !IsExec() ? 0xffa0a0a0:0xff000000 );
		}
		else
			finish();
	}
	
	void OpenSettings()
	{
		WallpaperManager wManager = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
		// If this app's wallpaper is not current, its settings can't apply yet, so the user is
		// sent to set it first.
		if(wManager == null || wManager.getWallpaperInfo() == null || wManager.getWallpaperInfo().getPackageName() == null || !wManager.getWallpaperInfo().getPackageName().equals(getPackageName()) )
		{
			OpenSetWallpaper();
		}
		else
		{
			Intent intent = new Intent();
            intent.setClassName(getPackageName(), PackageName + ".MyWallpaperSetting");
            startActivity(intent);
			finish();
		}
	}
	
    @Override
	public void onConfigurationChanged(Configuration configuration) {
    	super.onConfigurationChanged(configuration); 
    }
    
    
    public static void OpenAd( Activity context, LinearLayout Layout, String sId,int Width) {
        AdView adView = new AdView(context, AdSize.BANNER ,sId);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        // A width of 0 means fill the parent; any other value is used as a pixel width, with the
        // height wrapping the banner.
        adView.setLayoutParams(new LinearLayout.LayoutParams (Width == 0 ? LinearLayout.LayoutParams.FILL_PARENT : Width, LinearLayout.LayoutParams.WRAP_CONTENT));
        Layout.addView(adView);
    }
    
	void OpenDialog()
	{
		MainMenu = new Dialog(this);
		MainMenu.setContentView(R.layout.dialog);
		MainMenu.setTitle(Title);
		MainMenu.show();
 		// Cancelling the menu, e.g. with the back key, also closes the activity.
 		MainMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		TextView Text0 = (TextView)MainMenu.findViewById( R.id.text0 );
		Text0.setText( getString(R.string.set_wallpaper));
		if( IsExec() )
			Text0.setTextColor( 0xffa0a0a0 );
		Text0.setClickable(true);
		Text0.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v )
			{
				// The state is checked again on click, since the wallpaper may have changed after
				// the colours were set.
				if( IsExec() )
				{
					Message( getString(R.string.error_set_wallpaper));
				}
				else
					OpenSetWallpaper();
			}
		});
		TextView Text1 = (TextView)MainMenu.findViewById( R.id.text1 );
		Text1.setText( getString(R.string.setting));
		if( !IsExec() )
			Text1.setTextColor( 0xffa0a0a0 );
		Text1.setClickable(true);
		Text1.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v )
			{
				OpenSettings();
			}
		});
        if( Sid != null )
        {
            LinearLayout Ad =(LinearLayout) MainMenu.findViewById( R.id.ad );
            OpenAd(this,Ad,Sid,0);
        }
	}
	
	public void OpenLiveWallpaperChooser()
	{
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// The || short-circuits, so the generic chooser is only tried when the picker list
		// activity can't be found; the alert shows only if both fail.
		if(!(OpenLiveWallPaperList() || OpenLiveWallPaperChoser()) ) {
			OpenFaild();
		}
		else
		{
			// Locale.JAPAN matches only ja_JP exactly, so other Japanese locales get the English
			// text.
			final String text = Locale.getDefault().equals( Locale.JAPAN ) ? "リストから  \"" + Title + "\" を選択してください。" : "Choose \"" + Title + "\" in the list.";
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,100);
			toast.show();
			finish();
		}
	}

	boolean OpenLiveWallPaperList()
	{
		boolean ok = false;
		try {
			// Open the live wallpaper picker's list activity directly
			String className = "com.android.wallpaper.livepicker.LiveWallpaperListActivity";
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Cuts the class name at its last dot, giving the package
			// "com.android.wallpaper.livepicker" that owns the activity.
			int p = className.lastIndexOf('.');
			String packName = className.substring(0, p);
			intent.setClassName(packName, className);
			// A new task flag lets the picker run outside this activity's task, which finishes
			// right after the launch.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			ok = true;
		} catch(ActivityNotFoundException e) {
		}
		return ok;
	}
	
	boolean OpenLiveWallPaperChoser()
	{
		boolean ok = false;
		try {
			Intent lwpIntent = new Intent();
			lwpIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(lwpIntent);
			ok = true;
		} catch(ActivityNotFoundException e) {
		}
		return ok;
	}
	
	void OpenFaild()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
		alertDialogBuilder.setTitle("open faild");
		final String Cancel;
		if( Locale.getDefault().equals(Locale.JAPAN) )
		{
			alertDialogBuilder.setMessage(Text_jp);
			Cancel = "キャンセル";
		}
		else
		{
			alertDialogBuilder.setMessage(Text_en);
			Cancel = "Cancel";
		}
		alertDialogBuilder.setNegativeButton( Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		// The back key can't dismiss the alert, so the Cancel button is the only way out and it
		// closes the activity.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.create().show();
	}

}

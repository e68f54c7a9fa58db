/*
 * Launches whatever activity the manifest names as launcher, found through the package manager's
 * launch intent and loaded by class name. It then prints the title and both rows of the menu
 * dialog that activity shows. Nothing is asserted, so a failure can only come from the launch
 * itself or from reading the menu dialog.
 */
package jp.galrimex.lwlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the manifest's launcher activity under Robolectric and prints what the screen
 * then shows. Run by name only: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass makes the class fit buildActivity and fails at once if the launcher is no
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();
		// Taking the latest dialog as the menu holds for a launch with AD_ID; without it MainView
		// shows no menu.
		Dialog menu = ShadowDialog.getLatestDialog();
		System.out.println("Launched " + launcher.getName() + "; the screen shows the menu:");
		System.out.println("  " + shadowOf(menu).getTitle());
		System.out.println("  - " + ((TextView)menu.findViewById(R.id.text0)).getText());
		System.out.println("  - " + ((TextView)menu.findViewById(R.id.text1)).getText());
	}
}

/*
 * Finds the launcher activity through the package manager's launch intent rather than naming a
 * class, so the run follows the manifest. Native graphics mode makes drawing produce real pixels,
 * so the saved PNG shows the screen. The run passes as long as the first search finishes within
 * waitFor's limit.
 */
package jp.norlevel.android.cafenavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (not one of the tests): starts the manifest's launcher activity under
 * Robolectric with the branch-search stand-in running, lets the first search run, prints what the
 * screen shows and writes a picture of it to target/cafenavi.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// No @Before runs here, so the server is started directly.
		TestService.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
		// Two seconds of looper time let work posted with a delay at launch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View progress = a.findViewById(R.id.pbSearch);
		// The progress bar leaving VISIBLE is taken as the end of the search.
		TestService.waitFor(() -> progress.getVisibility() != View.VISIBLE);

		System.out.println("[" + ((TextView) a.findViewById(R.id.tv_header)).getText() + "]");
		ListView list = a.findViewById(R.id.lv_branch);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
			System.out.println(row.get(Const.DATA_LIST_NUMBER) + " " + row.get(Const.DATA_STORE_NAME) + " " + row.get(Const.DATA_BRANCH_NAME));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still on screen is printed; a dismissed one stays the latest.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
		}

		View screen = a.getWindow().getDecorView();
		// The decor view has its laid-out size after setup, so the bitmap matches the window.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Written relative to the working directory; FileOutputStream fails if target does not
		// exist.
		try (OutputStream out = new FileOutputStream("target/cafenavi.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/cafenavi.png");
	}
}

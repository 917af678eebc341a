/*
 * Starts whatever activity the app's launch intent names, under Robolectric with native graphics
 * so that drawing yields real pixels. It steps through every pager page and idles the main looper
 * so the page can fill its views. For each page it prints either the picture count or the
 * empty-state text, then draws the whole window into a bitmap and writes it as a PNG.
 */
package com.calvodor.kamkomapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a launcher would: mvn test -Dtest=RunApp. Prints
 * what each page shows and saves each page as target/page-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		// Mounted first so that the saved-pictures page can read external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// The package manager's launch intent names the activity that the manifest marks as the
		// launcher. The cast below assumes that class is an Activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("started " + launcher.getName() + " in " + activity.getApplication().getClass().getName());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			View shown = pager.getChildAt(page);
			GridView grid = (GridView) shown.findViewById(R.id.lsv_allphotos);
			TextView empty = (TextView) shown.findViewById(R.id.tvNoPhoto);
			// A visible grid means pictures are listed; otherwise the empty-state text is what the
			// page shows.
			System.out.println("page " + page + ": " + (grid.getVisibility() == View.VISIBLE
					? grid.getAdapter().getCount() + " pictures" : empty.getText()));

			View root = activity.getWindow().getDecorView();
			// The decor view was laid out during setup, so the bitmap has the emulated screen's
			// size. Drawing it captures the page that the pager has just moved to.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, which is the module root under mvn,
			// so the files land in target.
			FileOutputStream out = new FileOutputStream("target/page-" + page + ".png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}
}

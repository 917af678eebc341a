/*
 * Drives MainActivity under Robolectric as a user would, through its pager, grids, context menus
 * and dialogs. Results are checked in files on external storage, in media-scanner paths, in
 * toasts, in the MyApplication counters and in the "Ads" log lines that InterstitialAd writes.
 * Every test mounts storage first, builds the activity with start, and idles the main looper after
 * each action so that posted work runs before the asserts. The built-in assets are expected to be
 * 1300x1300, 800 wide, and 1300x1000, coloured red, green and blue.
 */
package com.calvodor.kamkomapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.example.ad.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The jobs of the app, each run from MainActivity as a user would reach it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Runs before every test so that the pages and the share path see writable external storage.
	 * One test later unmounts it on purpose to check that nothing is written.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- helpers

	private static File saved() {
		// The same folder name that PictureFolderAdapter.decode reads saved pictures from, under
		// Robolectric's external storage directory.
		return new File(Environment.getExternalStorageDirectory(), "คำคม กำลังใจ");
	}

	/**
	 * Writes a solid-colour JPEG of the given size into the saved folder, creating the folder if
	 * needed. The name is kept as given, so "b.png" holds JPEG bytes. JPEG is lossy, which is why
	 * colour checks go through assertColor's tolerance.
	 */
	private static File savePicture(String name, int width, int height, int color) throws Exception {
		saved().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(saved(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	private void start() {
		// setup runs create, start, resume and visible. The idle that follows runs work the
		// fragments posted to the main looper, so grids are filled and ads loaded before any
		// assert.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View page(int position) {
		// FragmentPagerAdapter tags each fragment as "android:switcher:" plus the pager id, a
		// colon and the position. That tag finds a page's fragment directly, and this throws
		// NullPointerException if that page was never created.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private GridView grid(int position) {
		return (GridView) page(position).findViewById(R.id.lsv_allphotos);
	}

	private static Bitmap shown(View imageView) {
		// Expects the BitmapDrawable that setImageBitmap installs; a cell with another drawable or
		// none makes the cast or call throw.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/** A long press on a cell, then a pick in the context menu that it opens. */
	private void longPressPick(GridView grid, int position, int title) {
		// Opens the menu the way a long press does; true means a listener built it. The code then
		// takes the newest AlertDialog to be that menu, with MenuItem objects as its list items.
		assertTrue(grid.showContextMenuForChild(grid.getChildAt(position)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Matches items by their title text. If no title matches, the loop ends in an
			// AssertionError rather than clicking the wrong item.
			if (((MenuItem) items.getItem(i)).getTitle().equals(activity.getString(title))) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	private static void clickOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Requires the newest dialog to be showing, so a dialog that was already dismissed is
		// never clicked by mistake.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static int adLogs(String what) {
		int count = 0;
		// Counts the log lines under tag "Ads" whose message starts with what. "show" counts every
		// show and "load" every load, across all ad units.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			if (item.msg.startsWith(what)) count++;
		}
		return count;
	}

	private static File onlyTmpFile() {
		// The share and comment actions must leave exactly one file named image_ plus digits plus
		// .jpg in FB/tmp. A second file fails the count, and a missing folder makes listFiles
		// return null, so the length check throws.
		File[] files = new File(Environment.getExternalStorageDirectory(), "FB/tmp").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("image_\\d+\\.jpg"));
		return files[0];
	}

	private Intent nextStarted() {
		// Takes the oldest started intent not yet read, or null when none is left, so each intent
		// is seen only once.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The file went out in an ACTION_SEND; OK on the dialog counts a share and shows the ad. */
	private void assertSentThenOk(File file) {
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		clickOk();
		// Robolectric makes a new MyApplication for every test, so both counts start at 0 and a 1
		// here means that exactly this OK was counted.
		assertEquals(1, MyApplication.getInstance().getAdFBCount());
		assertEquals(0, MyApplication.getInstance().getAdFDCount());
		assertEquals(1, adLogs("show"));
	}

	// ---- jobs

	@Test
	public void startShowsBothPagesWithMyApplicationRunning() {
		start();
		assertTrue(activity.getApplication() instanceof MyApplication);
		assertSame(activity.getApplication(), MyApplication.getInstance());
		// Three assets are expected under photos, one cell each.
		assertEquals(3, grid(0).getAdapter().getCount());
		// no saved folder yet: the empty state
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.tvNoPhoto).getVisibility());
		assertEquals(View.GONE, page(1).findViewById(R.id.showtxtremove).getVisibility());
		assertEquals(View.GONE, page(1).findViewById(R.id.btnDeleteAll).getVisibility());
		assertEquals(View.GONE, grid(1).getVisibility());
	}

	@Test
	public void builtInGridShowsEachAssetInTwoColumns() {
		start();
		GridView grid = grid(0);
		assertEquals(2, grid.getNumColumns());
		assertEquals(3, grid.getChildCount());
		int[] colors = { 0xFFC62828, 0xFF2E7D32, 0xFF1565C0 };
		for (int i = 0; i < 3; i++) {
			Bitmap bitmap = shown(grid.getChildAt(i));
			// Each cell's width must equal the grid's column width, the square size set when the
			// adapter inflated it.
			assertEquals(grid.getColumnWidth(), grid.getChildAt(i).getWidth());
			// Samples only the centre pixel, so the JPEG's edges do not affect the colour check.
			assertColor(colors[i], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		}
	}

	private static void assertColor(int expected, int actual) {
		// Allows each channel to differ by at most 7, room for JPEG rounding. The failure message
		// shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	@Test
	public void tapOpensSlideAtThatPictureAndSwipesThroughAll() {
		start();
		GridView grid = grid(0);
		// Clicks position 1 with id 1; the started intent must carry that position as POSITION_ID.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = nextStarted();
		assertEquals(SlideLocalImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("POSITION_ID", -1));

		SlideLocalImageActivity slide = Robolectric.buildActivity(SlideLocalImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) slide.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// The widths of the three assets in order. The middle one differs, so the check can tell
		// the pages apart.
		int[] widths = { 1300, 800, 1300 };
		for (int page = 2; page >= 0; page--) {
			pager.setCurrentItem(page, false);
			idle();
			View current = null;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// ViewPager lays pages side by side and scrolls between them. The current page is
				// the child whose left edge equals the scroll offset, since child order need not
				// follow page order.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) current = pager.getChildAt(i);
			}
			assertEquals(widths[page], shown(current).getWidth());
		}
	}

	@Test
	public void shareBuiltInWritesJpegSendsItAndShowsAdOnFirstOk() {
		start();
		longPressPick(grid(0), 0, R.string.share_social);
		File file = onlyTmpFile();
		// 1300x1300 is halved once: 650 stays at least 600, 325 would not
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		assertEquals(650, bounds.outWidth);
		assertEquals(650, bounds.outHeight);

		assertSentThenOk(file);

		// with storage unmounted nothing is written, so nothing is sent or scanned
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		longPressPick(grid(0), 0, R.string.share_social);
		longPressPick(grid(0), 0, R.string.comment_fb);
		// Neither pick started an activity. The earlier send was already taken by
		// assertSentThenOk, so this null covers only the picks made while storage was unmounted.
		assertNull(nextStarted());
		// The list being empty also shows that the first share, made while mounted, never passed
		// its file to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void decodeHalvesOnlyWhileBothHalvesStayAtLeast600() {
		start();
		// quote3 is 1300x1000: 500 < 600, so it is written at full size
		longPressPick(grid(0), 2, R.string.share_social);
		Bitmap written = BitmapFactory.decodeFile(onlyTmpFile().getPath());
		assertEquals(1300, written.getWidth());
		assertEquals(1000, written.getHeight());
	}

	@Test
	public void commentBuiltInScansAndShowsAdOnFirstOkOnly() {
		start();
		longPressPick(grid(0), 1, R.string.comment_fb);
		File file = onlyTmpFile();
		// The tmp file must be the only scanned path, so a comment scans exactly the file it
		// wrote, once.
		assertEquals(Arrays.asList(file.getAbsolutePath()),
				Arrays.asList(ShadowMediaScannerConnection.getSavedPaths().toArray()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FaceBook"));
		clickOk();
		assertEquals(1, MyApplication.getInstance().getAdFDCount());
		assertEquals(1, adLogs("show"));

		// the second OK counts 2: no ad, though one is loaded again
		longPressPick(grid(0), 1, R.string.comment_fb);
		clickOk();
		assertEquals(2, MyApplication.getInstance().getAdFDCount());
		assertEquals(1, adLogs("show"));
	}

	@Test
	public void savedGridListsJpgFilesOnlyInReverseOrderInThreeColumns() throws Exception {
		// The saved folder holds a mixed-case .JPG, which should be listed, and a .png, which
		// should not.
		savePicture("a.JPG", 50, 50, Color.RED);
		savePicture("c.jpg", 50, 50, Color.BLUE);
		savePicture("b.png", 50, 50, Color.GREEN);
		// A directory whose name ends in .jpg must not be counted as a picture.
		new File(saved(), "d.jpg").mkdir();
		start();
		GridView grid = grid(1);
		assertEquals(3, grid.getNumColumns());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, page(1).findViewById(R.id.tvNoPhoto).getVisibility());
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.btnDeleteAll).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Expected order is by name, highest first: c.jpg before a.JPG, and after the resume,
		// z.jpg ahead of both.
		assertEquals("c.jpg", grid.getAdapter().getItem(0));
		assertEquals("a.JPG", grid.getAdapter().getItem(1));
		assertColor(Color.BLUE, shown(grid.getChildAt(0)).getPixel(25, 25));

		// refreshed on resume
		savePicture("z.jpg", 50, 50, Color.RED);
		// A pause and resume alone must make the page list the folder again; no recreate is
		// needed.
		controller.pause().resume();
		idle();
		assertEquals("z.jpg", grid(1).getAdapter().getItem(0));
	}

	@Test
	public void emptySavedFolderShowsEmptyState() {
		saved().mkdirs();
		start();
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.tvNoPhoto).getVisibility());
		assertEquals(View.GONE, grid(1).getVisibility());
	}

	@Test
	public void tapOnSavedPictureShowsItFittedAndItsTapComments() throws Exception {
		File wide = savePicture("b.jpg", 200, 100, Color.RED);
		savePicture("a.jpg", 100, 400, Color.BLUE);
		start();
		// the screen is 320x470: the wide picture fits its width, the tall one its height
		assertEquals(288, tapSaved(0).getWidth());
		assertEquals(144, tapSaved(0).getHeight());
		assertEquals(105, tapSaved(1).getWidth());
		assertEquals(422, tapSaved(1).getHeight());

		// turned while it shows: the dialog comes back with the same picture, and its tap comments
		grid(1).performItemClick(grid(1).getChildAt(0), 0, 0);
		// Recreating the activity mimics turning the device, and the new activity must show the
		// dialog again. That is why the latest dialog is looked up again afterwards.
		controller.recreate();
		activity = controller.get();
		idle();
		View image = ShadowDialog.getLatestDialog().findViewById(R.id.imageview);
		assertEquals(288, shown(image).getWidth());
		// A tap on the shown picture must start the comment path for that same file, scanning it
		// and counting an FD OK.
		image.performClick();
		idle();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(wide.getAbsolutePath()));
		clickOk();
		assertEquals(1, MyApplication.getInstance().getAdFDCount());
	}

	private Bitmap tapSaved(int position) {
		// Opens the picture dialog for a saved cell, keeps its bitmap, then dismisses the dialog
		// so the next call finds a fresh one.
		GridView grid = grid(1);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Bitmap bitmap = shown(dialog.findViewById(R.id.imageview));
		dialog.dismiss();
		idle();
		return bitmap;
	}

	@Test
	public void commentSavedRewritesSameBytesAndScans() throws Exception {
		File file = savePicture("a.jpg", 60, 60, Color.RED);
		byte[] before = Files.readAllBytes(file.toPath());
		start();
		longPressPick(grid(1), 0, R.string.comment_fb);
		// Commenting on a saved picture must leave its bytes as they were and add no copy, unlike
		// a built-in picture, which is written to FB/tmp.
		assertTrue(Arrays.equals(before, Files.readAllBytes(file.toPath())));
		assertEquals(1, saved().list().length);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FaceBook"));
		clickOk();
		assertEquals(1, MyApplication.getInstance().getAdFDCount());
		assertEquals(1, adLogs("show"));
	}

	@Test
	public void shareSavedSendsFileAndCountsOk() throws Exception {
		File file = savePicture("a.jpg", 60, 60, Color.RED);
		start();
		longPressPick(grid(1), 0, R.string.share_social);
		assertSentThenOk(file);
	}

	@Test
	public void deleteSavedRemovesFileAndCellOrKeepsThemOnFailure() throws Exception {
		File b = savePicture("b.jpg", 60, 60, Color.RED);
		File a = savePicture("a.jpg", 60, 60, Color.BLUE);
		start();
		// Cell 0 is b.jpg because of the name order, so deleting it leaves only a.jpg.
		longPressPick(grid(1), 0, R.string.delete_photo);
		assertFalse(b.exists());
		assertEquals(Arrays.asList("a.jpg"), Arrays.asList(grid(1).getAdapter().getItem(0)));
		assertEquals(1, grid(1).getAdapter().getCount());
		assertEquals("ลบภาพเรียบร้อยจ้า !", ShadowToast.getTextOfLatestToast());

		// Removing the file outside the app makes the next delete fail. The cell then stays and
		// the toast reports the failure.
		a.delete();
		longPressPick(grid(1), 0, R.string.delete_photo);
		assertEquals(1, grid(1).getAdapter().getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ลบไม่สำเร็จ"));
	}

	@Test
	public void deleteAllAsksAndDeletesEveryFileOnOk() throws Exception {
		savePicture("a.jpg", 60, 60, Color.RED);
		savePicture("b.png", 60, 60, Color.RED);
		start();
		page(1).findViewById(R.id.btnDeleteAll).performClick();
		idle();
		// The negative button cancels: both files stay and no ad shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, saved().list().length);
		assertEquals(0, adLogs("show"));

		page(1).findViewById(R.id.btnDeleteAll).performClick();
		idle();
		// OK removes every file, including the .png that the grid never listed.
		clickOk();
		assertEquals(0, saved().list().length);
		assertEquals(0, grid(1).getAdapter().getCount());
		assertEquals(1, adLogs("show"));
	}

	@Test
	public void eachPageLoadsAnAdAndLoadsAgainWhenOneCloses() throws Exception {
		savePicture("a.jpg", 60, 60, Color.RED);
		start();
		// One load per page at start.
		assertEquals(2, adLogs("load"));
		longPressPick(grid(1), 0, R.string.share_social);
		clickOk();
		assertEquals(1, adLogs("show"));
		// InterstitialAd.show calls onAdClosed at once, and that close leads to a fresh load,
		// which makes three.
		assertEquals(3, adLogs("load"));
	}
}

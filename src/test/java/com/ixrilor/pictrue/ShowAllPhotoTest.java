/*
 * Robolectric tests of the album screen ShowAllPhoto. Without a media store provider it lists
 * image files from external storage. Tapping a picture adds it to the shared Bimp.tempSelectBitmap
 * list and opens GalleryActivity, and cancel empties that list and returns to SplashActivity. An
 * empty album shows its empty text. After the screen is destroyed, the local broadcast no longer
 * refreshes the grid. With a provider at MediaStore's authority, the list comes from it, sorted by
 * date added, newest first. freshStart empties the selection list because it is static and
 * outlives each screen.
 */
package com.ixrilor.pictrue;

import static com.ixrilor.activity.AboutActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.activity.SplashActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app runs (Launch): pictures decode through the JVM's file descriptors
public class ShowAllPhotoTest {
	@Before
	public void freshStart() {
		Host.start();
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void listsThePicturesPreviewsOneAndCancelClearsTheSelection() throws Exception {
		// The device's pictures: files on external storage (no media store answers here).
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		String a = picture(new File(dir, "a.png")), b = picture(new File(dir, "b.jpg"));
		// The text file sits beside the pictures and must be left out of the list.
		new File(dir, "notes.txt").createNewFile();

		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.person).performClick();
		home.findViewById(R.id.photo_album).performClick();
		// The album is reached from the home screen's person tab and then its photo album entry.
		ShowAllPhoto album = next(home, ShowAllPhoto.class);
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// Compared as sets because the order of the scan is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList(a, b)), new HashSet<String>(album.dataList));
		assertEquals(2, grid.getAdapter().getCount());

		// Clicking position 1 must select dataList.get(1), whatever order the scan produced.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(album.dataList.get(1), Bimp.tempSelectBitmap.get(0).imagePath);
		Intent preview = shadowOf(album).peekNextStartedActivity();
		assertEquals("3", preview.getStringExtra("position"));
		GalleryActivity gallery = next(album, GalleryActivity.class);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) gallery.findViewById(R.id.gallery01)).getDrawable();
		// The preview shows the full 40-pixel picture.
		assertEquals(40, shown.getBitmap().getWidth());
		gallery.findViewById(R.id.back).performClick();
		assertTrue(gallery.isFinishing());

		album.findViewById(R.id.cancel).performClick();
		// Cancel must empty the static selection and start SplashActivity with the extra
		// "Psetting".
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
		assertEquals("Psetting", next(album, SplashActivity.class).getIntent().getStringExtra("Psetting"));
	}

	@Test
	public void anEmptyAlbumSaysSo() {
		// Nothing is placed on storage here and no provider is set up, so the list is empty.
		ShowAllPhoto album = Robolectric.buildActivity(ShowAllPhoto.class).setup().get();
		assertEquals(0, album.dataList.size());
		View empty = album.findViewById(R.id.myText);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertNotNull(((GridView) album.findViewById(R.id.myGrid)).getEmptyView());
	}

	@Test
	public void closingTheAlbumReleasesItsReceiver() {
		ActivityController<ShowAllPhoto> album = Robolectric.buildActivity(ShowAllPhoto.class).setup();
		// A one-element array lets the anonymous observer change the count.
		int[] redrawn = { 0 };
		((GridView) album.get().findViewById(R.id.myGrid)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0]++;
			}
		});
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		local.sendBroadcastSync(new Intent("data.broadcast.action"));
		album.pause().stop().destroy();
		local.sendBroadcastSync(new Intent("data.broadcast.action"));
		// Only the broadcast sent before destroy may trigger onChanged, so the count must stay at
		// 1.
		assertEquals(1, redrawn[0]);
	}

	@Test
	public void theMediaStoreListsThePicturesNewestFirstWhenItHasThem() {
		Host.Pictures.paths = Arrays.asList("/sdcard/DCIM/new.jpg", "/sdcard/DCIM/old.jpg");
		// Registers the test provider at MediaStore.AUTHORITY, which returns these two paths and
		// records the sort order it was asked for.
		Robolectric.setupContentProvider(Host.Pictures.class, MediaStore.AUTHORITY);
		ShowAllPhoto album = Robolectric.buildActivity(ShowAllPhoto.class).setup().get();
		assertEquals(Arrays.asList("/sdcard/DCIM/new.jpg", "/sdcard/DCIM/old.jpg"), album.dataList);
		assertEquals(MediaStore.Images.Media.DATE_ADDED + " DESC", Host.Pictures.order);
	}

	private static String picture(File file) throws Exception {
		// Writes a 40 by 30 picture in the format its extension names, png or jpg.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), file.getName().endsWith("png") ? "png" : "jpg", file);
		return file.getPath();
	}
}

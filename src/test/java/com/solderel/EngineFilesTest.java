/*
 * Checks the static file and device helpers of ExternalInterface under Robolectric. Asset reads go
 * into a byte-array cache that all three lookup calls share, and that cache drops its least
 * recently used entries once it outgrows a bound tied to the memory class. The tests also cover
 * existence checks, private-file and picture writes cut to a given length, and the keyboard and
 * emulator queries. Every test calls StartGame.launch before touching the helpers, and cached
 * entries are removed at the end so other tests start without them.
 */
package com.solderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineFilesTest {
	/**
	 * Expected contents of sounds/laser.wav in the test assets, compared byte for byte with what
	 * the first read returns.
	 */
	private static final byte[] LASER = "RIFF-laser".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Writes size zero bytes to a file in the context's files directory, overwriting any file of
	 * that name, and returns its path. ReadFileFromAssetManager can then be fed a real file of a
	 * chosen size instead of an asset name.
	 */
	private static String fileOf(Context context, String name, int size) throws Exception {
		File file = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file.getPath();
	}

	@Test
	public void assetBytesAreCachedUntilRemoved() throws Exception {
		StartGame.launch();
		byte[] bytes = ExternalInterface.ReadFileFromAssetManager("sounds/laser.wav");
		assertArrayEquals(LASER, bytes);
		// assertSame, not assertArrayEquals: a second read must hand back the very array object
		// from the first, which shows it came from the cache. GetSavedByteArray and GetByteArray
		// must return that same object.
		assertSame(bytes, ExternalInterface.ReadFileFromAssetManager("sounds/laser.wav"));
		assertSame(bytes, ExternalInterface.GetSavedByteArray("sounds/laser.wav"));
		assertSame(bytes, ExternalInterface.GetByteArray("sounds/laser.wav"));
		// Removing the entry clears it for both lookups at once, so they read one shared cache.
		ExternalInterface.RemoveFileFromByteArray("sounds/laser.wav");
		assertNull(ExternalInterface.GetSavedByteArray("sounds/laser.wav"));
		assertNull(ExternalInterface.GetByteArray("sounds/laser.wav"));
		// A missing asset reads as null rather than throwing.
		assertNull(ExternalInterface.ReadFileFromAssetManager("sounds/none.wav"));
	}

	@Test
	public void leastRecentlyUsedFilesAreEvictedPastHalfTheMemoryClass() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		// getMemoryClass is in megabytes, so a class of 1 puts the bound at half of 1 MB, 512 KiB.
		// Two 300 KiB files, 600 KiB together, cannot both stay cached.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
		String first = fileOf(activity, "first.bin", 300 * 1024);
		String second = fileOf(activity, "second.bin", 300 * 1024);
		String third = fileOf(activity, "third.bin", 10);
		assertEquals(300 * 1024, ExternalInterface.ReadFileFromAssetManager(first).length);
		ExternalInterface.ReadFileFromAssetManager(second);
		// Rereading first makes second the least recently used entry, so second is the one dropped
		// when the small third file is added.
		ExternalInterface.ReadFileFromAssetManager(first);
		ExternalInterface.ReadFileFromAssetManager(third);

		assertNull("least recently used, evicted", ExternalInterface.GetByteArray(second));
		assertNotNull(ExternalInterface.GetByteArray(first));
		assertNotNull(ExternalInterface.GetByteArray(third));
		// Clears the entries still cached so their 300 KiB does not carry into other tests.
		for (String path : new String[] { first, third })
			ExternalInterface.RemoveFileFromByteArray(path);
	}

	@Test
	public void existenceChecksTellPresentFromMissing() throws Exception {
		StartGame.launch();
		assertTrue(ExternalInterface.CheckFileExist("sounds/laser.wav"));
		assertFalse(ExternalInterface.CheckFileExist("sounds/none.wav"));
		// OpenFileExist gives the same answers as CheckFileExist for an asset that exists and one
		// that does not, and is also false when the folder itself does not exist.
		assertTrue(ExternalInterface.OpenFileExist("sounds/laser.wav"));
		assertFalse(ExternalInterface.OpenFileExist("sounds/none.wav"));
		assertFalse(ExternalInterface.OpenFileExist("nofolder/none.wav"));
	}

	@Test
	public void privateFilesAndPicturesAreWrittenAndReadBack() throws Exception {
		StartGame.launch();
		// The length argument 3 limits the write to the first three of the four bytes. The
		// read-back shows the fourth byte is never stored.
		ExternalInterface.WritePrivateFile("save.dat", new byte[] { 1, 2, 3, 4 }, 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, ExternalInterface.ReadPrivateFile("save.dat"));
		assertNull(ExternalInterface.ReadPrivateFile("none.dat"));

		// SavePictureData returns the path it wrote to, which ends in the given name. Length 2
		// keeps only bytes 9 and 8.
		String path = ExternalInterface.SavePictureData("shot.png", new byte[] { 9, 8, 7 }, 2);
		assertTrue(path.endsWith("/shot.png"));
		assertArrayEquals(new byte[] { 9, 8 }, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void keyboardAndEmulatorQueries() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The InputMethodManager shadow records whether soft input is showing, so opening and
		// closing the keyboard can be checked without a real keyboard.
		ExternalInterface.OpenKeyboard();
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		ExternalInterface.CloseKeyboard();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		// An empty ANDROID_ID makes IsRunningOnEmulator true. With the other, fixed id stored, it
		// reports false.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		assertTrue(ExternalInterface.IsRunningOnEmulator());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertFalse(ExternalInterface.IsRunningOnEmulator());
	}
}

/*
 * Builds zip archives in a temporary folder and runs UnZipper synchronously with a null first
 * argument. On success, nested entries must be extracted with their directories and the archive
 * deleted. An entry whose name climbs above the target with "../" must make the call return false,
 * write nothing outside the target and leave the archive in place.
 */
package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnZipperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and text, stored as UTF-8. Closing the stream through
	 * try-with-resources writes the zip's central directory before the file is read.
	 */
	private File zip(String... namesAndTexts) throws Exception {
		File file = folder.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return file;
	}

	@Test
	public void extractsNestedEntriesAndDeletesTheArchive() throws Exception {
		File archive = zip("a.txt", "one", "dir/b.txt", "two");
		File out = folder.newFolder();

		// "dir/b.txt" has no separate directory entry, so the extractor has to create "dir"
		// itself.
		assertTrue(new UnZipper(null, archive.getPath(), out.getPath()).unzipSyncronized());

		assertEquals("two", new String(Files.readAllBytes(new File(out, "dir/b.txt").toPath()), "UTF-8"));
		assertFalse(archive.exists());
	}

	@Test
	public void refusesAnEntryOutsideTheTargetAndKeepsTheArchive() throws Exception {
		File archive = zip("../evil.txt", "x");
		File out = folder.newFolder();

		assertFalse(new UnZipper(null, archive.getPath(), out.getPath()).unzipSyncronized());

		assertFalse(new File(out.getParentFile(), "evil.txt").exists());
		assertTrue(archive.exists());
	}
}

/*
 * Writes values through the preferences root returned by AppPreferencesFactory, with the working
 * directory set to a temporary folder, then flushes. A new Storage must then read back from the
 * properties file only what was still present at flush time. A second test puts a directory where
 * that file belongs and expects the flush to fail.
 */
package com.seltevia.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seltevia.General.Cwd;

import java.io.File;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valuesFlushedAreReadBackByANewStore() throws Exception
	{
		File dir = tmp.getRoot();
		// The properties file is checked under this directory, so it must be the working directory
		// before anything is written.
		Cwd.set(dir.getPath());

		Preferences users = AppPreferencesFactory.appRoot().node("users").node("anna");
		users.put("password", "secret");
		users.putInt("level", 3);
		AppPreferencesFactory.appRoot().node("hosts").put("gone", "x");
		// The hosts node is removed before the flush, so its value must be absent afterwards, and
		// users must be the only child of the root.
		AppPreferencesFactory.appRoot().node("hosts").removeNode();
		users.flush();

		assertEquals(true, new File(dir, "com.seltevia.AppPrefs.Storage.properties").isFile());
		Storage again = new Storage();
		assertEquals("secret", again.get("/users/anna", "password"));
		// putInt's value is read back as the string "3".
		assertEquals("3", again.get("/users/anna", "level"));
		assertNull(again.get("/hosts", "gone"));
		assertEquals("anna", again.childrenNames("/users")[0]);
		assertEquals("[users]", Arrays.toString(again.childrenNames("/")));
	}

	// The file cannot be written (a directory stands in its place): the flush fails.
	@Test(expected = BackingStoreException.class)
	public void flushThatCannotWriteTheFileFails() throws Exception
	{
		Cwd.set(tmp.getRoot().getPath());
		// A directory with the file's name means the file cannot be written, and flush must throw
		// BackingStoreException.
		new File(tmp.getRoot(), "com.seltevia.AppPrefs.Storage.properties").mkdir();
		new Storage().flush();
	}
}

/* Part of the Play Games stand-in (the real library is not served here): the local server's files. */
package com.google.android.gms.games;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The player's data on the local server: files in the folder "play-games" of the app's files dir.
 */
final class LocalGamesStore {
	private final File mDirectory;

	LocalGamesStore(Context context) {
		mDirectory = new File(context.getFilesDir(), "play-games");
	}

	File getFile(String name) {
		mDirectory.mkdirs();
		return new File(mDirectory, name);
	}

	/** The names of the files kept. */
	String[] list() {
		mDirectory.mkdirs();
		return mDirectory.list();
	}

	/** The properties kept in the file, none if it does not exist yet. */
	Properties read(String name) {
		Properties properties = new Properties();
		File file = getFile(name);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return properties;
	}

	void write(String name, Properties properties) {
		try (OutputStream out = new FileOutputStream(getFile(name))) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

package fr.prineno.graphik.cogui.edit.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's configuration kept between runs: the files opened or saved last, most
 * recent first, stored in the user preferences by save().
 */
public class ConfigHandler {
	private static final int MAX_RECENT_FILES = 10;
	private static ConfigHandler instance;

	private List<String> recentFiles = new ArrayList<String>();

	public static synchronized ConfigHandler instance() {
		if (instance == null)
			instance = new ConfigHandler();
		return instance;
	}

	protected ConfigHandler() {
		for (String path : Preferences.get("recentFiles", "").split(File.pathSeparator)) {
			if (path.length() > 0)
				recentFiles.add(path);
		}
	}

	public void declareRecentFile(File file) {
		String path = file.getAbsolutePath();
		recentFiles.remove(path);
		recentFiles.add(0, path);
		while (recentFiles.size() > MAX_RECENT_FILES)
			recentFiles.remove(recentFiles.size() - 1);
	}

	public void save() {
		Preferences.put("recentFiles", String.join(File.pathSeparator, recentFiles));
	}
}

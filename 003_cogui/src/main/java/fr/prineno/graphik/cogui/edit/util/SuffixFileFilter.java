package fr.prineno.graphik.cogui.edit.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter accepting the folders and the files that end with one of the given
 * suffixes (case ignored); the first suffix is the one added to a name typed without any.
 */
public class SuffixFileFilter extends FileFilter {
	private String[] suffixes;
	private String description;

	public SuffixFileFilter(String[] suffixes, String description) {
		this.suffixes = suffixes;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String suffix : suffixes) {
			if (name.endsWith("." + suffix.toLowerCase()))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public String getDefaultExtension() {
		return suffixes[0];
	}
}

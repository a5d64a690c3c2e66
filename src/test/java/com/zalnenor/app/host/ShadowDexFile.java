package com.zalnenor.app.host;

import com.zalnenor.app.App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * The host's part of a device's dex file: Sugar ORM 1.3 finds its tables by walking the DexFile
 * entries of the installed package, which Robolectric leaves empty. Here the entries are the
 * compiled class names of the build's class folder, as the dex file would list them on a device.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() {
		List<String> names = new ArrayList<>();
		try {
			String path = App.class.getName().replace('.', '/') + ".class";
			File root = new File(App.class.getClassLoader().getResource(path).toURI());
			for (int i = path.split("/").length; i > 0; i--) {
				root = root.getParentFile();
			}
			collect(root, "", names);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return Collections.enumeration(names);
	}

	private static void collect(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, prefix + file.getName() + ".", names);
			} else if (file.getName().endsWith(".class")) {
				names.add(prefix + file.getName().substring(0, file.getName().length() - ".class".length()));
			}
		}
	}
}

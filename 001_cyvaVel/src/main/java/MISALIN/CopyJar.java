package MISALIN;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Copies a folder that lies inside the running jar to the file system, so that its files can be
 * read as plain files and handed to the C preprocessor.
 */
public class CopyJar {

	/**
	 * Copies every entry below the folder named by the jar URL into a new temporary folder.
	 * @return the folder's absolute path, without a trailing slash
	 */
	public static String copyContentToTmp(URL dirUrlInsideJar) throws IOException {
		JarURLConnection connection = (JarURLConnection) dirUrlInsideJar.openConnection();
		// a private JarFile, so that closing it leaves the class loader's one open
		connection.setUseCaches(false);
		String prefix = connection.getEntryName();
		Path tmpDir = Files.createTempDirectory("resources");
		try (JarFile jar = connection.getJarFile()) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (!entry.getName().startsWith(prefix) || entry.getName().equals(prefix))
					continue;
				Path target = tmpDir.resolve(entry.getName().substring(prefix.length()));
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (InputStream in = jar.getInputStream(entry)) {
						Files.copy(in, target);
					}
				}
			}
		}
		return tmpDir.toAbsolutePath().toString();
	}

	/**
	 * Deletes a folder with all its content.
	 */
	public static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children)
				deleteDir(f);
		}
		dir.delete();
	}

}

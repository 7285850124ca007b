/*
 * Makes Player objects and manages a cache directory for media copied from streams. init points
 * cacheDir at the activity's cache directory plus the sanitized version and "media", resets the id
 * counter and empties the directory, so it must run before createFromStream. Both factories take
 * ids from the one counter, which keeps temp file names unique until the next init.
 */
package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MediaManager
{
	private static int mediaCounter;
	private static File cacheDir;
	private static String[] audioMimeTypes = { "audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg" };

	private static String[] supportedSchemes = { "apk", "file" };

	public static Player createFromStream(InputStream is, String extension) throws IOException
	{
		File baseDir = cacheDir;
		if (!baseDir.exists()) {
			baseDir.mkdirs();
			baseDir.exists();
		}

		MediaPlayerImpl mp = null;
		int id = mediaCounter++;
		File file = new File(baseDir, "media" + id + ".tmp");
		// A failed copy reaches the caller, so no player is made on a missing or partial file.
		FileUtils.copyToFile(is, file);
		mp = new MediaPlayerImpl(file.getPath(), extension, id, true);
		return mp;
	}

	/**
	 * Deletes each direct entry of a directory, then the directory itself; a plain file or missing
	 * path is left alone.
	 */
	private static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();

			for (File f : files) {
				f.delete();
			}
			fileOrDirectory.delete();
		}
	}

	public static void clearCache() {
		clearCacheDir();
	}

	private static void clearCacheDir() {
		deleteRecursively(cacheDir);
	}

	public static void init(String appName, String version) {
		mediaCounter = 0;
		AndroidBridgeActivity activity = Platform.getActivity();
		String path = "/" + FileUtils.sanitizeName(version) + "/" + "media";
		cacheDir = new File(activity.getCacheDir() + path);
		clearCacheDir();
	}

	public static Player createPlayer(String url) {
		// Only the first seven characters are lowercased, which is enough to match the longest
		// scheme prefix without regard to case.
		String lc = url.substring(0, Math.min(7, url.length())).toLowerCase();
		String type = FileUtils.getExtension(url);

		MediaPlayerImpl mp = null;
		String resName;
		if (lc.startsWith("file://")) {
			resName = url.substring("file://".length());
		} else if ((lc.startsWith("http://")) || (lc.startsWith("rtsp://")))
			resName = url;
		else {
			if (lc.startsWith("apk://"))
				resName = url.substring("apk://".length());
			else {
				resName = url;
			}
			if (resName.startsWith("/"))
				resName = resName.substring(1);
			String RESPATH = "res/raw/";
			if (resName.startsWith(RESPATH)) {
				resName = resName.substring(RESPATH.length());
			}
			int dotPos = resName.indexOf('.');
			resName = (dotPos >= 0) ? resName.substring(0, dotPos) : resName;
			resName = resName.toLowerCase();
			AndroidBridgeActivity activity = Platform.getActivity();
			int res = activity.getResources().getIdentifier(resName, "raw", activity.getPackageName());
			mp = new MediaPlayerImpl(res, type, mediaCounter++); 
		}
		// Only file and network URLs reach here with mp still null; they get the path-based
		// player, which never deletes its source.
		if (mp == null) {
			mp = new MediaPlayerImpl(resName, type, mediaCounter++, 
					false);
		}
		return mp;
	}

}

/*
 * Searches external storage and mounted volumes in the background for video files, naming each by
 * its metadata title when present, and hands the list to the subclass's onVideosFound on the main
 * thread. doInBackground clears videoFiles, then walks the primary storage and each volume that
 * getMountedVolumes finds. scanFolder recurses through each tree and calls parseMetadata on every
 * match. The list is filled on the worker thread and delivered from onPostExecute.
 * VideoFileDescription keeps a reference to its task so that thumbnail requests use the task's
 * LibVLC instance and caches.
 */
package in.bravebex.video.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.briletro.libvlcandroidsample.VLCInstance;

import in.bravebex.common.utils.FileCache;
import in.bravebex.common.utils.MemoryCache;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.Extensions;
import org.videolan.libvlc.util.VLCUtil;

public abstract class SearchVideoFilesTask extends AsyncTask<Object, Object, Object> {
	public static final String TAG = SearchVideoFilesTask.class.getSimpleName();

	/**
	 * Holds full paths under the external storage root. scanFolder checks each subdirectory's
	 * path, lowercased with the English locale, against this set and skips a match along with
	 * everything below it.
	 */
	public static final HashSet<String> EXCLUDED_DIRS = new HashSet<String>();
	static {
		String[] dirs = new String[] {
				"/alarms",
				"/notifications",
				"/ringtones",
				"/media/alarms",
				"/media/notifications",
				"/media/ringtones",
				"/media/audio/alarms",
				"/media/audio/notifications",
				"/media/audio/ringtones",
				"/android/data",
				"/android/media"
		};
		for (String dir: dirs) {
			EXCLUDED_DIRS.add(Environment.getExternalStorageDirectory().getPath() + dir);
		}
	}

	private final int thumbnailWidth = 800;
	private final int thumbnailHeight = 450;

	private final MemoryCache memoryCache;
	private final FileCache fileCache;
	private final LibVLC vlc;


	protected SearchVideoFilesTask(Context context, MemoryCache memoryCache, FileCache fileCache) {
		vlc = VLCInstance.a(context);
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
	}


	private final ArrayList<VideoFileDescription> videoFiles = new ArrayList<VideoFileDescription>();

	public void scanFolder(File folder) {
		File[] files = folder.listFiles();
		Log.d(TAG, "scan folder: " + folder.getAbsolutePath());

		if (files != null) {
			for (File file : files) {
				String name = file.getName();

				// Entries whose names start with a dot are skipped, whether they are files or
				// directories.
				if (!name.startsWith(".")) {
					if (file.isDirectory()) {
						if (!EXCLUDED_DIRS.contains(file.getPath().toLowerCase(Locale.ENGLISH))) {
							scanFolder(file);
						}
					} else {
						// The dot must not be the first character. "clip.MP4" yields ".mp4" for
						// the lookup, while "clip" has no dot, gives -1 and is ignored.
						int extensionStart = name.lastIndexOf(".");
						if (extensionStart > 0 && Extensions.VIDEO.contains(name.substring(extensionStart).toLowerCase())) {
							VideoFileDescription videoFile = new VideoFileDescription(this);
							videoFile.file = file;
							videoFile.title = name;

							// Metadata is parsed synchronously for each match, so scan time grows
							// with the number of videos found.
							parseMetadata(videoFile, file.getAbsolutePath());
							videoFiles.add(videoFile);
						}
					}
				}
			}
		}
	}

	public void parseMetadata(VideoFileDescription videoFile, String path) {
		Media media = new Media(vlc, path);

		// Parsing fills the metadata before getMeta reads it. The filename stays as the title when
		// no title is found, and release frees the native media.
		media.parse();
		String title = media.getMeta(Media.Meta.Title);
		if (!TextUtils.isEmpty(title)) {
			videoFile.title = title;
		}
		media.release();
	}

	public Bitmap loadThumbnail(VideoFileDescription videoFile, String path) {
		Media media = new Media(vlc, path);
		Bitmap bitmap;

		media.parse();
		String title = media.getMeta(Media.Meta.Title);
		if (!TextUtils.isEmpty(title)) {
			videoFile.title = title;
		}
		// Lookup order is the memory cache keyed by the video's absolute path, then the cached
		// thumbnail file, then a frame rendered by VLC. null is returned when all three fail.
		bitmap = memoryCache.getBitmap(videoFile.file.getAbsolutePath());
		if (bitmap == null) {
			File thumbnailFile = fileCache.fileFor(videoFile.file.getAbsolutePath());
			if (thumbnailFile != null && thumbnailFile.isFile() && thumbnailFile.exists()) {
				bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
			}
		}
		if (bitmap == null) {
			byte[] buffer = VLCUtil.getThumbnail(media, thumbnailWidth, thumbnailHeight);
			if (buffer != null) {
				// copyPixelsFromBuffer reads 800 × 450 × 4 = 1,440,000 bytes in ARGB_8888 layout
				// from the wrapped buffer.
				bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
			}
		}
		media.release();

		return bitmap;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Log.d(TAG, "refresh");
		videoFiles.clear();
		scanFolder(Environment.getExternalStorageDirectory());
		// Volumes come back in a HashSet, so their scan order is not fixed.
		for (String volume: getMountedVolumes()) {
			scanFolder(new File(volume));
		}
		Log.d(TAG, "refresh finish");
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		super.onPostExecute(o);
		onVideosFound(videoFiles);
	}

	protected abstract void onVideosFound(ArrayList<VideoFileDescription> videoFiles);

	public static HashSet<String> getMountedVolumes() {
		// If the command fails, output keeps whatever was read before the failure, possibly
		// nothing. An empty output parses to an empty set.
		String output = "";
		try {
			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.command("mount");

			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			process.waitFor();

			InputStream in = process.getInputStream();

			byte[] res = new byte[1024];
			int read;
			while ((read = in.read(res)) != -1){
				output = output + new String(res, 0, read);
			}
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		HashSet<String> directoryHashSet = new HashSet<String>();
		// Lines mentioning asec are dropped, and the others must contain vold, a listed filesystem
		// and rw, ignoring case. From "/dev/block/vold/179:1 /mnt/sd vfat rw" only "/mnt/sd" is
		// kept, because the device token contains vold.
		for (String currentLine : output.split("\n")) {
			if (!currentLine.toLowerCase(Locale.US).contains("asec")) {
				if (currentLine.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
					String[] lineElements = currentLine.split(" ");
					for (String element : lineElements) {
						if (element.startsWith("/") && !element.toLowerCase(Locale.US).contains("vold")) {
							directoryHashSet.add(element);
						}
					}
				}
			}
		}
		return directoryHashSet;
	}

	public static class VideoFileDescription {
		public String path;
		public File file;
		public String title;
		public String mimeType;
		public Bitmap thumbnail;

		final SearchVideoFilesTask task;

		public VideoFileDescription(SearchVideoFilesTask task) {
			this.task = task;
			this.file = null;
			this.thumbnail = null;
		}

		/**
		 * file must be set. The platform's MINI_KIND thumbnail is tried first, falling back to the
		 * task's cache-and-VLC path.
		 */
		public Bitmap getThumbnail() {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap == null) {
				bitmap = task.loadThumbnail(this, file.getAbsolutePath());
			}
			return bitmap;
		}
	}
}

package in.bravebex.video.components;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

public class SearchVideoFilesTask$VideoFileDescription {
    public String path;
    public File file;
    public String title;
    public String mimeType;
    public Bitmap thumbnail;

    final SearchVideoFilesTask task;

    public SearchVideoFilesTask$VideoFileDescription(SearchVideoFilesTask task) {
        this.task = task;
        this.file = null;
        this.thumbnail = null;
    }

    /**
     * file must be set before this call. The platform thumbnail is tried first; the task's VLC
     * path follows and can also replace title.
     */
    public Bitmap getThumbnail() {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            bitmap = task.loadThumbnail(this, file.getAbsolutePath());
        }
        return bitmap;
    }
}

/*
 * One type serves two roles, told apart by which constructor built it. A single image has a path,
 * a size and a panoramic flag computed from that size, with no bucket id and no children. A bucket
 * has an id, a children list and, at first, no path. chooseRepresentative then copies a path, a
 * size and the panoramic flag from one of its children.
 */
package in.bravebex.vree;

import java.util.ArrayList;

public class ImageItem
{
    public ImageItem(long mediaId, String path, String displayName, int width, int height)
    {
        this.mediaId = mediaId;
        this.path = path;
        this.width = width;
        this.height = height;
        this.displayName = displayName;
        bucketId = null;
        // Panoramic means at least 2048 by 1024 with width exactly twice the height. 4096x2048
        // passes, 2048x1000 fails on height, and 3000x1600 fails on the ratio.
        panoramic = width >= 2048
                && height >= 1024
                && 2*height == width;
    }

    public ImageItem(long mediaId, String displayName, String bucketId)
    {
        this.mediaId = mediaId;
        this.displayName = displayName;
        this.bucketId = bucketId;
        path = null;

        children = new ArrayList<ImageItem>();
        panoramic = false;
    }

    /**
     * Walks the children in list order. The first child fills path and size if none is set yet,
     * and the first panoramic child overwrites them, sets panoramic and ends the walk. For
     * children [plain A, panoramic B], the bucket ends with B's path and panoramic true.
     */
    public void chooseRepresentative()
    {
        if(children != null)
            for(ImageItem item : children)
            {
                if(item.panoramic)
                {
                    path = item.path;
                    width = item.width;
                    height = item.height;
                    panoramic = true;
                    break;
                }

                if(path == null)
                {
                    path = item.path;
                    width = item.width;
                    height = item.height;
                }
            }
    }

    public float offsetX = 0;
    public float offsetY = 0;
    public double panX = 0;
    public double panY = 0;
    public final long mediaId;
    public String path;
    public int width;
    public int height;
    public String displayName;
    public String bucketId;
    public boolean panoramic;

    /**
     * Null for single images. Only the bucket constructor creates the list.
     */
    public ArrayList<ImageItem> children = null;
}

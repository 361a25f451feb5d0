/*
 * Holds one MediaStore image or one bucket of them. The three-argument constructor makes a
 * path-less bucket placeholder with empty variants, the five-argument one a single file, and
 * useBestVariant copies a variant's path and size into the placeholder.
 */
package in.bravebex.gallery;

import java.util.ArrayList;

public class ImageItem {
	public final long mediaId;
	public String path;
	public int width;
	public int height;
	public String displayName;
	public String bucketId;
	public float offsetX = 0;
	public float offsetY = 0;
	public double positionX = 0;
	public double positionY = 0;
	public ArrayList<ImageItem> variants = null;
	public boolean panoramic;
	

	public ImageItem(long mediaId, String displayName, String bucketId) {
		this.mediaId = mediaId;
		this.displayName = displayName;
		this.bucketId = bucketId;
		this.path = null;
		this.variants = new ArrayList<ImageItem>();
		this.panoramic = false;
	}
	
	public ImageItem(long mediaId, String path, String displayName, int width, int height) {
		this.mediaId = mediaId;
		this.path = path;
		this.width = width;
		this.height = height;
		this.displayName = displayName;
		this.bucketId = null;
		// Exactly 2:1 and at least 2048 wide, so 4096x2048 is panoramic and 2000x1000 is not.
		this.panoramic = width >= 2048 && height >= 1024 && height*2 == width;
	}
	
	public void useBestVariant() {
		if (variants != null) {
			for (ImageItem v: variants) {
				// The first panoramic variant wins even over a path already taken, and otherwise
				// the first variant is kept.
				if (v.panoramic) {
					path = v.path;
					width = v.width;
					height = v.height;
					panoramic = true;
					break;
				} else if (path == null) {
					path = v.path;
					width = v.width;
					height = v.height;
				}
			}
		}
	}
}

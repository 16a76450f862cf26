/*
 * Mutable holder for ImageItem entries grouped under a bucket name.
 */
package com.app.skzq.photoalbum;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public boolean selected = false;
    public List<ImageItem> imageList;
}

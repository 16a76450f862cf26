/*
 * Serializable mutable record of one image's id, thumbnail and source paths, plus a selection
 * flag.
 */
package com.app.skzq.photoalbum;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = -7188270558443739436L;
    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public boolean isSelected = false;
}

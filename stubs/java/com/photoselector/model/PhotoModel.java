// Stand-in for the PhotoSelector library's picture model, which no registry serves: one picture
// picked in PhotoSelectorActivity, by the path of its file.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public String toString() {
        return "PhotoModel [originalPath=" + originalPath + "]";
    }
}

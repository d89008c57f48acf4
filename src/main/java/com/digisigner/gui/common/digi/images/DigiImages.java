package com.digisigner.gui.common.digi.images;

import java.net.URL;

/**
 * Looks up the program's images, which sit next to this class.
 */
public final class DigiImages {

    /**
     * No instances; the class offers only the static lookup.
     */
    private DigiImages() {
    }

    /**
     * Gets the URL of the image with the given file name.
     */
    public static URL get(String name) {
        // Returns null when no image has that name.
        return DigiImages.class.getResource("/com/digisigner/gui/common/digi/images/" + name);
    }
}

package com.weldaza.fma.views.widgets.custom;

/**
 * The fonts a TypedfaceTextView can use; its customTypeface attribute gives the ordinal.
 * Each stands for its font file under the assets.
 */
public enum TypefaceName {
    /**
     * The attribute stores the ordinal, so reordering these constants changes the font of existing
     * layouts.
     */
    REGULAR("fonts/regular.ttf"),
    LIGHT("fonts/light.ttf"),
    BOLD("fonts/bold.ttf");

    private final String assetPath;

    TypefaceName(String assetPath) {
        this.assetPath = assetPath;
    }

    /**
     * @return the font file's path in the assets
     */
    @Override
    public String toString() {
        return assetPath;
    }
}

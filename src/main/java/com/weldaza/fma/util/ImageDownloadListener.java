package com.weldaza.fma.util;

/**
 * Told by ObservableNetworkImageView whether its network image arrived.
 */
public interface ImageDownloadListener {

    /**
     * Called when the network image has arrived.
     */
    void onImageLoaded();

    /**
     * Called when the image could not be loaded.
     */
    void onImageLoadFailed();
}

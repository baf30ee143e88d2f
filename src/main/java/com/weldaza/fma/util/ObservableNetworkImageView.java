package com.weldaza.fma.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * Image view that loads its bitmap through a Volley ImageLoader and reports success or failure to
 * an optional ImageDownloadListener.
 */
public class ObservableNetworkImageView extends ImageView {

    /**
     * Optional; callbacks are skipped while null. Only a real bitmap counts as loaded, and a
     * placeholder never triggers onImageLoaded.
     */
    private ImageDownloadListener listener;

    public void setResponseListener(ImageDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The URL of the network image to load
     */
    private String mUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int mDefaultImageId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int mErrorImageId;

    /**
     * Local copy of the ImageLoader.
     */
    private ImageLoader mImageLoader;

    /**
     * Current ImageContainer. (either in-flight or finished)
     */
    private ImageContainer mImageContainer;

    public ObservableNetworkImageView(Context context) {
        this(context, null);
    }

    public ObservableNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will immediately
     * either set the cached image (if available) or the default image specified by
     * {@link ObservableNetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link ObservableNetworkImageView#setDefaultImageResId(int)} and
     * {@link ObservableNetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Set the default and error image ids before this call, because the load can complete and
        // apply them right away.
        mUrl = url;
        mImageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false);
    }

    public String getImageURL() {
        return mUrl;
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image requested fails
     * to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        // With WRAP_CONTENT the current size is not a usable bound, so the request is sent without
        // that size limit.
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // Nothing to load into until the view has a size or wraps its content in both directions.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // The same URL is already loaded or in flight, so repeated layout passes return here
            // instead of sending new requests.
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // Clear the old URL's image now so it is not shown while the new one loads.
                setDefaultImageOrNull();
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        final int maxWidth = wrapWidth ? 0 : width;
        final int maxHeight = wrapHeight ? 0 : height;

        ImageContainer newContainer = mImageLoader.get(mUrl, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error id of 0 leaves whatever image is currently shown.
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
                if (listener != null) {
                    listener.onImageLoadFailed();
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting back to
                // the main thread.
                boolean loadedImage = false;
                // A cached hit can arrive synchronously during onLayout; setting a drawable there
                // would call requestLayout inside layout, so the work is reposted and handled as
                // non-immediate.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    loadedImage = true;
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }

                if (listener != null && loadedImage) {
                    listener.onImageLoaded();
                }
            }
        }, maxWidth, maxHeight, scaleType);

        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }

    /**
     * Without a placeholder the view is emptied so an old image is not kept for a new or empty
     * URL.
     */
    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first real size is often known only here, so a load skipped earlier for a zero size
        // is retried.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            // Clearing the container lets a later reattach and layout start the request again
            // instead of matching the old URL.
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}

/*
 * Stand-in for the round network image view the code names android.widget.CircleImageView: the
 * served circle view (de.hdodenhof.circleimageview.CircleImageView) with the network loading of
 * Volley's NetworkImageView added (setDefaultImageResId, setImageUrl). Its short name lets a
 * layout write <CircleImageView>.
 */
package android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    private int defaultImageId;
    private ImageLoader.ImageContainer imageContainer;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Image shown while there is no URL or while loading fails. */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    /** Loads the image at the URL through the loader; an empty URL shows the default image. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (TextUtils.isEmpty(url)) {
            showDefaultImage();
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefaultImage();
            }
        });
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }
}

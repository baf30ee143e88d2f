/*
 * Shows perk vouchers as rows with a title, location, code, expiry date, status, fine print and a
 * barcode image of the voucher code, styled by whether the voucher is unused. bindItem fills in
 * the text and then calls loadBarcode. loadBarcode pads the code for EAN formats and looks it up
 * in an in-memory LRU cache; on a miss it encodes the code with ZXing on a new thread. The
 * finished bitmap is posted back to the image view, shown only if the view's tag is still the same
 * code string, and then cached. The barcode format comes from the session's gym settings, falling
 * back to CODE_39 when there are none.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.ColorUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DateFormat;
import java.util.List;

public class PerkVoucherAdapter extends BaseSectionAdapter<PKVVoucher> {

    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Holds generated barcode bitmaps keyed by the padded code. Entries are added only inside the
     * runnable posted to the image view.
     */
    private LruCache<String, Bitmap> imageCache;

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int type, View view) {
        return newViewHolder(type, view);
    }

    public PerkVoucherAdapter(Context context, List<PKVVoucher> items) {
        super(
                context,
                R.layout.collapsible_header_row,
                android.R.id.text1,
                items,
                null);

        // Maximum heap size in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // Worked example: a 256 MB maximum heap is 262144 KB, giving a budget of 32768 KB of
        // bitmaps. Because sizeOf also reports kilobytes, the budget and the entry sizes use the
        // same unit.
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // ARGB_8888 uses 4 bytes per pixel, so a 600×200 barcode counts as 480000 / 1024 =
                // 468 KB after integer division.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    protected int getItemLayout(int type) {
        return R.layout.voucher_row;
    }

    protected VoucherViewHolder newViewHolder(int type, View view) {
        return new VoucherViewHolder(view);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int type) {
        PKVVoucher voucher = getItemAt(position);
        // Get the session to retrieve the gym settings and, if needed, the barcode type.
        AppSession session = AppSession.getInstance(getContext());

        VoucherViewHolder voucherHolder = (VoucherViewHolder) holder;
        voucherHolder.titleView.setText(Html.fromHtml(voucher.getPerkTitle()));

        GymSettings settings = null;
        if(session.getGymInfo() != null) {
            settings = session.getGymInfo().getSettings();
        }

        // Default barcode type.
        BarcodeFormat codeType = null == settings ? BarcodeFormat.CODE_39 : settings.getBarcodeType();

        voucherHolder.locationView.setText(voucher.getLocationName());
        voucherHolder.voucherIdView.setText(voucher.getVoucherCode());
        voucherHolder.expirationView.setText(dateFormat.format(voucher.getExpireDate()));
        voucherHolder.statusView.setText(voucher.getVoucherStatus());
        voucherHolder.finePrintView.setText(voucher.getFinePrint());
        // Showing the progress bar and hiding the barcode first means a recycled row never shows
        // the previous voucher's barcode while the new one loads. showBarcode later swaps the two
        // back.
        voucherHolder.loadingBar.setVisibility(View.VISIBLE);
        voucherHolder.barcodeView.setVisibility(View.GONE);

        loadBarcode(voucher, voucherHolder.barcodeView, voucherHolder.loadingBar, codeType);

        // Both branches set the status drawable's filter and every text color, because a recycled
        // holder still carries the styling of the voucher it showed before.
        if (voucher.isUnused()) {
            styleAvailable(voucherHolder);
        } else {
            styleUnavailable(voucherHolder);
        }
    }

    private void setTextColors(VoucherViewHolder holder, int textColor) {
        holder.titleView.setTextColor(textColor);
        holder.locationView.setTextColor(textColor);
        holder.expirationView.setTextColor(textColor);
        holder.voucherIdView.setTextColor(textColor);
    }

    private void styleAvailable(VoucherViewHolder holder) {
        // Remove the tinting on the drawable we've got.
        Drawable btmDrawable = holder.statusView.getCompoundDrawables()[1];
        if(null != btmDrawable) {
            // mutate gives this drawable its own state, so clearing or setting the filter does not
            // change other views that share the same drawable resource.
            btmDrawable.mutate();
            btmDrawable.clearColorFilter();
        }

        // Just text color.
        int textColor = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
        int availableTextColor = ContextCompat.getColor(getContext(), R.color.successAction);
        holder.statusView.setTextColor(availableTextColor);
        setTextColors(holder, textColor);
    }

    private void styleUnavailable(VoucherViewHolder holder) {
        // Just add a tint to the drawable we've got.
        Drawable btmDrawable = holder.statusView.getCompoundDrawables()[1];
        if(null != btmDrawable) {
            btmDrawable.mutate();
            // SRC_ATOP paints the color over the drawable's opaque pixels only, turning the icon
            // into a flat silhouette.
            btmDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.menuPrimaryText), PorterDuff.Mode.SRC_ATOP);
        }

        // text and image to look disabled.
        int textColor = ColorUtils.scaleAlpha(ContextCompat.getColor(getContext(), R.color.menuPrimaryText), .75f);
        holder.statusView.setTextColor(textColor);
        setTextColors(holder, textColor);
    }

    @Override
    protected CharSequence getEmptyText() {
        return null;
    }

    private class VoucherViewHolder extends SelectableItemHolder {
        TextView statusView;
        TextView titleView;
        TextView locationView;
        TextView expirationView;
        TextView voucherIdView;
        ImageView barcodeView;
        TextView finePrintView;
        ProgressBar loadingBar;

        public VoucherViewHolder(View view) {
            super(view);
            statusView = (TextView) view.findViewById(R.id.voucher_status);
            titleView = (TextView) view.findViewById(R.id.voucher_title);
            locationView = (TextView) view.findViewById(R.id.voucher_location);
            expirationView = (TextView) view.findViewById(R.id.voucher_expiration_date);
            voucherIdView = (TextView) view.findViewById(R.id.voucher_id);
            barcodeView = (ImageView) view.findViewById(R.id.voucher_barcode);
            finePrintView = (TextView) view.findViewById(R.id.voucher_fine_print);
            loadingBar = (ProgressBar) view.findViewById(R.id.voucher_loading);
        }
    }

    private String padVoucherCode(String voucherCode, BarcodeFormat codeType) {
        switch (codeType) {
            case EAN_13:
                {
                    // Left-pad with zeros to the fixed EAN length; longer codes keep their last digits.
                    int num_digits = voucherCode.length();
                    // Worked example: the code "12345" has 5 characters. The 18-character
                    // concatenation taken from index 5 is "0000000012345", which is 13 characters.
                    voucherCode = ("0000000000000" + voucherCode).substring(num_digits).substring(0, 13);
                    break;
                }
            case EAN_8:
                {
                    int num_digits = voucherCode.length();
                    // Worked example: the code "123" gives the 11-character string "00000000123",
                    // and taking it from index 3 leaves "00000123".
                    voucherCode = ("00000000" + voucherCode).substring(num_digits).substring(0, 8);
                    break;
                }
            // Every other format, including the CODE_39 fallback, encodes the code unchanged.
            default:
                break;
        }
        return voucherCode;
    }

    /**
     * Swaps the progress bar for the image. It is called directly on a cache hit, or from the
     * posted runnable once generation finishes.
     */
    private void showBarcode(@NonNull ImageView toApplyThumb,
                             @NonNull ProgressBar progress,
                             Bitmap image) {
        toApplyThumb.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        toApplyThumb.setImageBitmap(image);
    }

    public void loadBarcode(PKVVoucher voucher, final ImageView thumb,
                            final ProgressBar progress, final BarcodeFormat format) {
        // The padded value serves as the cache key, the view tag and the barcode content.
        final String code = padVoucherCode(voucher.getVoucherCode(), format);
        // Get a handle to the image view to update.
        thumb.setTag(code);
        // Clearing the image means that, on a cache miss, a recycled view does not keep the
        // previous bitmap while waiting.
        thumb.setImageDrawable(null);

        Bitmap cachedBitmap = imageCache.get(code);
        // Check to see if we have the image already.
        if (null != cachedBitmap) {
            showBarcode(thumb, progress, cachedBitmap);
        } else {
            // Otherwise, generate the bitmap and apply it if the view is as it was when we requested.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Resources res = getContext().getResources();
                    // Dimensions are in pixels, scaled to 90 percent and truncated; for example,
                    // 300 by 100 becomes 270 by 90.
                    int height = (int) (res.getDimension(R.dimen.perkville_voucher_barcode_height) * 0.9f);
                    int width = (int) (res.getDimension(R.dimen.perkville_voucher_barcode_width) * 0.9f);
                    Bitmap bmp = null;
                    Writer writer = new MultiFormatWriter();
                    try {
                        BitMatrix m = writer.encode(code, format, width, height);
                        // The matrix was requested at the bitmap's size, so each cell maps to one
                        // black or white pixel at the same coordinates.
                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        for (int x = 0; x < width; x++) {
                            for (int y = 0; y < height; y++) {
                                bmp.setPixel(x, y, (m.get(x,y)?Color.BLACK:Color.WHITE));
                            }
                        }
                    }
                    catch (WriterException ignore) {
                        ignore.printStackTrace();
                    }
                    // If encoding failed, nothing is posted, so the progress bar stays visible and
                    // nothing is cached.
                    if (null == bmp) {
                        return;
                    }

                    // Replace the image if the tag still matches.  If the view was recycled, don't.
                    final Bitmap finalBmp = bmp;
                    // post runs the runnable on the UI thread, where both the view update and the
                    // cache write happen.
                    thumb.post(new Runnable() {
                        @Override
                        public void run() {
                            // This compares references. It passes only while the tag is still the
                            // String instance set for this request; a rebind sets a new instance
                            // even for an equal code, so this result is then dropped and not
                            // cached.
                            if (thumb.getTag() != code) {
                                return;
                            }
                            showBarcode(thumb, progress, finalBmp);
                            imageCache.put(code, finalBmp);
                        }
                    });
                }
            }).start();
        }
    }
}

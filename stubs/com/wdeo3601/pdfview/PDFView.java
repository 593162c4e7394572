/*
 * Stand-in for the PDF viewer library com.wdeo3601.pdfview (not served by any registry): downloads
 * the PDF at a URL into the app's cache, opens it with android.graphics.pdf.PdfRenderer and shows one
 * page per screen, swiped sideways, each page zoomable by pinch up to the maximum scale. Only what
 * the app calls.
 */
package com.wdeo3601.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each PDFView holds one PdfRenderer at a time, which is closed before a new file opens and again
 * on detach. Pages are rendered at the view's width with the page's aspect ratio, so a page drawn
 * before layout comes out 1 pixel wide. The downloaded file is named by the URL's hash and is
 * overwritten on each call. A failed download is only logged and leaves what is already shown.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";
    private final ViewPager pager;
    private boolean canZoom;
    private float maxScale = 1f;
    private PdfRenderer renderer;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setBackgroundColor(Color.LTGRAY);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How many pages beside the shown one stay drawn. */
    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void isCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** Downloads the file on a worker thread, then shows it. */
    public void showPdfFromUrl(String url) {
        File file = new File(getContext().getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
        new Thread(() -> {
            Request request = new Request.Builder().url(url).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "download failed: " + response.code() + " " + url);
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                post(() -> showPdfFromFile(file));
            } catch (IOException e) {
                Log.e(TAG, "download failed: " + url, e);
            }
        }).start();
    }

    private void showPdfFromFile(File file) {
        try {
            closeRenderer();
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            pager.setAdapter(new PageAdapter());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + file, e);
        }
    }

    private void closeRenderer() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeRenderer();
    }

    private Bitmap renderPage(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        int width = Math.max(getWidth(), 1);
        int height = Math.max(1, width * page.getHeight() / Math.max(page.getWidth(), 1));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(renderPage(position));
            if (canZoom) {
                ScaleGestureDetector detector = new ScaleGestureDetector(getContext(),
                        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                            @Override
                            public boolean onScale(ScaleGestureDetector d) {
                                float scale = Math.max(1f, Math.min(maxScale, image.getScaleX() * d.getScaleFactor()));
                                image.setScaleX(scale);
                                image.setScaleY(scale);
                                return true;
                            }
                        });
                image.setOnTouchListener((v, event) -> {
                    detector.onTouchEvent(event);
                    // while zoomed in, the page keeps the touch so a swipe does not turn it
                    v.getParent().requestDisallowInterceptTouchEvent(image.getScaleX() > 1f
                            || event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN);
                    return true;
                });
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Shows one image full screen on black, scaled to fit, and closes on a tap. onCreate builds the
 * view first, then asks showImage for content; showImage prefers a non-zero resource id over a
 * file path and decodes files through decodeForScreen. When nothing yields an image, the activity
 * logs a warning and finishes.
 */
package pl.torvavik.base.android.activities.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.torvavik.base.android.activities.RegistrableActivity;

/**
 * Full screen viewer of one image: a drawable given by its resource id in the "resID" extra or
 * an image file given by its path in the "filePath" extra. A tap closes it.
 */
public class ShowImageDrawableActivity extends RegistrableActivity {

    public static final String EXTRA_RES_ID = "resID";
    public static final String EXTRA_FILE_PATH = "filePath";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // Lands here on a missing intent or extras, a zero id with no path, or a file that decodes
        // to null.
        if (!showImage(imageView)) {
            getLogger().warn("ShowImageDrawableActivity: nothing to show, finishing");
            finish();
        }
    }

    /**
     * @return true when an image was set
     */
    private boolean showImage(ImageView imageView) {
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras == null) {
            return false;
        }
        // 0 is the default and never a valid resource id, so it means no resource was given and
        // the path is tried.
        int resId = extras.getInt(EXTRA_RES_ID, 0);
        if (resId != 0) {
            imageView.setImageResource(resId);
            return true;
        }
        String filePath = extras.getString(EXTRA_FILE_PATH);
        if (filePath != null) {
            Bitmap bitmap = decodeForScreen(filePath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the file scaled down by powers of two to about the screen size.
     */
    private Bitmap decodeForScreen(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, allocating no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Doubles the sample size while one more halving still covers the screen in both axes;
        // e.g. a 4000x6000 file on a 1000x1500 screen stops at 4 (1000x1500), since 8 gives
        // 500x750.
        while (bounds.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && bounds.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Null when the file can't be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }
}

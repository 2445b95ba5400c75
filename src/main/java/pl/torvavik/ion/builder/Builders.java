/*
 * Combines Ion builder interfaces into single types so one reference can offer several builder
 * roles at once. The self-bounded type parameters on IV.F, Any.IF and Any.BF let fluent methods
 * from BitmapBuilder and ImageViewBuilder return the combined type. Any.B binds RequestBuilder to
 * F, M and U. Each of those joins FutureBuilder and ImageViewFutureBuilder, and M and U add
 * multipart or url-encoded body building.
 */
package pl.torvavik.ion.builder;

import android.graphics.Bitmap;

import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.koushikdutta.ion.builder.BitmapBuilder;
import com.koushikdutta.ion.builder.BitmapFutureBuilder;
import com.koushikdutta.ion.builder.FutureBuilder;
import com.koushikdutta.ion.builder.ImageViewBuilder;
import com.koushikdutta.ion.builder.ImageViewFutureBuilder;
import com.koushikdutta.ion.builder.LoadImageViewFutureBuilder;
import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.UrlEncodedBuilder;

public interface Builders {
    interface IV {
        interface F<B extends F<?>> extends BitmapBuilder<B>, ImageViewBuilder<B>, LoadImageViewFutureBuilder {
            Bitmap getBitmap();
            BitmapInfo getBitmapInfo();
        }
    }

    interface Any {
        interface F extends FutureBuilder, ImageViewFutureBuilder {
        }

        interface M extends F, MultipartBodyBuilder<M> {
        }

        interface U extends F, UrlEncodedBuilder<U> {
        }

        interface B extends F, RequestBuilder<F, B, M, U> {
        }

        interface IF<B extends IF<?>> extends ImageViewBuilder<B>, ImageViewFutureBuilder {
        }

        interface BF<B extends BF<?>> extends BitmapBuilder<B>, BitmapFutureBuilder, IF<B> {
        }
    }
}

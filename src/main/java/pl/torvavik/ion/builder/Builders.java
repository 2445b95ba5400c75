package pl.torvavik.ion.builder;

import android.graphics.Bitmap;

import pl.torvavik.ion.bitmap.BitmapInfo;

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

package io.calvaza.companion.util;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import io.calvaza.companion.injector.PicassoInjector;

import java.util.concurrent.Callable;

import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageUtils {

    /**
     * Background of a row until its icon gives a colour, and when the icon has none.
     */
    public static final int DEFAULT_DARK_COLOR = 0xFF37474F;

    /**
     * Loads the image with Picasso on the io scheduler, since Picasso's get() refuses the main
     * thread.
     */
    public static Single<Bitmap> singleBitmap(final String uri) {
        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return PicassoInjector.picasso().load(uri).get();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The dark vibrant colour of the image, else its dark muted one, else DEFAULT_DARK_COLOR.
     */
    public static Single<Integer> darkColorFor(final String uri) {
        return singleBitmap(uri).map(new Func1<Bitmap, Integer>() {
            @Override
            public Integer call(Bitmap bitmap) {
                Palette palette = Palette.from(bitmap).generate();
                return palette.getDarkVibrantColor(palette.getDarkMutedColor(DEFAULT_DARK_COLOR));
            }
        });
    }
}

/*
 * Provides one lazily built Picasso instance that loads images through the shared API OkHttp
 * client.
 */
package io.calvaza.companion.injector;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.calvaza.android.utils.injectors.ApplicationInjector;

public class PicassoInjector {

  private static Picasso picasso;

  public static Picasso picasso() {
    if (picasso == null) {
      picasso = new Picasso.Builder(ApplicationInjector.applicationContext())
          .downloader(downloader())
          .build();
    }
    return picasso;
  }

  private static Downloader downloader() {
    // Going through the API client means image requests get its authenticator and share its disk
    // cache.
    return new OkHttp3Downloader(OkHttpInjector.apiOkHttpClient());
  }

}

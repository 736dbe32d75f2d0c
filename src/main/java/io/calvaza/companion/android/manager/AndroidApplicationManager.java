/*
 * Answers questions about a tracked application, identified by its application id and release
 * channel, by combining the remote metadata service (icon, name, latest version, package URL), the
 * local PackageManager (installed version, launch, uninstall and settings intents) and the
 * applications repository. getInstallIntent chains a metadata lookup, an HTTP download of the
 * package into destinationFolder with progress broadcasts, and an install Intent for the saved
 * file. Before each download the folder is trimmed by cleanCacheIfNecessary, and every download
 * copies through the one shared buffer. addFromUrl parses a metadata URL, confirms it can be
 * fetched and adds it to the repository unless it is already tracked.
 */
package io.calvaza.companion.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import io.calvaza.companion.manager.ApplicationManager;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.AppVersion;
import io.calvaza.companion.model.ReleaseChannel;
import io.calvaza.companion.model.network.JsonMetadata;
import io.calvaza.companion.network.MetadataService;
import io.calvaza.companion.repository.ApplicationsRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AndroidApplicationManager implements ApplicationManager {

    /**
     * Broadcast action sent during a package download; its extras carry the AppMetadata being
     * fetched, the bytes read so far and the body's declared length.
     */
    public static final String ACTION_APK_DOWNLOAD_PROGRESS = "io.calvaza.updates.android.actions.APK_DOWNLOAD_PROGRESS";
    public static final String EXTRA_APP_METADATA = "io.calvaza.updates.android.extras.APP_METADATA";
    public static final String EXTRA_READ_BYTES = "io.calvaza.updates.android.extras.READ_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "io.calvaza.updates.android.extras.TOTAL_BYTES";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private final Context context;
    private final ApplicationsRepository applicationsRepository;
    private final OkHttpClient okHttpClient;
    private final MetadataService metadataService;
    private final PackageManager packageManager;
    private final File destinationFolder;
    private final String apiBaseUrl;
    /**
     * Copy buffer reused by every download in getInstallIntent rather than allocated per call.
     */
    private final byte[] buffer = new byte[8 * 1024];

    public AndroidApplicationManager(Context context,
                                     ApplicationsRepository applicationsRepository,
                                     OkHttpClient okHttpClient,
                                     MetadataService metadataService,
                                     PackageManager packageManager,
                                     File destinationFolder,
                                     String apiBaseUrl) {
        this.context = context;
        this.applicationsRepository = applicationsRepository;
        this.okHttpClient = okHttpClient;
        this.metadataService = metadataService;
        this.packageManager = packageManager;
        this.destinationFolder = destinationFolder;
        this.apiBaseUrl = apiBaseUrl;
    }

    @Override
    public Single<String> iconUri(AppMetadata metadata) {
        // The three metadata-backed getters each issue the same service request per subscription,
        // subscribe on the I/O scheduler and keep only one field of the reply.
        return metadataService.metadata(metadata.getApplicationId(), metadata.getChannel().toString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<JsonMetadata, String>() {
            @Override
            public String call(JsonMetadata jsonMetadata) {
                return jsonMetadata.getIconUrl();
            }
        });
    }

    @Override
    public Single<String> appName(AppMetadata metadata) {
        return metadataService.metadata(metadata.getApplicationId(), metadata.getChannel().toString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<JsonMetadata, String>() {
                    @Override
                    public String call(JsonMetadata jsonMetadata) {
                        return jsonMetadata.getAppName();
                    }
                });
    }

    @Override
    public Single<AppVersion> getInstalledVersion(AppMetadata metadata) {
        // The package lookup happens when this method is called, not on subscription; an
        // application that isn't installed yields a Single emitting null instead of an error.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(metadata.getApplicationId(), 0);
            return Single.just(AppVersion.Builder.appVersion()
                    .withCode(packageInfo.versionCode)
                    .withName(packageInfo.versionName)
                    .build());
        } catch (PackageManager.NameNotFoundException e) {
            return Single.just(null);
        }
    }

    @Override
    public Single<AppVersion> getUpToDateVersion(AppMetadata metadata) {
        return metadataService.metadata(metadata.getApplicationId(), metadata.getChannel().toString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<JsonMetadata, AppVersion>() {
                    @Override
                    public AppVersion call(JsonMetadata jsonMetadata) {
                        return AppVersion.Builder.appVersion()
                                .withCode(jsonMetadata.getVersionCode())
                                .withName(jsonMetadata.getVersionName())
                                .build();
                    }
                });
    }

    @Override
    public Intent getLaunchIntent(AppMetadata metadata) {
        Intent intent = packageManager.getLaunchIntentForPackage(metadata.getApplicationId());
        if (intent != null) {
            // NEW_TASK lets the Intent be started from a non-Activity Context such as this
            // manager's; a package without a launcher activity gives null.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public IntentSender getLaunchIntentSender(AppMetadata metadata) {
        return packageManager.getLaunchIntentSenderForPackage(metadata.getApplicationId());
    }

    @Override
    public Single<Intent> getDeleteIntent(AppMetadata metadata) {
        // The package is probed only to decide the outcome: the uninstall Intent is returned when
        // it is installed, otherwise a Single emitting null.
        try {
            packageManager.getPackageInfo(metadata.getApplicationId(), 0);
            return Single.just(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + metadata.getApplicationId())));
        } catch (PackageManager.NameNotFoundException e) {
            return Single.just(null);
        }
    }

    @Override
    public Single<Intent> getInstallIntent(final AppMetadata appMetadata) {
        return metadataService.metadata(appMetadata.getApplicationId(), appMetadata.getChannel().toString())
                .flatMap(new Func1<JsonMetadata, Single<Response>>() {
                    @Override
                    public Single<Response> call(JsonMetadata jsonMetadata) {
                        // execute() blocks the thread that delivers the metadata until the
                        // response arrives; an I/O failure becomes an error of the Single.
                        try {
                            return Single.just(okHttpClient.newCall(new Request.Builder()
                                    .url(jsonMetadata.getPackageUrl())
                                    .build()).execute());
                        } catch (IOException e) {
                            return Single.error(e);
                        }
                    }
                })
                .flatMap(new Func1<Response, Single<File>>() {
                    @Override
                    public Single<File> call(Response response) {
                        InputStream in = null;
                        OutputStream out = null;
                        try {

                            ResponseBody body = response.body();
                            // A missing body and a non-2xx status both fail the chain before any
                            // file is written, so the cache is not trimmed for a failed request.
                            if (body == null) {
                                return Single.error(new IllegalArgumentException("empty http response body."));
                            }
                            if (!response.isSuccessful()) {
                                response.close();
                                return Single.error(new IOException("http status " + response.code()));
                            }

                            // Trimming runs before the new file is created, so the file being
                            // written is not counted or deleted in this pass; the random UUID name
                            // keeps separate downloads from overwriting each other.
                            cleanCacheIfNecessary();
                            File tempFile = new File(destinationFolder, UUID.randomUUID().toString());
                            in = body.byteStream();
                            out = new FileOutputStream(tempFile);
                            int c;
                            long totalRead = 0;
                            // Progress is broadcast once with zero before the first read and again
                            // after every chunk; contentLength() is -1 when the server sends no
                            // length, so receivers cannot always compute a fraction.
                            broadcastProgress(totalRead, body.contentLength());
                            while ((c = in.read(buffer)) != -1) {
                                out.write(buffer, 0, c);
                                totalRead += c;
                                broadcastProgress(totalRead, body.contentLength());
                            }
                            return Single.just(tempFile);

                        } catch (IOException e) {
                            return Single.error(e);
                        } finally {
                            // Closing the body stream also releases the HTTP response; both closes
                            // swallow errors and accept the null left when an earlier step
                            // returned first.
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(out);
                        }
                    }

                    private void broadcastProgress(long totalRead, long totalSize) {

                        context.sendBroadcast(new Intent(ACTION_APK_DOWNLOAD_PROGRESS)
                                .putExtra(EXTRA_APP_METADATA, appMetadata)
                                .putExtra(EXTRA_READ_BYTES, totalRead)
                                .putExtra(EXTRA_TOTAL_BYTES, totalSize)
                        );
                    }
                })
                .map(new Func1<File, Intent>() {
                    @Override
                    public Intent call(File file) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setDataAndType(FileProvider.getUriForFile(context, "io.calvaza.companion.provider", file), APK_MIME_TYPE);
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        return intent;
                    }
                });
    }

    @Override
    public Single<Intent> getMarketIntent(AppMetadata metadata) {
        return Single.just(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + metadata.getApplicationId())));
    }

    @Override
    public Single<Intent> getSettingsIntent(AppMetadata metadata) {
        Intent intent = new Intent("io.calvaza.companion.ACTION_OPEN_SETTINGS").setPackage(metadata.getApplicationId());
        // The settings Intent targets a custom action inside the application's own package and is
        // returned only if some activity there resolves it, otherwise a Single emitting null.
        if (packageManager.queryIntentActivities(intent, 0).isEmpty()) {
            return Single.just(null);
        }
        return Single.just(intent);
    }

    @Override
    public Completable addFromUrl(String url) {

        // The URL must be the API base, one path segment, /android/, one of the known channel
        // names joined as alternatives, and /metadata.json; anything else fails at once without a
        // network call.
        if (!url.matches(apiBaseUrl + "/.+/android/(" + TextUtils.join("|", ReleaseChannel.channels()) + ")/metadata.json")) {
            return Completable.error(new IllegalArgumentException());
        }

        // Example with base B: B/com.example/android/C/metadata.json loses the base and its slash
        // to give com.example/android/C/metadata.json, then com.example/C/metadata.json, then
        // com.example/C, which splits at the first slash into id com.example and channel name C.
        String[] values = url
                .substring(apiBaseUrl.length() + 1)
                .replace("/android/", "/")
                .replace("/metadata.json", "")
                .split("/", 2);

        final String applicationId = values[0];
        final ReleaseChannel track = ReleaseChannel.fromString(values[1]);
        if (track == null) return Completable.error(new IllegalArgumentException());

        // The metadata fetch serves only as a check that the application exists on that channel:
        // if it errors, the Completable fails and nothing is stored.
        return metadataService.metadata(applicationId, track.toString())
                .toCompletable().andThen(applicationsRepository.getApplications()
                .toList()
                .flatMap(new Func1<List<AppMetadata>, Observable<?>>() {
                    @Override
                    public Observable<?> call(List<AppMetadata> applicationMetadatas) {

                        // An entry with the same id and channel makes the call a no-op, so adding
                        // the same URL twice keeps one entry; the same id on another channel is
                        // added separately.
                        for (AppMetadata appMetadata : applicationMetadatas) {
                            if (appMetadata.getApplicationId().equals(applicationId) &&
                                    appMetadata.getChannel().equals(track)) {
                                return Observable.just(null);
                            }
                        }

                        applicationsRepository.add(applicationId, track);
                        return Observable.just(null);
                    }
                }).toCompletable());
    }

    private void cleanCacheIfNecessary() {

        // listFiles returns null when the folder is missing or cannot be read, which is treated
        // here as an empty cache.
        File[] files = destinationFolder.listFiles();
        List<File> fileList = files == null ? Collections.<File>emptyList() : Arrays.asList(files);

        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                return Long.compare(file2.lastModified(), file.lastModified());
            }
        });

        // Newest first: keeps the newest files below 200 MiB in all and deletes the older ones.
        long cumulativeFileSize = 0;
        // The running total includes every file seen, kept or not, so once the threshold is
        // reached that file and all older ones go; with 150, 40 and 30 MiB files newest first,
        // totals are 150, 190 and 220, so only the 30 MiB file is deleted.
        for (File file : fileList) {
            cumulativeFileSize += file.length();
            if (cumulativeFileSize >= 200 * 1024 * 1024) {
                FileUtils.deleteQuietly(file);
            }
        }
    }
}

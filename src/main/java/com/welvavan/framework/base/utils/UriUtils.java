/*
 * Null-tolerant helpers around android.net.Uri: scheme tests, parsing, and builders for asset and
 * file Uris. Every is...Scheme test goes through getScheme, so a null Uri or one without a scheme
 * gives false rather than an exception. parse, getUri, toUri and formatImageUrl all delegate to
 * parseUrl and share its null handling. contentOrFileUri picks a FileProvider content Uri or a
 * plain file Uri by API level.
 */
package com.welvavan.framework.base.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtils {

    /**
     * URI scheme for http URIs.
     */
    public static final String SCHEME_HTTP = "http";

    /**
     * URI scheme for https URIs.
     */
    public static final String SCHEME_HTTPS = "https";

    /**
     * URI scheme for local files.
     */
    public static final String SCHEME_FILE = "file";

    /**
     * URI scheme for local content.
     */
    public static final String SCHEME_CONTENT = "content";

    /**
     * URI scheme for assets.
     */
    public static final String SCHEME_ASSET = "asset";

    /**
     * URI scheme for resources.
     */
    public static final String SCHEME_RES = "res";

    /**
     * URI scheme for inlined data.
     */
    public static final String SCHEME_DATA = "data";

    /**
     * The comparison uses String.equals, so it is exact and case-sensitive; a scheme written as
     * HTTP returns false.
     */
    public static boolean isHttpOrHttps(@Nullable final Uri uri) {
        final String scheme = getScheme(uri);
        return SCHEME_HTTPS.equals(scheme) || SCHEME_HTTP.equals(scheme);
    }

    public static boolean isFileScheme(@Nullable final Uri uri) {
        final String scheme = getScheme(uri);
        return SCHEME_FILE.equals(scheme);
    }

    public static boolean isContentScheme(@Nullable final Uri uri) {
        final String scheme = getScheme(uri);
        return SCHEME_CONTENT.equals(scheme);
    }

    public static boolean isAssetScheme(@Nullable final Uri uri) {
        final String scheme = getScheme(uri);
        return SCHEME_ASSET.equals(scheme);
    }

    public static boolean isResScheme(@Nullable final Uri uri) {
        final String scheme = getScheme(uri);
        return SCHEME_RES.equals(scheme);
    }

    public static boolean isDataScheme(@Nullable final Uri uri) {
        final String scheme = getScheme(uri);
        return SCHEME_DATA.equals(scheme);
    }

    @Nullable
    public static String getScheme(@Nullable final Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    /**
     * Returns null for null input; any non-null string goes to Uri.parse without further checks.
     */
    public static Uri parseUri(@Nullable final String uriAsString) {
        return uriAsString != null ? Uri.parse(uriAsString) : null;
    }

    @Nullable
    public static String getAuthority(@Nullable final Uri uri) {
        return uri == null ? null : uri.getAuthority();
    }

    @Nullable
    public static Uri assetUri(String assetName) {
        return assetName == null ? null : new Uri.Builder()
                .scheme(UriUtils.SCHEME_ASSET)
                .path(assetName)
                .build();
    }

    @Nullable
    public static Uri fileUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }

    @Nullable
    public static Uri existingFileUri(File file) {
        // Returns null unless the file exists and is a regular file, so a directory or a missing
        // path gives null.
        return file != null && file.exists() && file.isFile() ? Uri.fromFile(file) : null;
    }

    @Nullable
    public static Uri parseUrl(String url) {
        return url == null ? null : Uri.parse(url);
    }


    @Nullable
    public static Uri parse(String url) {
        return parseUrl(url);
    }

    @Nullable
    public static Uri getUri(String url) {
        return parseUrl(url);
    }

    @Nullable
    public static Uri toUri(String url) {
        return parseUrl(url);
    }

    /**
     * The Uri of an image URL as the image views load it.
     */
    @Nullable
    public static Uri formatImageUrl(String url) {
        return parseUrl(url);
    }

    /**
     * Wraps the path in a File and defers to contentOrFileUri; a null path makes the File
     * constructor throw NullPointerException.
     */
    public static Uri fileUriForPath(Context context, String path) {
        return contentOrFileUri(context, new File(path));
    }

    /**
     * On API 24 and later the Uri comes from FileProvider with the package name as authority. A
     * provider must therefore be declared with that authority, and the file must lie under one of
     * its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri contentOrFileUri(Context context, File file) {
        if (AndroidVersion.isAtLeastApi24()) {
            // content://...
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            // file://...
            return Uri.fromFile(file);
        }
    }
}

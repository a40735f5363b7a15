/*
 * Static, non-instantiable wrapper around Glide's singleton: cache folder lookups, the shared
 * instance, test-only replacement and teardown, and request-manager factories for each host type.
 * Each with method calls the matching Glide.with overload and casts the result to GlideRequests.
 */
package net.branovio.ticket.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

public final class GlideUtil {
    private GlideUtil() {
    }

    @Nullable
    public
    static File getPhotoCacheDir(Context context) {
        // Can return null, as the annotation states.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public
    static File getPhotoCacheDirNamed(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public
    static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(Glide glide) {
        // For tests only: init swaps in the given Glide as the global instance, and tearDown
        // resets the singleton.
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownGlide() {
        Glide.tearDown();
    }

    public
    static GlideRequests withContext(Context context) {
        // The cast throws ClassCastException if Glide.with returns a manager that is not a
        // GlideRequests.
        return (GlideRequests) Glide.with(context);
    }

    public
    static GlideRequests withActivity(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public
    static GlideRequests withFragmentActivity(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public
    static GlideRequests withFragment(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public
    static GlideRequests withSupportFragment(android.support.v4.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public
    static GlideRequests withView(View view) {
        return (GlideRequests) Glide.with(view);
    }
}

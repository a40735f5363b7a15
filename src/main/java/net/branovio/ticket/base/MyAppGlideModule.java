/*
 * Declares an empty final subclass of AppGlideModule with no members; @GlideModule makes Glide's
 * compiler generate GlideRequests in this package.
 */
package net.branovio.ticket.base;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}

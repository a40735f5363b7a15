/*
 * Declares an empty final subclass of a_2 with no members.
 */
package net.branovio.ticket.base;

import com.bumptech.glide.b.a_2;

public final class MyAppGlideModule extends a_2 {
}

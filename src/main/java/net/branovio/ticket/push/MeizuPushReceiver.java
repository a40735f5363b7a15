/*
 * Empty subclass of the push library's receiver, so all of its behavior comes from the inherited
 * class.
 */
package net.branovio.ticket.push;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeizuPushReceiver extends UmengMeizuPushReceiver {
}

package net.branovio.ticket.model

/**
 * sip配置

 */

data class SipConfigInfo(val vccId: String, val photrunk: String?, val phopass: String) {
}

package net.branovio.ticket.model

/**
 * token令牌

 */


data class TokenResult(val code: Int, val message: String, val data: Token?)

package net.branovio.ticket.model

/**
 * 通用数据

 */
data class KCommonResult<out M>(val code: String, val message: String, val data: M)

package net.branovio.ticket.model

/**
 * 统一返回结果
 */
data class BaseListResult<T>(
    //具体数据
    var data: List<T>? = null
)

package net.branovio.ticket.model

/**
 * 统一返回结果
 */
open class BaseResult<T>(
        //返回码 //0:表示成功 其余失败
        var code: Int = -1,
        //结果
        var message: String? = "",
        //错误信息
        var description: String? = "",
        //具体数据
        var data: T? = null
)

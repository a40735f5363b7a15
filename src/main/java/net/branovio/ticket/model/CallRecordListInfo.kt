package net.branovio.ticket.model

/**
 * 呼叫记录数据返回

 */

data class CallRecordListInfo(val rows: List<CallRecordItemInfo>, val total: Int)

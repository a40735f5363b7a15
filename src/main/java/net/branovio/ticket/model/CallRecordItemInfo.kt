package net.branovio.ticket.model

import java.io.Serializable

//通话记录 具体数据
data class CallRecordItemInfo(
    //录音url
    var record_url: String = "",
    //开始时间
    var start_time: String = "",
    //通话类型
    var call_type: Int = CallType.CALL_IN.type,
    //通话结束方式
    var reason: Int = CloseReasonType.UNCONNECT.type,
    //坐席号
    var cle_id: String = "",
    //座席名称
    var cle_name: String = "",
    //座席头像
    var cle_url: String = "",
    //客户号码
    var cus_phone: String = "",
    //客户归属地
    var attribution: String = "",
    //总机号
    var server_num: String = "",
    //呼叫ID 区分唯一呼叫 相同ID为一通转接后的两段通话
    var call_id: String = "",
    /**
     * 呼叫结果
     * 0：表示坐席满意度评价；
     * 1：表示全部呼叫；
     * 2：表示呼入；
     * 3：呼出；
     * 4：内呼；
     * 5：IVR 节点呼叫;
     * 6: 消息渠道；
     * 7 :IVR 转坐席
     */
    var result: Int = -1,
    //桥接时间（用户跟坐席接通的时间秒数）
    var conn_secs: Long = 0
) : Serializable

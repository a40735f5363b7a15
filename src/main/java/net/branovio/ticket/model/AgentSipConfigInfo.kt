package net.branovio.ticket.model

//坐席分机配置信息
data class AgentSipConfigInfo(
        var vccId: String = "",//string 集团ID
        var passwd: String = "" //string 分机密码
) : CommonResultV0()

package net.branovio.ticket.model

//坐席签入后的状态
data class AgentStatus(
        val agSta: String,              //坐席状态 0:已签出、1:就绪、2:示忙、4:占用、5:事后处理、10:未初始化成功的坐席
        val agType: String,             //坐席类型 1:手机坐席；2:SIP坐席、3:web坐席
        val reason: String?,            //示忙类型 0:签出或者处于未初始化阶段；1:在席；2:示忙01；3:示忙02；4:示忙03；5:其他；6:未接；7:满意度评价；8:示忙08
        val phoNum: String?,            //签入时输入的手机号码
        val webId: String?              //如果是Web接入，存在坐席签入ID
)

/*
 * Holds a user's profile as nullable strings, each defaulting to empty, and copies them onto a
 * UserVO.
 */
package net.branovio.ticket.model

data class User(val avatar: String? = "",//头像
                val user_id: String? = "",
                val user_num: String? = "",//工号
                val user_name: String? = "",//姓名
                val user_email: String? = "",//邮箱
                val ag_nickname: String? = "",//昵称
                val user_sms_phone: String? = "") { //手机号

  /**
   * Builds a new UserVO on each call and assigns every field one by one; this@User is needed
   * because both types use the same field names.
   */
  fun buildUserVO() = UserVO().apply {
    this.avatar = this@User.avatar
    this.user_id = this@User.user_id
    this.user_num = this@User.user_num
    this.user_name = this@User.user_name
    this.user_email = this@User.user_email
    this.ag_nickname = this@User.ag_nickname
    this.user_sms_phone = this@User.user_sms_phone
  }
}

package net.branovio.ticket.model

/**
 * 用户头像url
 */
data class AvatarPath(
        val filename: String
)

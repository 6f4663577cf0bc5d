package evvivel

import org.json.JSONObject

/**
 * A pushed message, as the push server sends it in "evvivel_json" and as the notification hands it
 * on under the same keys.
 */
data class PushMessage(
    val badgeCount: Int = 0,
    val imgUrl: String = "",
    val title: String = "",
    val msg: String = "",
    val campaignId: String = "",
    val planId: String = "",
    val sentTime: String = "",
    val language: String = "",
    val method: String = "",
    val maxShowCount: Int = 0,
    val linkedPopupEventIdPrefix: String = "",
) {
    /** When this message was read, in seconds since 1970. */
    val receivedTs: Long = System.currentTimeMillis() / 1000

    companion object {
        /** Null when the text is missing or is no JSON object; missing keys take the defaults. */
        fun fromJson(json: String?): PushMessage? {
            val o = runCatching { JSONObject(json ?: return null) }.getOrNull() ?: return null
            return PushMessage(
                o.optInt("badge_cnt"),
                o.optString("img_url"),
                o.optString("title"),
                o.optString("msg"),
                o.optString("campaign_id"),
                o.optString("plan_id"),
                o.optString("sent_time"),
                o.optString("language"),
                o.optString("method"),
                o.optInt("max_show_cnt"),
                o.optString("linked_popup_event_id_prefix"),
            )
        }
    }
}

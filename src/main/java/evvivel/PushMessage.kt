/*
 * Holds one push campaign message parsed from the push payload's JSON. receivedTs is set when an
 * instance is made. Because it is declared in the body, it is left out of equals, hashCode,
 * toString and copy, so a copy gets a new timestamp.
 */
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
            // The elvis return leaves fromJson itself; a JSONException from text that is not an
            // object is caught and gives null.
            val jsonObject = runCatching { JSONObject(json ?: return null) }.getOrNull() ?: return null
            // Arguments are positional, so their order must match the constructor; optInt gives 0
            // and optString gives "" for missing keys.
            return PushMessage(
                jsonObject.optInt("badge_cnt"),
                jsonObject.optString("img_url"),
                jsonObject.optString("title"),
                jsonObject.optString("msg"),
                jsonObject.optString("campaign_id"),
                jsonObject.optString("plan_id"),
                jsonObject.optString("sent_time"),
                jsonObject.optString("language"),
                jsonObject.optString("method"),
                jsonObject.optInt("max_show_cnt"),
                jsonObject.optString("linked_popup_event_id_prefix"),
            )
        }
    }
}

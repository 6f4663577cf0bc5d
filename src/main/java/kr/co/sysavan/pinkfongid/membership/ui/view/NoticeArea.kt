/*
 * A vertical list of plain text lines. Each setNotices call replaces every line, and an empty list
 * leaves the area blank.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** The membership page's notices, one line each. */
class NoticeArea(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setNotices(notices: List<String>) {
        removeAllViews()
        notices.forEach { addView(TextView(context).apply { text = it }) }
    }
}

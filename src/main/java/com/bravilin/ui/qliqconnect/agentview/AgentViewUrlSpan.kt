/*
 * Makes a link open its URL in QliqWebActivity, titled with the agentView string, instead of the
 * default URLSpan click handling.
 */
package com.bravilin.ui.qliqconnect.agentview

import android.text.style.URLSpan
import android.view.View
import com.bravilin.R
import com.bravilin.ui.qliqconnect.QliqWebActivity

class AgentViewUrlSpan(url: String) : URLSpan(url) {
    /**
     * The two boolean arguments are passed through unchanged.
     */
    override fun onClick(widget: View) {
        widget.context.startActivity(
            QliqWebActivity.createStartActivityIntent(
                widget.context,
                url,
                widget.context.getString(R.string.agentView),
                true,
                false
            )
        )
    }
}

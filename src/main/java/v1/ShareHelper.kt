/*
 * Wraps a plain-text ACTION_SEND intent in a system chooser with no title, so the user picks the
 * receiving app, and starts the chooser from the given context.
 */
package v1

import android.content.Context
import android.content.Intent
import actions.CopyPayload

object ShareHelper {

    // Offers the payload to any app that takes plain text, first as the subject and second as the text.
    fun share(context: Context, payload: CopyPayload) {
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_SUBJECT, payload.first)
        send.putExtra(Intent.EXTRA_TEXT, payload.second)
        context.startActivity(Intent.createChooser(send, null))
    }
}

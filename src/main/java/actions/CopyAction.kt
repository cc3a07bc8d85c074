/*
 * Runs one of two actions on a title/text payload when invoked as a function: kind 1 copies the
 * pair to the clipboard, while kind 0 and every other value pass the payload to ShareHelper.share.
 * Every branch of invoke calls perform, which makes the real choice.
 */
package actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import v1.ShareHelper

class CopyAction(context: Context, target: CopyPayload, kind: Int) : () -> Unit {

    private val kind = kind
    private val context = context
    private val target = target

    override fun invoke() {
        when (this.kind) {
            0 -> perform()
            1 -> perform()
            else -> perform()
        }
    }

    private fun perform() {
        when (kind) {
            0 -> {
                ShareHelper.share(context, target)
            }
            1 -> {
                val title = target.first
                val text = target.second
                // A title "A" and text "B" give "A, B".
                val combined = "$title, $text"
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "Copied text" is only the clip's label; the clipboard content is the combined
                // string.
                val clip = ClipData.newPlainText("Copied text", combined)
                clipboard.setPrimaryClip(clip)
            }
            else -> {
                ShareHelper.share(context, target)
            }
        }
    }
}

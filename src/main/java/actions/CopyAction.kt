package actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import kotlin.jvm.internal.Lambda
import v1.ShareHelper

class CopyAction(context: Context, target: CopyPayload, kind: Int) : Lambda<Unit>(0), () -> Unit {

    private val kind = kind
    private val context = context
    private val target = target

    override fun invoke() {
        val result = Unit
        // Every kind ends up in perform(), which makes the real choice.
        when (this.kind) {
            0 -> perform()
            1 -> perform()
            else -> perform()
        }
        return result
    }

    private fun perform() {
        val copyPayload = this.target
        val ctx = this.context

        val actionType = this.kind

        // Only kind 1 writes to the clipboard; 0 and every other value share instead.
        when (actionType) {
            0 -> {
                ShareHelper.share(ctx, copyPayload)
            }
            1 -> {
                val type = copyPayload.first
                val text = copyPayload.second
                // The clip text joins both fields with a comma and space, so first "A" and second
                // "b" become "A, b".
                val combined = "$type, $text"
                val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Copied text", combined)
                clipboard.setPrimaryClip(clip)
            }
            else -> {
                ShareHelper.share(ctx, copyPayload)
            }
        }
    }
};

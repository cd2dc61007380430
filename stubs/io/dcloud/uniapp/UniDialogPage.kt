// Stand-in for the host app runtime (io.dcloud.uniapp): not the real runtime. A dialog page:
// openDialogPage finds its class under the page's path in a module's uni-dialog-pages.properties
// and shows it in a Dialog over the app's Activity.
package io.dcloud.uniapp

import android.app.Activity
import android.app.Dialog
import android.view.View

abstract class UniDialogPage {
    lateinit var dialog: Dialog

    /** Builds the page's views (in dialog.context) from the query of its URL. */
    abstract fun onLoad(query: Map<String, String>): View

    /** Runs whenever the page closes. */
    open fun onUnload() {}

    fun open(activity: Activity, query: Map<String, String>) {
        dialog = Dialog(activity)
        dialog.setContentView(onLoad(query))
        dialog.setOnDismissListener { onUnload() }
        dialog.show()
    }

    fun close() = dialog.dismiss()
}

// Stand-in for the host app runtime (io.dcloud.uniappxv.runtime): not the real runtime. A page
// element, and a native-view element that holds an Android view in its container.
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

open class UniElement

open class UniNativeViewElement(private val activity: Activity?) : UniElement() {
    val container: FrameLayout? = activity?.let { FrameLayout(it) }

    fun getAndroidActivity(): Activity? = activity

    fun bindAndroidView(view: View) {
        container?.removeAllViews()
        container?.addView(view)
    }
}

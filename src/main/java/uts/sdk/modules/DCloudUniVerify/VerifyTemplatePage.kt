/*
 * Builds the page entirely from the query map and reports only through events named in it. onLoad
 * keeps the query, lays out an optional logo, the phone number, the slogan, a login button and the
 * privacy name, and listens for the close event. A login answer goes through end, which sets ended
 * before emitting success or fail and closing. onUnload then sends fail 30001 only if end never
 * ran, and sends the unload event in every case.
 */
package uts.sdk.modules.DCloudUniVerify

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import io.dcloud.uniapp.UniDialogPage
import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uniapp.extapi.`$on`
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * The uni:verifyTemplatePage dialog page that login opens. Everything it shows comes from its query;
 * its button logs in with the SDK. It reports through the query's events: success or fail, fail
 * 30001 when closed without a login, and unload whenever it closes.
 */
open class VerifyTemplatePage : UniDialogPage() {
  private var query: Map<String, String> = emptyMap()
  /**
   * Set in end before close, so onUnload does not add a 30001 fail after a real result.
   */
  private var ended = false

  override fun onLoad(query: Map<String, String>): View {
    this.query = query
    val context = dialog.context
    val root = LinearLayout(context)
    root.orientation = LinearLayout.VERTICAL
    root.gravity = Gravity.CENTER
    root.setPadding(48, 48, 48, 48)
    val logoPath = query["logoPath"].orEmpty()
    if (logoPath.isNotEmpty()) {
      // decodeFile gives null for an unreadable path, which leaves the image empty.
      root.addView(ImageView(context).apply { setImageBitmap(BitmapFactory.decodeFile(logoPath)) })
    }
    root.addView(TextView(context).apply { text = query["phoneNumber"]; textSize = 24f })
    root.addView(TextView(context).apply { text = query["slogan"] })
    root.addView(Button(context).apply { text = query["loginBtnText"]; setOnClickListener { login() } })
    root.addView(TextView(context).apply { text = query["privacyName"] })
    val backgroundColor = query["backgroundColor"].orEmpty()
    if (backgroundColor.isNotEmpty()) {
      // parseColor throws IllegalArgumentException for text it cannot parse.
      root.setBackgroundColor(Color.parseColor(backgroundColor))
    }
    // Only the exact text "true" makes the page full screen.
    if (query["fullScreen"] == "true") {
      dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    // A missing event name becomes the empty string through orEmpty.
    `$on`(query["closeEventName"].orEmpty(), fun(_: UTSJSONObject) { close() })
    return root
  }

  private fun login() {
    GYManager.getInstance().login(TIMEOUT, null, object : GyCallBack {
      override fun onSuccess(response: GYResponse) {
        val success = loginSuccessOf(response)
        end(query["successEventName"].orEmpty(), _uO("openId" to success.openId, "accessToken" to success.accessToken))
      }
      override fun onFailed(response: GYResponse) {
        // This is the same code 30006 that UniVerifyManagerCustomLoginCallback uses for a failed
        // login.
        end(query["failEventName"].orEmpty(), _uO("code" to 30006, "cause" to buildSourceError(response)))
      }
    })
  }

  private fun end(eventName: String, result: UTSJSONObject) {
    ended = true
    `$emit`(eventName, result)
    close()
  }

  override fun onUnload() {
    if (!ended) {
      `$emit`(query["failEventName"].orEmpty(), _uO("code" to 30001))
    }
    `$emit`(query["unloadEventName"].orEmpty(), _uO())
  }
}

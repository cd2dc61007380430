// Stand-in for the host runtime's dialog-page module (uts.sdk.modules.DCloudUniDialogPage): not the
// real module. The options and fail result of openDialogPage.
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uts.UTSObject
import io.dcloud.uts.UniError

open class OpenDialogPageOptions(
    open var url: String,
    open var animationType: String? = null,
    open var fail: ((result: OpenDialogPageFail) -> Unit)? = null,
) : UTSObject()

open class OpenDialogPageFail(errCode: Number, errMsg: String) : UniError("uni-openDialogPage", errCode, errMsg)

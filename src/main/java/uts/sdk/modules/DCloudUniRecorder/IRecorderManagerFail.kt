/*
 * The error type the recorder hands to its onError listener.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.IUniError

interface IRecorderManagerFail : IUniError

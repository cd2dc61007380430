package uts.sdk.modules.DCloudUniShare

/**
 * Implemented by each share provider that the host registers under the "share" service.
 */
interface UniShareProvider {
  fun share(options: ShareOptions)
}

/*
 * Describes one device by its identifiers, OS code and version, name, model, carrier, IP and
 * timestamps; only device_token may be null, and setToken stays the inherited no-op.
 */
package vn.talnora.efsdk.mvc.model.request

data class DeviceRequest(val device_uuid: String,
                         val device_token: String?,
                         val os: Int,
                         val os_version: String,
                         val device_name: String,
                         val device_model: String,
                         val mobile_carrier: String,
                         val ip_address: String,
                         val created_at: String,
                         val updated_at: String): BaseRequest()

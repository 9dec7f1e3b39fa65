/*
 * Declares an internal singleton object with no members, visible only within this module.
 */
package vn.talnora.efsdk.utils

internal object BillingClientSetup {
}

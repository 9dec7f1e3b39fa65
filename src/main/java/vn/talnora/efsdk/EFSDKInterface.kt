/*
 * Empty marker interface with no members, so implementers need nothing.
 */
package vn.talnora.efsdk

interface EFSDKInterface

/*
 * Marker interface that view contracts such as IAuthorizeAccountFragment extend.
 */
package vn.talnora.efsdk.mvc.view

interface BaseView

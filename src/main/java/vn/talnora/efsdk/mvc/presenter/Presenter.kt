/*
 * Empty marker type that presenter classes and interfaces extend.
 */
package vn.talnora.efsdk.mvc.presenter

interface Presenter

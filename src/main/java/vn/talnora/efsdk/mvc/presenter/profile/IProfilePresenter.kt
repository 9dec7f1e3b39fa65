/*
 * Marker contract for the profile screen's presenter; adds nothing to Presenter.
 */
package vn.talnora.efsdk.mvc.presenter.profile

import vn.talnora.efsdk.mvc.presenter.Presenter

interface IProfilePresenter : Presenter

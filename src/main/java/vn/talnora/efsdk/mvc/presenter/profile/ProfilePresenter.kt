/*
 * Passes the profile fragment to the shared presenter base as its view; the class body adds no
 * members.
 */
package vn.talnora.efsdk.mvc.presenter.profile

import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.profile.IProfileFragment

class ProfilePresenter(callBack: IProfileFragment) : PresenterAbs<IProfileFragment>(callBack), IProfilePresenter {
	
}

/*
 * Base presenter that stores its view; only subclasses can reassign it.
 */
package vn.talnora.efsdk.mvc.presenter

import vn.talnora.efsdk.mvc.view.BaseView

abstract class PresenterAbs<T : BaseView>(callBack: T) : Presenter {

    var view: T = callBack
        protected set
}

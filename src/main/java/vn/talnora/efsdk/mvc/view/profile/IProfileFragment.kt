/*
 * View contract for the profile screen; it adds nothing to BaseView.
 */
package vn.talnora.efsdk.mvc.view.profile

import vn.talnora.efsdk.mvc.view.BaseView

interface IProfileFragment : BaseView

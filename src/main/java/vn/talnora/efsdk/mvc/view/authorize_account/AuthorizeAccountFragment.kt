/*
 * Dialog screen that collects an identity number and a full name. initView binds the views, shows
 * each clear icon only while its trimmed field is non-blank, and makes back return to
 * ProfileFragment. On authorize, both fields go to the presenter's validators, and the request is
 * sent only when both pass. A response shows a toast and swaps to ProfileFragment, and each
 * returned error entry is routed to the error label whose field key matches.
 */
package vn.talnora.efsdk.mvc.view.authorize_account

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.presenter.authorize.AuthorizeAccountPresenter
import vn.talnora.efsdk.mvc.presenter.authorize.IAuthorizeAccountPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment
import vn.talnora.efsdk.utils.Util

class AuthorizeAccountFragment : BaseFragment<IAuthorizeAccountPresenter>(), IAuthorizeAccountFragment{

	private lateinit var tvAuthorize: TextView
	private lateinit var tvErrorIdentifyNumber: TextView
	private lateinit var tvErrorFullName: TextView
	private lateinit var edtIdentifyNumber: EditText
	private lateinit var edtFullName: EditText
	private lateinit var ivClearIdentifyNumber: ImageView
	private lateinit var ivClearFullName: ImageView

	override fun getPresent(): IAuthorizeAccountPresenter = AuthorizeAccountPresenter(this)

	override fun getLayoutId(): Int = R.layout.fragment_authorize_account

	companion object {
		fun newInstance() = AuthorizeAccountFragment()
	}

	override fun initView() {
		edtIdentifyNumber = findViewById(R.id.edt_identify)
		edtFullName = findViewById(R.id.edt_full_name)
		ivClearIdentifyNumber = findViewById(R.id.iv_clear_identify)
		ivClearFullName = findViewById(R.id.iv_clear_full_name)
		tvErrorIdentifyNumber = findViewById(R.id.msg_error_identify)
		tvErrorFullName = findViewById(R.id.msg_error_full_name)
		tvAuthorize = findViewById(R.id.tv_authorize)
		val ivBack = findViewById<ImageView>(R.id.iv_back)
		ivBack.setOnClickListener {
			val fragment = ProfileFragment.newInstance()
			fragment.setCancelable(false)
			navigateFragment(fragment)
		}
		// The watcher reads the trimmed property, so input of only spaces keeps the clear icon
		// hidden.
		Util.addSimpleTextWatcher(edtIdentifyNumber) {
			if (identifyNumber.isBlank()) {
				ivClearIdentifyNumber.visibility = View.INVISIBLE
			} else {
				ivClearIdentifyNumber.visibility = View.VISIBLE
			}
		}
		Util.addSimpleTextWatcher(edtFullName) {
			if (fullName.isBlank()) {
				ivClearFullName.visibility = View.INVISIBLE
			} else {
				ivClearFullName.visibility = View.VISIBLE
			}
		}
		ivClearFullName.setOnClickListener {
			setEditTextToEmpty(edtFullName)
		}
		ivClearIdentifyNumber.setOnClickListener {
			setEditTextToEmpty(edtIdentifyNumber)
		}

		tvAuthorize.setOnClickListener {
			handleAuthorize()
		}

	}

	private fun handleAuthorize() {
		// Both results are stored before they are combined, so the full name is validated even
		// when the identity number fails.
		val validateIdentifyNumber = presenter.validateIdentifyNumber(identifyNumber)
		val validateFullName = presenter.validateFullName(fullName)

		if (validateIdentifyNumber && validateFullName){
			// The callback checks response and error separately, so if both are non-null, it
			// navigates and also shows errors.
			presenter.requestAuthorizeAccount(identifyNumber, fullName) { response, error ->
				if (response != null) {
					toast (response.message)
					val fragment = ProfileFragment.newInstance()
					fragment.setCancelable(false)
					navigateFragment(fragment)
				}
				if (error != null) {
					val errors = error.errors
					if (errors != null && errors.isNotEmpty()) {
						errors.forEach { itErr ->
							when (itErr.field) {
								IAuthorizeAccountFragment.AuthorizeAccountField.Identity.field ->
									Util.showErrorMessage(tvErrorIdentifyNumber, itErr.message)
								IAuthorizeAccountFragment.AuthorizeAccountField.FullName.field ->
									Util.showErrorMessage(tvErrorFullName, itErr.message)
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Trimmed, so leading and trailing spaces never reach validation or the request.
	 */
	override val identifyNumber: String
		get() = edtIdentifyNumber.text.toString().trim()

	override val fullName: String
		get() = edtFullName.text.toString().trim()

	override fun switchIdentifyNumberValidateError(invalid: String) {
		Util.showErrorMessage(tvErrorIdentifyNumber, invalid)
	}

	override fun switchFullNameValidateError(invalid: String) {
		Util.showErrorMessage(tvErrorFullName, invalid)
	}
}

/*
 * Validates the fields of a user-name update dialog, then sends the update to the auth endpoint
 * and applies the result locally. validate reads the current account from LocalDataManager and
 * reports each field's result to the view. When the account's play-now value equals the Normal
 * login mode, it checks only the user name; otherwise it also checks email, password and
 * confirmation. requestUpdateUserName sends the request with the stored JWT. On a 401 it refreshes
 * the session and repeats the call through a nested helper with the new token. On success, both
 * paths update analytics, the local account and the saved credential, then call onSuccess and
 * close the dialog.
 */
package vn.talnora.efsdk.mvc.presenter.update_user_name

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.UpdateUsernameRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.UpdateUsernameResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.dialog.IDialogUpdateUserName
import vn.talnora.efsdk.mvc.view.login.ILoginFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.UserService
import vn.talnora.efsdk.utils.Util

/**
 * Holds no state of its own: each call rereads the account from LocalDataManager and reports to
 * the view supplied through PresenterAbs.
 */
class UpdateUserNamePresenter(callBack: IDialogUpdateUserName) : PresenterAbs<IDialogUpdateUserName>(callBack),
    IUpdateUserNamePresenter {

    override fun validate(
        userName: String, email: String, password: String, confirmPassword: String
    ): Boolean {
        val account = LocalDataManager.getAccountFromList()

        val userNameResult = Util.validateBlank(userName)
        // The user-name result reaches the view even when no account exists, because the null
        // check below comes after it.
        view.switchResultValidateUserName(userNameResult)
        if (account == null) return false
        // In Normal mode only the user name decides the result, and the email and password fields
        // get no validation result pushed to the view.
        if (account.getIsPlayNow() == ILoginFragment.LoginMode.Normal.mode) {
            return userNameResult == Util.MessageValidate.Valid.message
        }

        val emailResult = Util.validateEmail(email)
        view.switchResultValidateEmail(emailResult)

        val passwordResult = Util.validatePassword(password)
        view.switchResultValidatePassword(passwordResult)

        // The confirmation is checked against the password argument, not against stored data.
        val confirmPasswordResult = Util.validateRepeatPassword(confirmPassword, password)
        view.switchResultValidateConfirmPassword(confirmPasswordResult)

        // All four validators have already run and reported, so the view shows every field's
        // message even when several fail.
        return emailResult == Util.MessageValidate.Valid.message
                && userNameResult == Util.MessageValidate.Valid.message
                && passwordResult == Util.MessageValidate.Valid.message
                && confirmPasswordResult == Util.MessageValidate.Valid.message

    }


    override fun requestUpdateUserName(
        userName: String,
        email: String,
        password: String,
        onSuccess: (LoginResponse.DataLogin, String) -> Unit,
        onError: (String) -> Unit
    ) {
        // With no stored account, this returns without calling onSuccess or onError.
        val account = LocalDataManager.getAccountFromList() ?: return
        val endpoint = ApiUtil.Endpoint.AUTH
        // Used only after a 401 refresh. It does not check for 401 again, so a second 401 goes to
        // onError through createErrorObj instead of refreshing in a loop.
        fun requestUpdateUserName(baseUrl: String, jwt: String) {
            val userService = Network.invoke(baseUrl, jwt).create(UserService::class.java)
            val request = UpdateUsernameRequest(userName, email, password)
            request.setToken()
            userService.updateUserName(request).enqueue(object :
                Callback<UpdateUsernameResponse> {
                override fun onFailure(call: Call<UpdateUsernameResponse>, t: Throwable?) {
                    val errorResponse = ApiUtil.createCommonError(t?.message)
                    onError(errorResponse.message)
                }

                override fun onResponse(
                    call: Call<UpdateUsernameResponse>,
                    response: Response<UpdateUsernameResponse>
                ) {
                    // Only status 200 counts as success, so any other 2xx code is handled as an
                    // error body.
                    if (response.isSuccessful && response.code() == 200) {
                        // A successful response with an empty body throws here.
                        val responseBody = response.body()!!
                        val mFirebaseAnalytics = EFSDK.shared().mFirebaseAnalytics
                        // If the server returns a null username, the requested name is used for
                        // both analytics and local storage.
                        mFirebaseAnalytics?.setUserId(responseBody.data.username ?: userName)
                        LocalDataManager.updateUserName(responseBody.data.username ?: userName)
                        LocalDataManager.updateIsPlayNow(0)
                        LocalDataManager.saveCredential(password)
                        onSuccess(responseBody.data, responseBody.message)
                        // The dialog closes only after onSuccess has run.
                        view.hideDialog()
                    } else {
                        val errorResponse: BaseAuthResponse =
                            ApiUtil.createErrorObj(response.errorBody())
                        onError(errorResponse.message)
                    }
                }
            })
        }

        // The first attempt uses the JWT already stored on the account.
        val userService = Network.invoke(endpoint.baseUrl, account.getJwt()).create(UserService::class.java)
        val request = UpdateUsernameRequest(userName, email, password)
        request.setToken()
        userService.updateUserName(request).enqueue(object :
            Callback<UpdateUsernameResponse> {
            override fun onFailure(call: Call<UpdateUsernameResponse>, t: Throwable?) {
                val errorResponse = ApiUtil.createCommonError(t?.message)
                onError(errorResponse.message)
            }

            override fun onResponse(
                call: Call<UpdateUsernameResponse>, response: Response<UpdateUsernameResponse>
            ) {
                // On 401, refresh the session and retry the request with the new token
                if (response.code() == 401) {
                    ApiUtil.sessionRefreshCommon(account, {
                        // The lambda receives the refreshed token and reuses the same user name,
                        // email and password.
                        requestUpdateUserName(endpoint.baseUrl, it)
                    }, {
                        // A failed refresh is reported through onError, as a network failure is.
                        val errorResponse = ApiUtil.createCommonError(it.message)
                        onError(errorResponse.message)
                    })
                } else {
                    if (response.isSuccessful && response.code() == 200) {
                        val responseBody = response.body()!!
                        val mFirebaseAnalytics = EFSDK.shared().mFirebaseAnalytics
                        mFirebaseAnalytics?.setUserId(responseBody.data.username ?: userName)
                        LocalDataManager.updateUserName(responseBody.data.username ?: userName)
                        LocalDataManager.updateIsPlayNow(0)
                        LocalDataManager.saveCredential(password)
                        onSuccess(responseBody.data, responseBody.message)
                        view.hideDialog()
                    } else {
                        val errorResponse: BaseAuthResponse =
                            ApiUtil.createErrorObj(response.errorBody())
                        onError(errorResponse.message)
                    }
                }

            }
        })
    }
}

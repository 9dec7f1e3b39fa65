/*
 * Adapts a Retrofit callback for the receipt verification call: every HTTP response, successful or
 * not, goes to the supplied function. On a network failure it builds an error object from the
 * exception message, removes the VERIFY item from the loading view and logs the message.
 */
package vn.talnora.efsdk.iap

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.mvc.model.response.VerifyReceiptResponse
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.network.ApiUtil

class VerifyReceiptCallback(
    private val onFinalResponse: (
        call: Call<VerifyReceiptResponse>,
        response: Response<VerifyReceiptResponse>
    ) -> Unit, private val loading: Loading<InAppPurchaseManager.LoadItem>?
) : Callback<VerifyReceiptResponse>{
    override fun onFailure(call: Call<VerifyReceiptResponse>, t: Throwable) {
        val errorObj = ApiUtil.createCommonError(t.message)
        loading?.remove(InAppPurchaseManager.LoadItem.VERIFY)
        Log.e(InAppPurchaseManager.TAG, errorObj.message)
    }

    override fun onResponse(
        call: Call<VerifyReceiptResponse>,
        response: Response<VerifyReceiptResponse>
    ) {
        // This path leaves removing the loading item to onFinalResponse.
        onFinalResponse(call, response)
    }
}

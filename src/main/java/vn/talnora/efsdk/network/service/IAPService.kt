/*
 * Declares Retrofit calls for in-app purchase handling: creating a test token, posting an Android
 * purchase callback and verifying a receipt. Each returns a Call that the caller must execute or
 * enqueue. Every call sends a JSON Content-Type header with its request object serialised as the
 * body.
 */
package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import vn.talnora.efsdk.mvc.model.request.CreateTestTokenRequest
import vn.talnora.efsdk.mvc.model.request.IAPRequest
import vn.talnora.efsdk.mvc.model.request.VerifyReceiptRequest
import vn.talnora.efsdk.mvc.model.response.CreateTestTokenResponse
import vn.talnora.efsdk.mvc.model.response.IAPResponse
import vn.talnora.efsdk.mvc.model.response.VerifyReceiptResponse

interface IAPService {

    @Headers("Content-Type:application/json")
    @POST("external/create_test_token")
    fun createTestToken(@Body body: CreateTestTokenRequest): Call<CreateTestTokenResponse>

    @Headers("Content-Type:application/json")
    @POST("IAPAPIAndroidCallback")
    fun iapAndroidCallback(@Body body: IAPRequest): Call<IAPResponse>

    @Headers("Content-Type:application/json")
    @POST("receipt/verify")
    fun verifyReceipt(@Body body: VerifyReceiptRequest): Call<VerifyReceiptResponse>
}

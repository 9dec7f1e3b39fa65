/*
 * Hosts the in-game screen with a draggable floating button that opens a row of child icons for
 * account, logout and purchase actions. initView binds the views and handlers, and initData may
 * prompt a quick-play account to update its email. Logout asks for confirmation and then calls the
 * device-deletion endpoint with the stored account's token. If that call returns 401, it refreshes
 * the session once and repeats the call. A success removes the account locally and opens the login
 * screen. Touches on the floating view go through onTouch, which separates taps from drags using
 * shared offset fields.
 */
package vn.talnora.efsdk.mvc.activities

import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableRow
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.R
import vn.talnora.efsdk.iap.IAPRepository
import vn.talnora.efsdk.iap.InAppPurchaseManager
import vn.talnora.efsdk.lib.SingleTapConfirm
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.DeviceResponse
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.DeviceService
import vn.talnora.efsdk.utils.Util

class GamePlayActivity : BaseActivity(), View.OnTouchListener {

    /**
     * Horizontal offset between the view's left edge and the finger, captured on ACTION_DOWN and
     * reused on every ACTION_MOVE.
     */
    private var xDelta: Int = 0
    private var yDelta: Int = 0
    private var trChildLayout: TableRow? = null
    /**
     * Created in initView and consulted first in onTouch, so taps are recognised before drag
     * handling.
     */
    private var gestureDetector: GestureDetector? = null
    private lateinit var ivAccount: ImageView
    private lateinit var ivLogout: ImageView
    private lateinit var frFloatingView: FrameLayout

    override fun getLayoutId() = R.layout.activity_game_play

    override fun initView() {

        frFloatingView = findViewById(R.id.fr_floating_view)
        trChildLayout = findViewById(R.id.tr_child_icon)
        ivAccount = findViewById(R.id.iv_account)
        ivLogout = findViewById(R.id.iv_logout)
        gestureDetector = GestureDetector(this, SingleTapConfirm())

        frFloatingView.setOnTouchListener(this)
        ivAccount.setOnClickListener { handleViewProfile() }
        ivLogout.setOnClickListener { handleLogout() }
        findViewById<TableRow>(R.id.tr_purchase).setOnClickListener { requestPurchase() }
    }

    override fun initData() {
        // Only quick-play accounts get the prompt, and confirming it opens SingleActivity in
        // UPDATE_PROFILE mode.
        if (LocalDataManager.accountIsPlayNow()) {
            Util.showDialogConfirm(
                this,
                getString(R.string.str_request_update_email)
            ) { startActivity(SingleActivity.createIntent(this, SingleActivity.Mode.UPDATE_PROFILE)) }
        }
    }

    private fun handleViewProfile() {
        if (LocalDataManager.checkIsLogin()) {
            navigateToProfileActivity()
        } else {
            Toast.makeText(this, getString(R.string.str_not_yet_loggined), Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun navigateToProfileActivity() {
        startActivity(SingleActivity.createIntent(this, SingleActivity.Mode.PROFILE))
    }

    internal fun navigateToLoginActivity() {
        startActivity(Intent(this, AuthActivity::class.java))
    }

    private fun handleLogout() {
        // The device id is read before confirmation so both the first request and the retry delete
        // the same device.
        val uuid = Util.getUuid(this)
        if (LocalDataManager.checkIsLogin()) {
            Util.showDialogConfirm(
                this,
                getString(R.string.str_confirm_loggout)
            ) {
                val endpoint = ApiUtil.Endpoint.AUTH
                // The account supplies the JWT for the first request and is handed to the session
                // refresh if that request returns 401.
                val account = LocalDataManager.getAccountFromList()!!

                // Shared by the direct path and the retry path, so both treat success and error
                // responses the same way.
                val onFinalResponse =
                    { call: Call<DeviceResponse>, response: Response<DeviceResponse> ->
                        if (response.isSuccessful && response.code() == 200) {
                            // The account is looked up again at response time, and it is removed
                            // and login opened only if it has a username; otherwise nothing
                            // visible happens.
                            LocalDataManager.getAccountFromList()?.let {
                                it.userName?.let { name ->
                                    LocalDataManager.removeAccount(name)
                                    navigateToLoginActivity()
                                }
                            }
                        } else {
                            // Any non-200 response, including a 401 from the retry, ends here with
                            // the server's error message.
                            showNotify(ApiUtil.createErrorObj(response.errorBody()).message)
                        }
                    }

                // The first attempt uses the token stored on the account.
                Network.invoke(ApiUtil.Endpoint.AUTH.baseUrl, account.getJwt())
                    .create(DeviceService::class.java)
                    .deleteDevice(uuid)
                    .enqueue(object : Callback<DeviceResponse> {
                        // Network or serialization failures never reach onFinalResponse, so no
                        // account is removed.
                        override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
                            showNotify(ApiUtil.createCommonError(t?.message).message)
                        }

                        override fun onResponse(
                            call: Call<DeviceResponse>,
                            response: Response<DeviceResponse>
                        ) {
                            // Expired session: refresh the token and retry the request once
                            if (response.code() == 401) {
                                // On success the refresh callback yields a new token and the
                                // request is sent again with it.
                                ApiUtil.sessionRefreshCommon(
                                    account,
                                    { token ->
                                        Network.invoke(endpoint.baseUrl, token)
                                            .create(DeviceService::class.java)
                                            .deleteDevice(uuid)
                                            .enqueue(object : Callback<DeviceResponse> {
                                                override fun onFailure(
                                                    call: Call<DeviceResponse>,
                                                    t: Throwable?
                                                ) {
                                                    showNotify(ApiUtil.createCommonError(t?.message).message)
                                                }

                                                override fun onResponse(
                                                    call: Call<DeviceResponse>,
                                                    response: Response<DeviceResponse>
                                                ) {
                                                    // The retry's response goes straight to the final
                                                    // handler, so a second 401 is not refreshed again
                                                    // and shows as an error.
                                                    onFinalResponse(call, response)
                                                }
                                            })

                                    },
                                    {
                                        // A failed refresh only shows its message, and the account
                                        // stays stored.
                                        showNotify(it.message)
                                    }
                                )
                                // This prevents the 401 response from also reaching
                                // onFinalResponse and showing an error while the retry is still
                                // pending.
                                return
                            }
                            onFinalResponse(call, response)
                        }
                    })
            }
        } else {
            Toast.makeText(this, getString(R.string.str_not_yet_loggined), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getContentId() = R.id.root_view

    private fun requestPurchase() {
        // Each tap builds a new repository around the shared purchase manager instance and buys
        // the single listed product.
        IAPRepository(InAppPurchaseManager.getInstance(application)).purchaseProduct(Product.product_8000.product_id, this)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // a single tap shows or hides the child icons; a drag moves the floating view
        if (gestureDetector?.onTouchEvent(event) == true) {
            // Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE.
            trChildLayout?.run { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // For example, with the view at x=100 and the finger at rawX=130, xDelta is -30.
                xDelta = (view.x - event.rawX).toInt()
                yDelta = (view.y - event.rawY).toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                // Continuing the example, moving the finger to rawX=200 puts the view at 170, so
                // the grab point stays under the finger.
                view.x = event.rawX + xDelta
                view.y = event.rawY + yDelta
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following MOVE events
        // coming to this listener.
        return true
    }

    enum class Product(val product_id: String) {
        product_8000("vn.talnora.efsdkapp.1");
    }
}

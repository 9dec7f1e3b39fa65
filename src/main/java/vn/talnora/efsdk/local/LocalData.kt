/*
 * Holds the saved login accounts as a Gson-serializable list, and each Account keeps its token
 * with "Bearer " already prepended. LocalDataManager loads one instance of this class and edits
 * its list in place, so additions and removals change that shared object directly.
 */
package vn.talnora.efsdk.local

import com.google.gson.annotations.SerializedName
import java.util.Date

class LocalData(@SerializedName("accountList") val accountList: MutableList<Account>) {

    fun addAccount(account: Account): Boolean {
        return accountList.add(account)
    }

    fun removeAccount(userName: String): Boolean {
        // removeAll drops every entry with this userName, so duplicates all go at once; the result
        // is true only if at least one entry was removed.
        return accountList.removeAll { it.userName == userName }
    }

    fun removeAllAccounts() {
        accountList.clear()
    }

    fun filteredLoginFlowPassed(): LocalData {
        // The new wrapper holds the same list object, not a copy, so later edits to either
        // instance show in both.
        return LocalData(accountList)
    }

    data class Account(
        @SerializedName("userName") var userName: String,
        @SerializedName("jwt") private var jwt: String,
        @SerializedName("user_id") var userId: Int,
        @SerializedName("created_at") private var createdAt: String,
        @SerializedName("updated_at") private var updatedAt: String,
        @SerializedName("is_play_now") private var isPlayNow: Int
    ) {

        /**
         * Starts at the moment the Account object is built, and afterwards moves only through
         * updateJwt.
         */
        @SerializedName("lastJwtUpdatedAt")
        var lastJwtUpdatedAt: Date = Date()
            private set

        fun updateJwt(jwt: String) {
            // The raw token is stored with the prefix, so "abc" is kept as "Bearer abc" and getJwt
            // returns it in that form.
            this.jwt = "$AUTHENTICATION_HEADER_REPLACE_TARGET$jwt"
            this.lastJwtUpdatedAt = Date()
        }

        fun updateUserName(userName: String) {
            this.userName = userName
        }

        fun updateIsPlayNow(isPlayNow: Int) {
            this.isPlayNow = isPlayNow
        }

        fun getJwt(): String {
            return jwt
        }

        fun getIsPlayNow(): Int {
            return isPlayNow
        }

        companion object {
            private const val AUTHENTICATION_HEADER_REPLACE_TARGET = "Bearer "

            /**
             * Builds an Account only when a token is given, and applies the same "Bearer " prefix
             * that updateJwt does.
             */
            fun tryInit(
                userName: String,
                jwt: String?,
                userId: Int,
                createdAt: String,
                updatedAt: String,
                isPlayNow: Int
            ): Account? {
                // no token => no account
                jwt ?: return null
                return Account(
                    userName,
                    "$AUTHENTICATION_HEADER_REPLACE_TARGET$jwt",
                    userId,
                    createdAt,
                    updatedAt,
                    isPlayNow
                )
            }
        }
    }
}

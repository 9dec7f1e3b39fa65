/*
 * Keeps one process-wide LocalData, loaded lazily through CryptoPrefsKit and written back after
 * every change. The Context comes from EFSDK.shared().currentContext the first time the store is
 * needed, so EFSDK must hold a context by then or context!! throws. The account list is expected
 * to hold at most one entry: getAccountFromList treats more than one as invalid and wipes them,
 * and the update methods act on that single account. Credential strings are kept in the same store
 * under their own "user_credential" key, apart from the account list.
 */
package vn.talnora.efsdk.local

import android.content.Context
import com.google.gson.Gson
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.lib.CryptoPrefsKit

object LocalDataManager {
    private val context: Context? by lazy { EFSDK.shared().currentContext }

    private const val LOCAL_DATA_PREFS_KEY = "localdata_62816478212"

    private val localDataCryptoPrefsKit by lazy {
        return@lazy Gson().let { gson ->
            CryptoPrefsKit(
                context!!,
                LOCAL_DATA_PREFS_KEY, gson, LocalData::class.java
            )
        }
    }

    private val localData by lazy {
        // Loaded once per process; when the store has nothing, it starts as an empty list, and
        // every later change works on this in-memory object.
        return@lazy localDataCryptoPrefsKit.load() ?: LocalData(mutableListOf())
    }

    fun updateJwt(jwt: String) {
        // Needs exactly one saved account; with none it throws before saving, and with two the
        // list is first cleared and saved, then it throws.
        getAccountFromList()?.updateJwt(jwt) ?: throw IllegalStateException(
            "IllegalStateException"
        )
        saveIfNeeded()
    }

    fun updateUserName(userName: String) {
        getAccountFromList()?.updateUserName(userName) ?: throw IllegalStateException(
            "IllegalStateException"
        )
        saveIfNeeded()
    }

    fun updateIsPlayNow(isPlayNow: Int) {
        getAccountFromList()?.updateIsPlayNow(isPlayNow) ?: throw IllegalStateException(
            "IllegalStateException"
        )
        saveIfNeeded()
    }

    fun removeAccount(userName: String) {
        localData.removeAccount(userName)
        saveIfNeeded()
    }

    fun accountIsPlayNow(): Boolean {
        // Reads the first entry directly, without the size check in getAccountFromList, so with
        // two accounts it still answers from the first and clears nothing.
        val account = localData.accountList.firstOrNull()

        if(account != null && account.getIsPlayNow() != 0){
            return true
        }
        return false
    }

    fun checkIsLogin(): Boolean{
        // Goes through getAccountFromList, so calling this with several saved accounts also wipes
        // them and returns false.
        val account = getAccountFromList()
        if(account == null){
            return false;
        }
        return true
    }

    fun addAccountToList(newAccount: LocalData.Account) {
        // Removing by userName first makes a re-add replace the old entry; a different userName
        // adds a second entry, which the next getAccountFromList call clears.
        localData.removeAccount(newAccount.userName)
        localData.addAccount(newAccount)
        saveIfNeeded()
    }

    fun getAccountFromList(): LocalData.Account? {
        return localData.accountList.let {
            // Sizes 0 and 1 return null or the single account; size 2 clears the list, saves the
            // empty state and returns null.
            when {
                it.size > 1 -> {
                    // invalidate current local data
                    localData.removeAllAccounts()
                    saveIfNeeded()

                    null
                }
                else -> {
                    it.firstOrNull()
                }
            }
        }
    }

    private fun saveIfNeeded() {
        // Every mutator above ends here, handing CryptoPrefsKit a LocalData that shares the
        // current list.
        localDataCryptoPrefsKit.saveIfNeeded(localData.filteredLoginFlowPassed())
    }

    fun saveCredential(value: String) {
        localDataCryptoPrefsKit.save("user_credential", value)
    }

    fun loadCredential(): String? {
        return localDataCryptoPrefsKit.load("user_credential")
    }

    fun removeCredential() {
        localDataCryptoPrefsKit.remove("user_credential")
    }

}

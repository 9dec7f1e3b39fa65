/*
 * Tracks pending loads by enum key with one shared blocking dialog: adding to an empty list shows
 * it, and removing the last entry dismisses it.
 */
package vn.talnora.efsdk.mvc.view

import android.app.AlertDialog
import android.content.Context

import vn.talnora.efsdk.R

class Loading<T: Enum<*>>(private var context: Context, private val title: String, val message: String) {

	private val loadItemList = mutableListOf<T>()

	/**
	 * Built on first use, which is the first add.
	 */
	private val bodyDialog: AlertDialog by lazy {
		AlertDialog.Builder(context).apply {
			setView(R.layout.dialog_loading)
			setTitle(title)
			setMessage(message)
		}.create().apply {
			setCancelable(false)
		}
	}

	fun add(item: T) {
		// Duplicate keys are kept, so an item added twice needs two removes.
		val empty = loadItemList.isEmpty()
		loadItemList.add(item)
		if (empty) {
			bodyDialog.show()
		}
	}

	fun remove(item: T) {
		// Removing a key that is not pending throws IllegalStateException through error().
		val e = loadItemList.find { it == item } ?: error("Đã cố xóa một mục chưa bắt đầu tải${item.name}")
		loadItemList.remove(e)
		if (loadItemList.isEmpty()) {
			bodyDialog.dismiss()
		}
	}
}

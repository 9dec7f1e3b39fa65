/*
 * A base class for screens shown as dialogs. onCreateDialog inflates the subclass layout, stores
 * the activity, gets the presenter from getPresent and then calls initView, before wrapping the
 * view in an AlertDialog. Because rootView, contextActivity and presenter are lateinit and set
 * only there, findViewById and presenter calls work only from initView onward. onResume resizes
 * the window each time the dialog resumes. The helpers show messages, look up views with optional
 * click wiring, and replace this dialog with another.
 */
package vn.talnora.efsdk.mvc.view

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

import vn.talnora.efsdk.mvc.activities.BaseActivity
import vn.talnora.efsdk.mvc.presenter.Presenter

abstract class BaseFragment<T : Presenter> : DialogFragment() {

	protected var lastInstanceState: Bundle? = null


	/**
	 * The dialog is never cancelable, whatever value is passed
	 * */
	override fun setCancelable(cancelable: Boolean) {
		return super.setCancelable(false)
	}

	protected lateinit var rootView: View
	protected lateinit var contextActivity: Activity
	abstract fun getLayoutId(): Int
	protected lateinit var presenter: T
	abstract fun getPresent(): T
	abstract fun initView()

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// rootView must be set before initView runs, because the findViewById helpers read it.
		rootView = activity.layoutInflater.inflate(getLayoutId(), null)

		contextActivity = activity
		// The presenter is assigned before initView, so initView and the listeners it sets may use
		// it.
		presenter = getPresent()
		initView()

		val dialog =
				AlertDialog.Builder(activity)
						.setView(rootView)
						.create()

		return dialog
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
	}

	override fun onResume() {
		val window: Window? = dialog.window
		val size = Point()

		// Store dimensions of the screen in `size`
		val display: Display? = window?.windowManager?.defaultDisplay
		display?.getSize(size)

		// Width is 350dp, but at most PERCENT_WIDTH of the screen width
		val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350F, contextActivity.resources.displayMetrics).roundToInt().coerceAtMost((size.x * PERCENT_WIDTH).roundToInt())
		window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
		window?.setGravity(Gravity.CENTER)
		super.onResume()
	}

	protected fun requireActivity(): Activity {
		return activity
	}

	protected fun requireContext(): Context {
		return context
	}

	protected fun snackbar(view: View?, msg: String) {
		AlertDialog.Builder(contextActivity).setMessage(msg)
				.setTitle(contextActivity.applicationInfo.loadLabel(contextActivity.packageManager).toString())
				.setPositiveButton("OK", null)
				.show()
	}

	protected fun toast(msg: String) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
	}

	/**
	 * The caller's type argument decides the view type; when onClick is null, no listener is
	 * attached.
	 */
	fun <T : View> findViewById(id: Int, onClick: ((T) -> Unit)? = null): T {
		val view = rootView.findViewById<T>(id)
		onClick?.let {
			view.setOnClickListener { onClick(view) }
		}
		return view
	}

	/**
	 * Like the overload above, but attaches a ready-made listener directly.
	 */
	fun <T : View> findViewById(id: Int, onClick: View.OnClickListener): T {
		val view = rootView.findViewById<T>(id)
		view.setOnClickListener(onClick)
		return view
	}

	fun setEditTextToEmpty(editText: EditText)
	{
		editText.setText("")
	}


	/**
	 * Dismisses this dialog first, then shows the target on the activity's fragment manager,
	 * tagged with the target's toString.
	 */
	fun navigateFragment(fragment: BaseFragment<*>) {
		dismiss()
		fragment.show(activity.fragmentManager, "${fragment}")
	}


	fun backPrevious() {
		val activity = activity
		activity?.onBackPressed()
	}

	/**
	 * Throws ClassCastException if the host activity is not a BaseActivity.
	 */
	fun getParent(): BaseActivity {
		return activity as BaseActivity
	}


	/**
	 * Shows a non-cancelable dialog with a single positive button; the callback runs before the
	 * dialog is dismissed.
	 */
	fun showDialogConfirmOneChoice(messageConfirm: String, callback: () -> Unit) {
		val dialog = AlertDialog.Builder(requireContext()).create()
		dialog.setMessage(messageConfirm)
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Xác nhận") { di, _ ->
			callback()
			di.dismiss()
		}
		dialog.setCancelable(false)
		dialog.show()
	}

	companion object {
		const val LEVEL_SHOW = 1
		const val LEVEL_NOT_SHOW = 0
		/**
		 * Fraction of the screen width that caps the dialog width in onResume.
		 */
		const val PERCENT_WIDTH = 0.8
	}

}

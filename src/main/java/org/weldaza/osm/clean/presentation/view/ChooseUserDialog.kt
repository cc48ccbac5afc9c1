/*
 * Shows a dialog that lists users with check marks, filters them from a search field, and reports
 * the checked users to a listener when OK is pressed. The nested Builder packs the title, button
 * labels, flags and users into the fragment's arguments bundle. onCreateDialog and onStart read
 * those arguments back, wire up the search watcher and fill the adapter. Item clicks, search
 * results and the OK result all work off listOfChooseUser, which setupListOfUsers rebuilds each
 * time the dialog is created.
 */
package org.weldaza.osm.clean.presentation.view

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.AlertDialogChooseBinding
import org.weldaza.osm.clean.domain.models.User
import org.weldaza.osm.clean.presentation.view.adapters.ChooseUserItem
import org.weldaza.osm.clean.presentation.view.adapters.forwardChatItemsAdapterDelegate
import org.weldaza.osm.clean.presentation.view.adapters.setData

class ChooseUserDialog : DialogFragment(), CoroutineScope {

    companion object {
        const val TAG = "CommonDialog"
        const val TAG_KEY = "TAG_KEY"
        const val TITLE_KEY = "TITLE_KEY"
        const val MESSAGE_KEY = "MESSAGE_KEY"
        const val MESSAGE_APPEARANCE_KEY = "MESSAGE_APPEARANCE_KEY"
        const val BTN_OK_KEY = "BTN_OK_KEY"
        const val BTN_CANCEL_KEY = "BTN_CANCEL_KEY"
        const val CANCEL_VISIBLE_KEY = "CANCEL_VISIBLE_KEY"
        const val CANCELABLE_KEY = "CANCELABLE_KEY"
        const val WRAP_TALKS_KEY = "WRAP_TALKS_KEY"
        const val USERS_KEY = "USERS_KEY"
        /**
         * Zero means an integer argument was not set; setupButtons replaces it with the default OK
         * or cancel string.
         */
        const val DEFAULT_VALUE_KEY = 0
    }

    /**
     * Set in onCreateDialog; if it stays null, the buttons only dismiss the dialog and no event is
     * sent.
     */
    private var listener: CommonDialogListener? = null
    /**
     * Search coroutines launched from the text watcher run on the main thread, so they can update
     * the adapter directly.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    /**
     * Master list of every user with its checked flag; searches filter copies out of it, and
     * clicks write back into it, so checks are kept when the filter changes.
     */
    var listOfChooseUser : MutableList<ChooseUserItem>? = null


    /**
     * Lazy, so it is first built from onCreateDialog; clicks from the delegate go to
     * handleChatItemClick.
     */
    internal val forwardChatItemsAdapter by lazy {
        ListDelegationAdapter(forwardChatItemsAdapterDelegate(
            ::handleChatItemClick))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val getterFragment = targetFragment
        // Prefers the target fragment and falls back to the hosting activity; it is null if
        // neither one implements the listener.
        listener = getterFragment as? CommonDialogListener ?: activity as? CommonDialogListener

        val root = View.inflate(context, R.layout.alert_dialog_choose, null)
        val binding = AlertDialogChooseBinding.bind(root)

        val builder = AlertDialog.Builder(requireContext()).apply {
            setView(root)
        }

        binding.apply {

            //region Очистка этиквтки
            ivClearSearch.setOnClickListener { etFindUser.setText("") }
            //endregion

            //region Поиск пользователей
            etFindUser.addTextChangedListener(object : TextWatcher {
                // Last normalized query; it lets repeated callbacks return early and lets a
                // delayed search tell whether it is out of date.
                var searchFor = ""

                // Pending debounced search; it is cancelled on every accepted text change.
                private var job: Job? = null

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // Normalizes the text, so "  Ann " and "ann" count as the same query.
                    val searchText = s.toString().trim().lowercase(Locale.getDefault())

                    // Ignores edits that only change case or surrounding spaces.
                    if (searchText == searchFor) return

                    // The clear icon is shown only while there is a query.
                    if (searchText.isNotEmpty()) {
                        ivClearSearch.visibility = View.VISIBLE
                    } else {
                        ivClearSearch.visibility = View.GONE
                    }

                    searchFor = searchText



                    // Debounce: only the last change within 300 ms runs the filter, so typing "a",
                    // "an", "ann" quickly filters once, for "ann".
                    job?.cancel()
                    job = launch {
                        delay(300)
                        // Drops this run if a newer query arrived during the delay.
                        if (searchText != searchFor) return@launch
                        // Matches names first; an empty query matches every name, which restores
                        // the full list.
                        val result = listOfChooseUser?.filter {
                            it.user.name.lowercase(Locale.getDefault()).contains(searchText)
                        }

                        // Matches numbers only when no name matched, so one result never mixes the
                        // two kinds of match.
                        val result2 =
                            if (result.isNullOrEmpty()) {
                                listOfChooseUser?.filter {
                                    it.user.number.lowercase(Locale.getDefault()).contains(searchText)
                                }
                            } else result

                        forwardChatItemsAdapter.setData(result2)
                    }

                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
            //endregion
        }

        setupTexts(binding)
        setupButtons(builder)
        setupListOfUsers(binding)

        return builder.create()
    }

    /**
     * Copies the clicked item's flag onto the equal entry in the master list, then shows the full
     * list again, whatever text is in the search field.
     */
    internal fun handleChatItemClick(chatItem: ChooseUserItem) {
        val searchResult = listOfChooseUser?.find { it == chatItem }
        searchResult?.checked = chatItem.checked
        forwardChatItemsAdapter.setData(listOfChooseUser)
    }

    //region Установить список пользователей
    private fun setupListOfUsers(binding: AlertDialogChooseBinding) {

        // Keeps only User entries from the parcelable array; a missing array gives an empty list.
        val users =
            arguments?.getParcelableArray(USERS_KEY)?.filterIsInstance<User>() ?: emptyList()

        // Every user starts unchecked each time the dialog is created.
        listOfChooseUser = users.map { ChooseUserItem(false,it) }.toMutableList()

        Log.d("LOG_TAG", "setupListOfUsers: users size = ${listOfChooseUser?.size}")

        binding.rvListOfUsers.adapter = forwardChatItemsAdapter
        forwardChatItemsAdapter.setData(listOfChooseUser)
    }
    //endregion

    private fun setupTexts(binding: AlertDialogChooseBinding) {
        val title = arguments?.getString(TITLE_KEY)

        binding.tvChooseUsersDialogTitle.text = title
    }

    //region Обработка кнопок
    private fun setupButtons(builder: AlertDialog.Builder) {
        // The tag is sent back in each event so a listener can tell its dialogs apart.
        val tag = arguments?.getString(TAG_KEY)

        // A missing or zero id falls back to the default; a builder without btnOk stores 0, so the
        // button shows R.string.s_OK.
        val btnOk =
            arguments?.getInt(BTN_OK_KEY, DEFAULT_VALUE_KEY)
                ?.takeIf { it != DEFAULT_VALUE_KEY }
                ?: R.string.s_OK

        val btnCancel =
            arguments?.getInt(BTN_CANCEL_KEY, DEFAULT_VALUE_KEY)
                ?.takeIf { it != DEFAULT_VALUE_KEY }
                ?: R.string.s_cancel

        // getBoolean returns false when the key is absent, so the true fallback applies only when
        // there are no arguments at all.
        val cancelVisible = arguments?.getBoolean(CANCEL_VISIBLE_KEY) ?: true

        // The positive button is always added; the negative button only when cancelVisible is
        // true.
        builder.setPositiveButton(btnOk) { _, _ -> positiveAction(tag) }

        if (cancelVisible) {
            builder.setNegativeButton(btnCancel) { _, _ -> negativeAction(tag) }
        }
    }

    /**
     * Sends only the checked users, in master-list order.
     */
    private fun positiveAction(tag: String?) {
        listener?.onCommonDialogEvent(CommonDialogEvent(
            result = listOfChooseUser?.filter { it.checked }?.map { it.user } ?: emptyList(),
            button = DialogButton.OK,
            tag = tag))
        dismiss()
    }

    /**
     * Cancel always reports an empty list, whatever users are checked.
     */
    private fun negativeAction(tag: String?) {
        listener?.onCommonDialogEvent(CommonDialogEvent(
            result = emptyList(),
            button = DialogButton.CANCEL,
            tag = tag)
        )
        dismiss()
    }
    //endregion

    override fun onStart() {
        super.onStart()
        // Defaults to not cancelable, so back presses and outside taps do nothing unless the
        // builder enabled them.
        val cancelable = arguments?.getBoolean(CANCELABLE_KEY) ?: false
        setCancelable(cancelable)
    }

    /**
     * Collects the dialog's options and turns them into the arguments Bundle that the dialog reads
     * back when it is shown.
     */
    class Builder {

        private var title: String? = null
        private var message: String? = null
        private var messageTextAppearance: Int? = null
        private var btnOk: Int? = null
        private var btnCancel: Int? = null
        private var cancelVisible: Boolean = true
        private var tag: String? = null
        private var cancelable: Boolean = false
        private var callback: (() -> Unit)? = null
        private var listOfUsers : ArrayList<User>? = null

        fun title(title: String) = apply { this.title = title }
        fun message(message: String) = apply { this.message = message }
        fun messageTextAppearance(textAppearance: Int) = apply { messageTextAppearance = textAppearance }

        fun btnOk(btnOk: Int) = apply { this.btnOk = btnOk }
        fun btnCancel(btnCancel: Int) = apply { this.btnCancel = btnCancel }
        fun cancelVisible(cancelVisible : Boolean) = apply { this.cancelVisible = cancelVisible }

        fun tag(tag: String) = apply { this.tag = tag }
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        /**
         * Copies the list, so later changes to the caller's list do not reach the dialog.
         */
        fun listOfUsers(users : List<User>) = apply { this.listOfUsers = ArrayList(users) }

        fun setCallback(callback: () -> Unit) {
            this.callback = callback
        }

        fun build(): ChooseUserDialog {
            val dialog = ChooseUserDialog()

            val bundle = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(MESSAGE_KEY, message)
                // Null integers are stored as DEFAULT_VALUE_KEY so the dialog can detect unset
                // values.
                putInt(MESSAGE_APPEARANCE_KEY, messageTextAppearance ?: DEFAULT_VALUE_KEY)
                putString(TAG_KEY, tag)
                putBoolean(CANCELABLE_KEY, cancelable)
                putBoolean(CANCEL_VISIBLE_KEY, cancelVisible)
                putInt(BTN_OK_KEY, btnOk ?: DEFAULT_VALUE_KEY)
                putInt(BTN_CANCEL_KEY, btnCancel ?: DEFAULT_VALUE_KEY)
                // A null list stores a null array, which setupListOfUsers turns into an empty
                // list.
                putParcelableArray(USERS_KEY,listOfUsers?.toTypedArray())
            }

            dialog.arguments = bundle
            return dialog
        }
    }
}

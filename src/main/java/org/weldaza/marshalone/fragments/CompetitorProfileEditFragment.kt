/*
 * Runs the competitor profile screen in two stages: a search card that finds an existing
 * competitor by phone or name (or starts a new one), then a form that edits that profile. A pick
 * or the new button calls loadCompetitorData on the shared registration view model. Results come
 * back through competitorLoadState, and LoadCompetitorSuccess makes renderView hide the search
 * card and fill the form. Saving builds a CompetitorProfile from the form, asks the view model to
 * check it, saves it on CheckCompetitorSuccess and closes on SaveCompetitorSuccess. View tags
 * carry parsed dates, gender and photo path between fields and the save code, and the search
 * card's visibility marks which stage is active.
 */
package org.weldaza.marshalone.fragments

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import org.joda.time.LocalDate
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.weldaza.marshalone.R
import org.weldaza.marshalone.adapters.TwoLinesAdapter
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.databinding.FragmentCompetitorProfileEditBinding
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem
import org.weldaza.marshalone.objects.enums.CheckCompetitorFillErrors
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RegistrationAction
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.utils.CountryFunctions
import org.weldaza.utils.Constants
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.images.ImagePicker
import org.weldaza.utils.formatTenDigitsWithLocale
import org.weldaza.utils.isNotNumeric
import org.weldaza.utils.isNumeric
import org.weldaza.utils.setDateInputMask
import org.weldaza.utils.showKeyboard
import org.weldaza.utils.toLocaleDate
import ru.zalrotix.dialog.MDialog

/**
 * Implements ErrorHandler because it passes itself to Service.loadImageIntoView, so image load
 * failures end up in onError below.
 */
class CompetitorProfileEditFragment : Fragment(), ErrorHandler {
    companion object {
        /**
         * Request code sent with the camera permission request and matched again in
         * onRequestPermissionsResult.
         */
        const val PERMISSION_REQUEST_CODE = 1011
        /**
         * Bundle key under which onSaveInstanceState stores the half-filled form and onViewCreated
         * reads it back.
         */
        private const val COMPETITOR_TAG = "CompetitorTag"
        /**
         * Tag under which the date picker dialog is shown in the child fragment manager.
         */
        private const val DATE_PICKER_DIALOG_TAG = "DatePickerDialog"

        @JvmStatic
        fun newInstance() =
            CompetitorProfileEditFragment()
    }

    /**
     * Set in onCreateView and reset to null in onDestroy.
     */
    private var _binding: FragmentCompetitorProfileEditBinding? = null
    /**
     * Throws NullPointerException if read while _binding is null, so only use it while the view
     * exists.
     */
    private val binding get() = _binding!!
    private lateinit var mDialog: MDialog
    /**
     * Recomputed in onViewCreated; initGalleries passes role != Role.OWNER to each gallery
     * fragment.
     */
    private var role = Role.SPECTATOR

    /**
     * Latest scrollY of the scroll view, updated by the listener set in renderView.
     */
    private var offset = 0
    /**
     * Snapshot of offset taken by fixScrollOffset before a picker or dialog opens; onResume
     * scrolls back to it. Example: scrolled to 840, tapping the photo copies 840 here, and
     * onResume calls scrollTo(0, 840).
     */
    private var offsetFix = 0

    /**
     * Koin's sharedViewModel scopes the view model to the host activity, so its profile, role and
     * states are shared with the other fragments of that activity and outlive this view.
     */
    private val viewModel: RegistrationContract.ViewModel by sharedViewModel()
    /**
     * Makes renderView focus the name field and show the keyboard only on the first render.
     */
    private var firstLoad = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so the dialog helper exists before any click handler or permission
        // callback uses it.
        mDialog = MDialog.getInstance(childFragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCompetitorProfileEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The user counts as OWNER only when the loaded profile's cUid is non-empty and equals the
        // "userUID" stored in default preferences; an empty cUid never matches even if the
        // preference is missing and defaults to "". Otherwise the view model's role is used.
        role =
            if (viewModel.competitorProfile?.cUid != "" && viewModel.competitorProfile?.cUid ==
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("userUID", "")
            )
                Role.OWNER
            else
                viewModel.role

        //Устанавливаем видимость секций
        binding.findCompetitorCardView.visibility = View.VISIBLE
        // Starts in the search stage: only the search card is visible until renderView swaps the
        // cards.
        binding.personalDataCardView.visibility = View.GONE
        binding.imagesGalleryCard.visibility = View.GONE
        binding.filesGalleryCard.visibility = View.GONE
        binding.linksGalleryCard.visibility = View.GONE

        // The search lambda builds its result list on each call. Numeric terms of at least 9
        // characters search by phone with a leading "+" removed, so "+79991234567" becomes
        // "79991234567". Shorter numeric terms such as "12345678" return an empty list. Any other
        // term searches by name.
        binding.findCompetitorAutocompleteTextView.setAdapter(
            TwoLinesAdapter(
                requireContext(),
                4
            ) { searchTerm ->
                val searchResult = ArrayList<TwoLinesListItem>()
                if (searchTerm.isNumeric()) {
                    if (searchTerm.length >= 9) {
                        val sT = if (searchTerm.startsWith("+")) searchTerm.substring(1) else searchTerm
                        Competitor.getCompetitorsListByPhone(requireContext(), sT)
                            .forEach {
                                // Each hit becomes a two-line item: name, then city and birth year
                                // joined by four spaces, with cUid as the item id used on click.
                                searchResult.add(
                                    TwoLinesListItem(
                                        it.name,
                                        it.city + "    " + it.birthYear,
                                        it.cUid
                                    )
                                )
                            }
                    }
                } else {
                    Competitor.getCompetitorsListByName(
                        requireContext(),
                        searchTerm
                    ).forEach {
                        searchResult.add(
                            TwoLinesListItem(
                                it.name,
                                it.city + "    " + it.birthYear,
                                it.cUid
                            )
                        )
                    }
                }
                searchResult
            }
        )
        binding.findCompetitorAutocompleteTextView.requestFocus()
        // Loading by the picked item's id; the result arrives asynchronously through
        // competitorLoadState, not as a return value.
        binding.findCompetitorAutocompleteTextView.setOnItemClickListener { adapterView, _, i, _ ->
            (adapterView.getItemAtPosition(i) as TwoLinesListItem).apply {
                viewModel.loadCompetitorData(id)
            }
        }
        binding.newCompetitorMaterialButton.setOnClickListener {
            // Passes an empty id; as with a search pick, the outcome comes back through
            // competitorLoadState.
            viewModel.loadCompetitorData("")
        }

        viewModel.competitorLoadState.observe(viewLifecycleOwner) {
            // Hides the loading overlay for every state first, so only the Loading branch leaves
            // it visible.
            binding.loadingFrameLayout.visibility = View.GONE
            when (it) {
                is CompetitorLoadState.CheckCompetitorError -> {
                    // Validation failure from checkCompetitorFill; marks the matching field.
                    showFillError(it.errorType, it.errorMessage)
                }
                is CompetitorLoadState.Error -> {
                    Snackbar.make(
                        requireView(),
                        getString(
                            R.string.alert_db_error, it.error.message
                                ?: it.error.toString()
                        ),
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                is CompetitorLoadState.Loading -> {
                    binding.loadingFrameLayout.visibility = View.VISIBLE
                }
                is CompetitorLoadState.LoadCompetitorSuccess -> {
                    // Switches to the form stage and fills it with the loaded profile.
                    renderView(competitorProfile = it.competitorProfile)
                }
                is CompetitorLoadState.SaveCompetitorSuccess -> closeEditProfileFragment()
                is CompetitorLoadState.CheckCompetitorSuccess -> viewModel.saveCompetitor(it.competitorProfile)
                is CompetitorLoadState.UploadError -> {
                    Snackbar.make(
                        requireView(),
                        getString(
                            R.string.msg_load_image_error, it.error.message
                                ?: it.error.toString()
                        ),
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                is CompetitorLoadState.Uploaded -> {
                }
            }

        }
        // A close request raised elsewhere goes through closeEditProfileFragment, so the
        // unsaved-changes prompt still applies.
        viewModel.navigationAction.observe(viewLifecycleOwner) {
            when (it) {
                RegistrationProfileNavigationAction.CLOSE_REQUEST -> closeEditProfileFragment()
                else -> {}
            }
        }


        //Установка выбора даты
        binding.birthDateEditText.setDateInputMask(
            (DateFormat.getDateFormat(requireContext()) as SimpleDateFormat).toLocalizedPattern(),
            LocalDate.parse("1920-01-01"),
            LocalDate.now(), {
                // Error callback of the birth date mask, whose range is 1920-01-01 to today. The
                // second lambda clears the error and keeps the value.
                binding.birthDateTextInputLayout.error = getString(R.string.wrong_birthdate)
            }
        ) {
            binding.birthDateTextInputLayout.error = null
            // The tag is what createCompetitorProfileFromForm reads; it casts the tag to
            // LocalDate, so only a LocalDate may be stored here.
            binding.birthDateEditText.tag = it
        }
        binding.birthDateTextInputLayout.setEndIconOnClickListener {
            // Remember the scroll position before the dialog opens so onResume can restore it.
            fixScrollOffset()
            // Birth date picker bounds are 1 January 1920 (Calendar months start at 0) to today,
            // opening on the year list.
            dateSelect(binding.birthDateEditText, Calendar.getInstance().apply { set(1920, 0, 1) }, Calendar.getInstance(), true);
        }
        // Insurance expiry is accepted within two years before or after today; the same tag rule
        // as for the birth date applies.
        binding.insuranceValidThruEditText.setDateInputMask(
            (DateFormat.getDateFormat(requireContext()) as SimpleDateFormat).toLocalizedPattern(),
            LocalDate.now().minusYears(2),
            LocalDate.now().plusYears(2), {
                binding.insuranceValidThruInputLayout.error = getString(R.string.wrong_date)
            }
        ) {
            binding.insuranceValidThruInputLayout.error = null
            binding.insuranceValidThruEditText.tag = it
        }
        binding.insuranceValidThruInputLayout.setEndIconOnClickListener {
            fixScrollOffset()
            // Same bounds as the mask above; the year list is not shown first here.
            dateSelect(binding.insuranceValidThruEditText, Calendar.getInstance().apply { add(Calendar.YEAR, -2) }, Calendar.getInstance().apply { add(Calendar.YEAR, 2) }, false);
        }

        // Загрузка данных профиля из Bundle
        if (savedInstanceState == null) {
            // On a fresh start the form is shown only if the view model already holds a profile or
            // a new user is registering; otherwise the screen stays on the search card.
            if (viewModel.competitorProfile != null || viewModel.registrationAction == RegistrationAction.REGISTER_NEW_USER) renderView(viewModel.competitorProfile ?: CompetitorProfile())
        } else {
            // On restore, a missing key (state saved while still searching) yields an empty
            // CompetitorProfile, so the restored screen opens the form either way.
            renderView(savedInstanceState.getParcelable<CompetitorProfile>(COMPETITOR_TAG) ?: CompetitorProfile())
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The form is stored only once the search card is hidden, meaning the user is in the form
        // stage.
        if (binding.findCompetitorCardView.visibility != View.VISIBLE) {
            //Сохряняем то что ввёл пользователь в Bundle
            outState.putParcelable(COMPETITOR_TAG, createCompetitorProfileFromForm(viewModel.competitorProfile))
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-marks editing when coming back to the form stage; onStop clears the flag.
        if (binding.findCompetitorCardView.visibility != View.VISIBLE) viewModel.isCompetitorEditing = true
        // FOCUS_BEFORE_DESCENDANTS together with focusable-in-touch-mode lets the scroll view
        // itself take focus before its child fields.
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .isFocusableInTouchMode = true
        // Posted so the scroll runs after layout; any exception from it is swallowed.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).post {
            //Ошибки прокрутки игнорируются
            try {
                requireView().findViewById<NestedScrollView>(R.id.scrollView)
                    .scrollTo(0, offsetFix)
            } catch (_: Exception) {
            }
        }
    }

    override fun onStop() {
        // Paired with setCompetitorEditing(true) in renderView and onResume.
        viewModel.isCompetitorEditing = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the binding reference; the binding getter throws after this.
        _binding = null
    }

    /**
     * Отрисовка профиля
     *
     * @param competitorProfile Данные профиля
     */
    private fun renderView(competitorProfile: CompetitorProfile) {
        //Устанавливаем видимость секций
        viewModel.isCompetitorEditing = true
        // Leaves the search stage; onSaveInstanceState and onResume test this visibility.
        binding.findCompetitorCardView.visibility = View.GONE
        binding.personalDataCardView.visibility = View.VISIBLE
        // Загрузка картинки
        if (competitorProfile.photo.url.isNotEmpty()) {
            // A value containing "/" is used as is, such as a temp path set by the photo picker. A
            // bare file name is expanded to the server's /files/competitor/uid/<name> path.
            val photoUrl =
                if (competitorProfile.photo.url.contains("/")) competitorProfile.photo.url else ServerAddress.url("http://files.example:6571") + "/files/${"COMPETITOR".lowercase(Locale.ENGLISH)}/uid/${competitorProfile.photo.url}"
            Service.loadImageIntoView(
                photoUrl,
                binding.photoImageView,
                this
            )
            // The tag keeps the original value rather than the expanded URL, so saving writes the
            // same photo reference back.
            requireView().findViewById<ImageView>(R.id.photoImageView).tag = competitorProfile.photo.url
        }

        // Назначение обработчика для ImageView
        initImageListener(binding.photoImageView)
        //Текст из поля поиска
        val findText = binding.findCompetitorAutocompleteTextView.text.toString()
        // A new profile without a name takes a non-numeric search term as its name.
        binding.nameEditText.setText(
            if (competitorProfile.name.isEmpty() && findText.isNotNumeric()) findText else competitorProfile.name
        )
        // Links the country picker to the phone field so fullNumber and isValidFullNumber read
        // from that field.
        binding.phoneCountryCodePicker.registerCarrierNumberEditText(requireView().findViewById(R.id.phoneEditText))
        //Если телефоны пустые используем поле поиск для них
        if (competitorProfile.phone.isEmpty() && findText.isNotNumeric()) {
            //Устанавливаем код страны устройства
            binding.phoneCountryCodePicker.setDefaultCountryUsingNameCode(CountryFunctions.getDeviceCountryCode(requireContext()))
            // No stored phone and non-numeric search text: just start from the device's country.
            binding.phoneCountryCodePicker.resetToDefaultCountry()

        } else if (competitorProfile.phone.isEmpty() && findText.isNumeric()) {
            // No stored phone but a numeric search term: use it as the number.
            binding.phoneCountryCodePicker.setDefaultCountryUsingNameCode(CountryFunctions.getDeviceCountryCode(requireContext()))
            binding.phoneCountryCodePicker.resetToDefaultCountry()
            val countryCodeCopy = binding.phoneCountryCodePicker.selectedCountryCodeAsInt
            binding.phoneCountryCodePicker.fullNumber = findText
            // If parsing the term did not change the country code, the device country is set
            // explicitly; if the term carried another code, that country stays.
            if (binding.phoneCountryCodePicker.selectedCountryCodeAsInt == countryCodeCopy) {
                binding.phoneCountryCodePicker.setCountryForNameCode(
                    CountryFunctions.getDeviceCountryCode(
                        requireContext()
                    )
                )
            }
        } else {
            // Stored phone: default to the citizenship country, then let fullNumber set the real
            // code.
            binding.phoneCountryCodePicker.setDefaultCountryUsingNameCode(competitorProfile.citizenship)
            binding.phoneCountryCodePicker.resetToDefaultCountry()
            binding.phoneCountryCodePicker.fullNumber = competitorProfile.phone
        }
        binding.emailEditText.setText(competitorProfile.email)
        binding.birthDateEditText.setText(
            competitorProfile.birthDate.toLocaleDate()
                ?.formatTenDigitsWithLocale() ?: ""
        )
        //Лист возможных полов
        binding.genderAutocompleteText.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.gender)
            )
        )
        //Установка пола
        binding.genderAutocompleteText.setOnItemClickListener { _, _, itemId, _ ->
            // обработчик события при выборе пункта меню
            setGender(itemId)
        }
        // gender.value is used as an index into both R.array.gender and Gender.values(), so the
        // two must stay in the same order.
        setGender(competitorProfile.gender.value)
        binding.cityAutocompleteText.setText(
            competitorProfile.city
        )
        //Набор db, который вернётся как результат search
        binding.cityAutocompleteText.setAdapter(
            TwoLinesAdapter(
                requireContext(),
                3
            ) { searchTerm ->
                Registration.getCitiesByName(requireContext(), searchTerm)
            }
        )
        // Picking a suggestion replaces the typed text with the item's title only.
        binding.cityAutocompleteText.setOnItemClickListener { adapterView, _, i, _ ->
            (adapterView.getItemAtPosition(i) as TwoLinesListItem).apply {
                binding.cityAutocompleteText.setText(title)
            }

        }
        // Runs after the phone picker is filled on purpose: with no stored citizenship, the
        // phone's country is copied; with no phone either, the device country is used.
        if (competitorProfile.citizenship.isEmpty() && binding.phoneCountryCodePicker.fullNumber.isEmpty()) {
            binding.citizenshipCountryCodePicker.setDefaultCountryUsingNameCode(
                CountryFunctions.getDeviceCountryCode(
                    requireContext()
                )
            )
            binding.citizenshipCountryCodePicker.resetToDefaultCountry()
        } else if (competitorProfile.citizenship.isEmpty() && binding.phoneCountryCodePicker.fullNumber.isNotEmpty()) {
            binding.citizenshipCountryCodePicker.setDefaultCountryUsingNameCode(
                binding.phoneCountryCodePicker.selectedCountryNameCode
            )
            binding.citizenshipCountryCodePicker.resetToDefaultCountry()
        } else {
            // Stored citizenship wins over both fallbacks.
            binding.citizenshipCountryCodePicker.setCountryForNameCode(competitorProfile.citizenship)
        }
        binding.teamAutocompleteTextView.setText(competitorProfile.team)
        //Набор db, который вернётся как результат search
        binding.teamAutocompleteTextView.setAdapter(
            TwoLinesAdapter(
                requireContext(),
                3
            ) { searchTerm ->
                Registration.getTeamsByName(requireContext(), searchTerm)
            }
        )
        // As for city, the team field receives only the picked item's title.
        binding.teamAutocompleteTextView.setOnItemClickListener { adapterView, _, i, _ ->
            (adapterView.getItemAtPosition(i) as TwoLinesListItem).apply {
                binding.teamAutocompleteTextView.setText(title)
            }

        }
        binding.sportTitleEditText.setText(competitorProfile.sportTitle)
        binding.infoEditText.setText(competitorProfile.info)
        binding.insuranceEditText.setText(competitorProfile.insuranceNo)
        binding.insuranceValidThruEditText.setText(
            competitorProfile.insuranceValidThru.toLocaleDate()
                ?.formatTenDigitsWithLocale() ?: ""
        )

        //Загрузка галерей
        initGalleries(competitorProfile.cUid)

        // Only the first render moves focus and opens the keyboard, so later renders (for example
        // after a reload) leave focus alone.
        if (firstLoad) {
            binding.nameEditText.requestFocus()
            activity?.showKeyboard(binding.nameEditText)
            firstLoad = false
        }

        binding.saveImageButton.setOnClickListener {
            // Reuses the loaded profile only for its cUid; every other value comes from the form.
            saveCompetitor(createCompetitorProfileFromForm(viewModel.competitorProfile))
        }

        binding.cancelImageButton.setOnClickListener {
            closeEditProfileFragment()
        }

        // Keeps offset current so fixScrollOffset can snapshot it.
        binding.scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            offset = scrollY
        }

    }

    /**
     * Инициализация и рендеринг галерей
     *
     * @param cUid uuid для связи изображений и профиля
     */
    private fun initGalleries(cUid: String) {
        // Galleries are keyed by cUid, so a profile with an empty cUid shows no gallery sections
        // and they stay hidden.
        if (cUid.isNotEmpty()) {
            //Устанавливаем видимость секций
            binding.imagesGalleryCard.visibility = View.VISIBLE
            // Images, files and links each get their own AttachmentGalleryFragment with the
            // matching type, limit and title.
            binding.filesGalleryCard.visibility = View.VISIBLE
            binding.linksGalleryCard.visibility = View.VISIBLE
            //Изображения
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.imagesGalleryFrame, AttachmentGalleryFragment.newInstance(
                        Attachment.AttachmentTypes.IMAGE,
                        cUid,
                        MiscObjectType.COMPETITOR,
                        Constants.MAX_IMAGES_COMPETITOR,
                        getString(R.string.s_images_gallery),
                        role != Role.OWNER
                    )
                ).commitAllowingStateLoss()
            //Прочие файлы
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.filesGalleryFrame, AttachmentGalleryFragment.newInstance(
                        Attachment.AttachmentTypes.FILE,
                        cUid,
                        MiscObjectType.COMPETITOR,
                        Constants.MAX_FILES_COMPETITOR,
                        getString(R.string.s_files),
                        role != Role.OWNER
                    )
                ).commitAllowingStateLoss()
            //Ссылки
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.linksGalleryFrame, AttachmentGalleryFragment.newInstance(
                        Attachment.AttachmentTypes.LINK,
                        cUid,
                        MiscObjectType.COMPETITOR,
                        Constants.MAX_LINKS_COMPETITOR,
                        getString(R.string.s_links),
                        role != Role.OWNER
                    )
                ).commitAllowingStateLoss()
        }
    }

    /**
     * Окно выбора даты
     *
     * @param v Значение в mTag которого будет использоваться выбранная дата. Также там будет значение по умолчанию
     * @param minDate Минимальная дата
     * @param maxDate Максимальная дата
     * @param showYearPickerFirst Показывать выбор года (Для даты рождения)
     */
    private fun dateSelect(
        v: EditText,
        minDate: Calendar?,
        maxDate: Calendar?,
        showYearPickerFirst: Boolean
    ) {
        // The picker gives a zero-based month and LocalDate expects one-based, hence the +1:
        // picking March gives selectedMonth 2 and LocalDate month 3.
        val datePickerListener =
            DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                v.tag = LocalDate(selectedYear, selectedMonth + 1, selectedDay)
                v.setText(LocalDate(selectedYear, selectedMonth + 1, selectedDay).formatTenDigitsWithLocale())
            }
        // The picker opens on the tag's date, parsed from its string form, or on today if the tag
        // is empty or unparsable.
        val date = v.tag?.toString()?.toLocaleDate() ?: LocalDate.now()
        val datePickerDialog = DatePickerDialog.newInstance(
            datePickerListener,
            date.year,
            date.monthOfYear - 1,
            date.dayOfMonth
        )
        // The field's hint doubles as the dialog title.
        datePickerDialog.setTitle(v.hint.toString())
        // A null bound leaves that side of the picker unlimited.
        if (maxDate !== null) datePickerDialog.maxDate = maxDate
        if (minDate !== null) datePickerDialog.minDate = minDate
        datePickerDialog.showYearPickerFirst(showYearPickerFirst)
        datePickerDialog.show(
            childFragmentManager,
            DATE_PICKER_DIALOG_TAG
        )
    }

//region Handle gender
    private fun setGender(itemId: Int) {
        // Passing false as the filter flag stops the dropdown from filtering on this programmatic
        // text.
        binding.genderAutocompleteText.setText(
            resources.getStringArray(R.array.gender)[itemId],
            false
        )
        // The tag holds the Gender value; createCompetitorProfileFromForm turns it back into an
        // index with toInt.
        binding.genderAutocompleteText.tag = Gender.values()[itemId].value
    }
//endregion


//region Images handle
    /**
     * Назначение обработчика нажатий для ImageView
     *
     * @param imageView ImageView, для которого нужно назначить обработчик нажатий
     */
    private fun initImageListener(imageView: ImageView) {
        // A tap opens the picker at once if the camera permission is granted; otherwise it
        // requests it and onRequestPermissionsResult continues.
        imageView.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                showImagePicker()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    PERMISSION_REQUEST_CODE
                )
            }
        }
        // A long press asks before clearing the photo; clearing sets the placeholder and an empty
        // tag, so the saved photo attachment gets an empty url.
        imageView.setOnLongClickListener {
            fixScrollOffset()
                mDialog.showQuest("", getString(R.string.msg_delete_image_question)) { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            imageView.setImageResource(R.drawable.no_image)
                            imageView.tag = ""
                        }
                        else -> {

                        }
                    }
                }
                // Returning true consumes the long press so the click handler does not also fire.
                true
        }
    }

    /**
     * Registered while the fragment is constructed, which registerForActivityResult requires. Only
     * RESULT_OK is handled; any other result leaves the photo as it was.
     */
    private val photoPickResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picked image is stored as a temp file, and its path, not the server name,
                // becomes the tag and later the photo url.
                val imagePath = Service.saveTmpImage(
                    ImagePicker.getImageFromResult(
                        requireContext(),
                        result.resultCode,
                        result.data
                    ), ""
                )
                Service.loadImageIntoView(
                    imagePath,
                    binding.photoImageView,
                    this
                )
                binding.photoImageView.tag = imagePath
            }
        }

    /**
     * With isCameraGranted false the picker is built without camera capture, for use after the
     * user declines the permission.
     */
    private fun showImagePicker(isCameraGranted: Boolean = true) {
        // Snapshots the scroll position before leaving for the picker activity.
        fixScrollOffset()
        val chooseImageIntent = ImagePicker.getPickImageIntent(
            requireContext(),
            getString(R.string.s_competitor_photo_pick),
            isCameraGranted
        )
        photoPickResult.launch(chooseImageIntent)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // If the first result is granted, the picker opens with the camera.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showImagePicker()
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                mDialog.showQuest("", getString(R.string.msg_ask_for_camera_permission)) { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                PERMISSION_REQUEST_CODE
                            )
                        }
                        DialogInterface.BUTTON_NEGATIVE -> {
                            showImagePicker(false)
                        }
                    }
                }
            }
        }
    }
//endregion



    private fun closeEditProfileFragment() {
        val competitorProfile = viewModel.competitorProfile
        // && binds tighter than ||. Normally any difference from the stored profile counts as a
        // change. When adding a competitor to a race, differences in uid are ignored. A changed
        // profile prompts before closing; an unchanged or null profile closes at once. Building
        // the form profile also normalizes the city field text.
        if (competitorProfile != null && !competitorProfile.isEqualsExactly(createCompetitorProfileFromForm(competitorProfile)) && viewModel.registrationAction != RegistrationAction.ADD_COMPETITOR_TO_RACE || competitorProfile != null && !competitorProfile.isEqualsIgnoreUid(createCompetitorProfileFromForm(competitorProfile)) && viewModel.registrationAction == RegistrationAction.ADD_COMPETITOR_TO_RACE) {
            mDialog.showQuest("", getString(R.string.msg_close_competitor_edit)) { _, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Only the positive button closes; any other choice keeps the form open.
                        closeFragment()
                    }
                }
            }
        } else {
            closeFragment()
        }
    }

    private fun closeFragment() {
        // Detaches both observers before posting CLOSE_COMPETITOR, so later states no longer reach
        // this fragment's views.
        viewModel.isCompetitorEditing = false
        viewModel.competitorLoadState.removeObservers(viewLifecycleOwner)
        viewModel.navigationAction.removeObservers(viewLifecycleOwner)
        viewModel.setNavigationAction(RegistrationProfileNavigationAction.CLOSE_COMPETITOR)
    }

    private fun showFillError(errorType: CheckCompetitorFillErrors, errorMessage: String) {
        // Only one field is marked per check; earlier marks are cleared first.
        clearFillErrors()
        when (errorType) {
            // A duplicate phone marks the field and shows errorMessage in a snackbar, formatted
            // into the message string.
            CheckCompetitorFillErrors.PHONE_BUSY -> {
                binding.phoneTextInputLayout.error = getString(R.string.s_duplicate_phone)
                Snackbar.make(
                    requireView(),
                    getString(R.string.msg_phone_already_in_use, errorMessage),
                    Snackbar.LENGTH_LONG
                ).show()
            }
            CheckCompetitorFillErrors.WRONG_NAME -> binding.nameTextInputLayout.error =
                getString(R.string.msg_wrong_competitor_name)
            CheckCompetitorFillErrors.WRONG_PHONE -> binding.phoneTextInputLayout.error =
                getString(R.string.msg_wrong_phone)
            CheckCompetitorFillErrors.WRONG_EMAIL -> binding.emailTextInputLayout.error =
                getString(R.string.msg_wrong_email)
            CheckCompetitorFillErrors.WRONG_BIRTH_DATE -> binding.birthDateTextInputLayout.error =
                getString(R.string.msg_wrong_date_format)
            CheckCompetitorFillErrors.WRONG_CITY -> binding.cityTextInputLayout.error =
                getString(R.string.msg_no_competitor_city)
            else -> {

            }
        }
    }

    private fun clearFillErrors() {
        binding.nameTextInputLayout.error = null
        binding.phoneTextInputLayout.error = null
        binding.emailTextInputLayout.error = null
        binding.birthDateTextInputLayout.error = null
        binding.cityTextInputLayout.error = null
    }

    /**
     * Passes the picker's own phone validity to the check, since the profile holds only the raw
     * full number.
     */
    private fun saveCompetitor(competitorProfile: CompetitorProfile) {
        clearFillErrors()
        viewModel.checkCompetitorFill(competitorProfile, binding.phoneCountryCodePicker.isValidFullNumber)
    }

    /**
     * Builds the profile in the constructor's positional order. The cUid is kept if non-empty,
     * otherwise a new random UUID. Birth year and birth date both come from the LocalDate tag,
     * which is empty if unset. The photo comes from the image tag, and gender from the tag's
     * index, defaulting to UNDEFINED.
     */
    private fun createCompetitorProfileFromForm(competitorProfile: CompetitorProfile?) = CompetitorProfile(
        if (competitorProfile?.cUid != null && competitorProfile.cUid.isNotEmpty()) competitorProfile.cUid else UUID.randomUUID().toString(),
        binding.nameEditText.text.toString().trim(),
        binding.phoneCountryCodePicker.fullNumber,
        if (binding.birthDateEditText.tag != null) (binding.birthDateEditText.tag as LocalDate).year.toString() else "",
        binding.cityAutocompleteText.text.toString().trim()
            .lowercase(
                Locale.getDefault()
            ).split(" ").joinToString(separator = " ", transform = { word -> word.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(
            Locale.getDefault()
        ) else char.toString() } }).trim().also {
            // City text is trimmed, lowercased and title-cased word by word, then written back to
            // the field. Example: "  new   YORK " becomes "new   york", which splits on single
            // spaces to "new","","","york" and joins to "New   York".
            binding.cityAutocompleteText.setText(it, false)
        },
        binding.insuranceEditText.text.toString().trim(),
        if (binding.insuranceValidThruEditText.tag != null) (binding.insuranceValidThruEditText.tag as LocalDate).toString() else "",
        binding.teamAutocompleteTextView.text.toString().trim(),
        binding.infoEditText.text.toString().trim(),
        if (binding.birthDateEditText.tag != null) (binding.birthDateEditText.tag as LocalDate).toString() else "",
        if (binding.photoImageView.tag != null) Attachment(Attachment.AttachmentTypes.IMAGE, binding.photoImageView.tag.toString()) else Attachment(Attachment.AttachmentTypes.IMAGE, ""),
        binding.emailEditText.text.toString().trim(),
        binding.citizenshipCountryCodePicker.selectedCountryNameCode,
        binding.sportTitleEditText.text.toString().trim(),
        if (binding.genderAutocompleteText.tag != null) Gender.values()[binding.genderAutocompleteText.tag.toString().toInt()] else Gender.UNDEFINED
    )

    private fun fixScrollOffset() {
        // Called just before anything that can leave or cover the screen, so onResume restores
        // this position.
        offsetFix = offset
    }

    override fun onError(e: Exception?) {
        // Receives image load failures from Service.loadImageIntoView and shows them as a toast,
        // using the message or else the exception's string.
        Toast.makeText(requireContext(), getString(R.string.msg_load_image_error, e?.message ?: e.toString()), Toast.LENGTH_LONG).show()
    }
}

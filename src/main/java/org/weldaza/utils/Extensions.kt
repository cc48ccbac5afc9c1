package org.weldaza.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.flowWithLifecycle
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.IOException
import java.io.StringWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.weldaza.marshalone.R
import org.xmlpull.v1.XmlSerializer

/*   Views Utilities   */

/**
 * Inflates a given layout resource into the current [ViewGroup] with the specified
 * [LayoutInflater] configuration.
 *
 * This extension function for [ViewGroup] provides a convenient way to inflate a new [View]
 * from the given [layoutRes], using the [LayoutInflater] associated with this [ViewGroup]'s context.
 *
 * @param layoutRes The resource ID of the layout to be inflated. This should be a valid layout resource,
 * such as `R.layout.view_item`.
 * @param attachToRoot A boolean value that determines whether the inflated layout should be attached to
 * the ViewGroup (its parent) immediately. The default value is `false`, which means the view will not
 * be added to the parent until explicitly done so.
 *
 * @return The root [View] of the inflated XML layout. This will be the top-level view defined in the
 * layout resource.
 *
 * Example usage:
 * ```
 * val rootView = parentView.inflate(R.layout.view_item)
 * ```
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(this.context).inflate(layoutRes, this, attachToRoot)

/**
 * Hides the soft keyboard, if it is currently visible, from the current activity.
 *
 * This extension function attempts to hide the keyboard by retrieving the current focusable view
 * within the activity. If no view is currently focused, a new [View] is created as a fallback.
 * It uses the [InputMethodManager] system service to manage the keyboard visibility.
 *
 * Example usage:
 * ```
 * hideKeyboard()
 * ```
 *
 * Note: The function gracefully handles cases where the keyboard is not visible or cannot be hidden,
 * and will not throw an exception in those scenarios.
 */
fun Activity.hideKeyboard() {
    // Any exception from the system service is swallowed, so callers get no signal of failure.
    try {
        // currentFocus is null when nothing has focus. A new, unattached View has a null window
        // token, so the call is still made but may hide nothing.
        val view = currentFocus ?: View(this)
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    } catch (e: Exception) {
        // If an exception is thrown due to the keyboard not being visible or
        // other potential issues, it is caught and ignored
    }
}

/**
 * Shows the soft keyboard for the specified view or the currently focused view in the activity.
 *
 * This extension function attempts to display the keyboard for the given [view] or, if no view is provided,
 * for the currently focused view in the activity. If no view is focused, a new [View] is created as a fallback.
 *
 * @param view The view for which the keyboard should be shown. If `null`, the currently focused view is used.
 *
 * Example usage:
 * ```
 * showKeyboard(someEditText)
 * ```
 *
 * Note: The function gracefully handles cases where the keyboard cannot be shown, such as when the
 * system does not allow it, and will not throw an exception in those scenarios.
 */
fun Activity.showKeyboard(view: View? = null) {
    try {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // An explicit view is preferred, then the focused one, then an unattached fallback.
        val focusedView = view ?: currentFocus ?: View(this)
        inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT)
    } catch (e: Exception) {
        // Catch and ignore exceptions, e.g., if keyboard cannot be shown
    }
}

/**
 * Adds a [TextWatcher] to the [EditText] to listen for text changes.
 * The provided [afterTextChanged] is invoked after the text has changed, allowing
 * you to perform actions (such as validation or updates) based on the new text.
 *
 * @param afterTextChanged A lambda that is executed after the text has changed, receiving
 * the current text as a [String] parameter.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    // Every call adds another watcher, and nothing here removes one.
    this.addTextChangedListener(object : TextWatcher {
        /**
         * No action needed here; this method is triggered before the text changes.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No implementation needed
        }

        /**
         * No action needed during the text change; this method handles changes as they happen.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // No implementation needed
        }

        /**
         * This method is triggered after the text has changed.
         * The provided callback is executed, receiving the updated text as a [String].
         */
        override fun afterTextChanged(editable: Editable?) {
            // Kotlin's toString on a nullable receiver gives the text "null" for a null Editable.
            afterTextChanged.invoke(editable.toString())
        }
    })
}

/**
 * Converts a [LocalDate] to a [String] representation based on the provided [Locale].
 * The format follows the locale's short date pattern. If no locale is provided, it
 * defaults to the system's default locale.
 *
 * @param locale The [Locale] to be used for formatting. Defaults to the system's default locale.
 * @return A [String] representing the [LocalDate] in the given [Locale] format.
 */
fun LocalDate.formatWithLocale(
    locale: Locale = Locale.getDefault()
): String = toString(
    DateTimeFormat.shortDate()
        .withLocale(
            locale
        )
)

/**
 * Formats a [LocalDate] into a 10-digit [String] using the specified pattern "yyyy-MM-dd".
 *
 * This function uses Joda-Time's [DateTimeFormat.forPattern] to convert the [LocalDate] into
 * a string representation where the date follows the pattern `yyyy-MM-dd`.
 *
 * For example, a [LocalDate] of December 25, 2024, would be formatted as `"2024-12-25"`.
 *
 * @return A [String] representing the formatted date in the pattern "yyyy-MM-dd".
 */
fun LocalDate.formatTenDigits() = toString(DateTimeFormat.forPattern("yyyy-MM-dd"))

/**
 * Formats a [LocalDate] into a [String] using the short date pattern of the specified [locale],
 * widened to a four-digit year and two-digit month and day.
 *
 * @param locale The [Locale] to use for formatting the date. Defaults to the system's default locale.
 * @return A [String] representing the formatted date.
 */
fun LocalDate.formatTenDigitsWithLocale(
    locale: Locale = Locale.getDefault()
): String {
    // Get the default date pattern for the given locale
    var pattern = (DateFormat.getDateInstance(DateFormat.SHORT, locale) as SimpleDateFormat).toPattern()

    // Widen the date pattern components to yyyy, MM and dd, keeping the locale's order
    pattern = pattern.replaceFirst(regex = Regex("y+"), replacement = "yyyy")
    // Only the first run of each letter is widened, so a locale pattern like "M/d/yy" becomes
    // "MM/dd/yyyy". The three steps do not interfere, since each replacement adds only its own
    // letter.
    pattern = pattern.replaceFirst(regex = Regex("M+"), replacement = "MM")
    pattern = pattern.replaceFirst(regex = Regex("d+"), replacement = "dd")

    // Return the formatted date as a string
    return SimpleDateFormat(pattern, locale).format(toDate())
}

/**
 * Converts a [String] in the format "yyyy-MM-dd" to a [LocalDate] object.
 * If the conversion fails, it returns null.
 *
 * This function attempts to split the string by the "-" character, parse
 * the year, month, and day parts as integers, and create a [LocalDate] instance.
 *
 * @return A [LocalDate] object corresponding to the parsed date, or null if the parsing fails.
 */
fun String.toLocaleDate(): LocalDate? {
    // Split the string into components (year, month, day)
    val sqlDate = split("-").toTypedArray()

    // Parse year, month, and day from the string and create a LocalDate
    return try {
        // "2024-12-25" gives 2024-12-25. Fewer than three parts, a non-numeric part or an
        // impossible date such as "2024-02-30" throws and returns null. Parts after the third are
        // ignored.
        LocalDate(
            sqlDate[0].toInt(), // Year
            sqlDate[1].toInt(), // Month
            sqlDate[2].toInt()  // Day
        )
    } catch (_: Exception) { // Catch any exceptions and return null
        // Every failure, whether a missing part, bad number or invalid date, is reported the same
        // way.
        null
    }
}

/**
 * Converts a [String] in the given [localDateFormat] to a [LocalDate].
 * If the parsing fails, it returns null.
 *
 * This function parses the [String] with [localDateFormat], reformats it to
 * "yyyy-MM-dd" using [SimpleDateFormat], and then attempts to parse the reformatted string into
 * a [LocalDate] instance.
 *
 * @param localDateFormat The format pattern of the input date string.
 * @return A [LocalDate] object corresponding to the parsed date, or null if the parsing fails.
 */
fun String.fromDefaultDateFormatStringToLocaleDate(
    localDateFormat: String
): LocalDate? = try {
    // SimpleDateFormat is lenient by default. With "dd/MM/yyyy", the text "31/02/2024" rolls over
    // to 2024-03-02 instead of failing. Both formatters use the default locale. The result passes
    // through a "yyyy-MM-dd" string and toLocaleDate, so a parse failure or an invalid pattern
    // ends in null.
    SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat(localDateFormat)
                                              .parse(this)).toLocaleDate()
} catch (_: Exception) { // Catch any exceptions and return null
    null
}

/*   String Utilities   */

/**
 * Checks if the [String] contains only alphabetic characters, including dashes (-) and spaces ( ),
 * which are only allowed from the second character up to, but not including, the last one.
 *
 * This function iterates over each character in the string, checking if it is one of the valid alphabetic types
 * (letters and letter numbers), and ensures that dashes and spaces appear only in the allowed positions.
 *
 * @return `true` if the string contains only valid alphabetic characters (including allowed special characters
 * in the allowed positions), `false` otherwise.
 */
fun String.isAlpha(): Boolean = with(toCharArray()) {
    // Dash and space pass only at indices 1 through size-2. "A Lee" is accepted, while " Ann" and
    // "Ann-" are not. An empty string returns true.
    this.indices.all {
        // Character.getType returns an Int while the constants are Byte, so both sides are
        // converted to bytes. Each char is checked on its own, which means a letter outside the
        // Basic Multilingual Plane arrives as two surrogates and fails.
        Character.getType(this[it]).toByte() in arrayOf(
            Character.UPPERCASE_LETTER.toByte(),
            Character.LOWERCASE_LETTER.toByte(),
            Character.TITLECASE_LETTER.toByte(),
            Character.MODIFIER_LETTER.toByte(),
            Character.OTHER_LETTER.toByte(),
            Character.LETTER_NUMBER.toByte()
        ) || ((this[it] == '-' || this[it] == ' ') && it in 1..<size - 1)
    }
}

/**
 * An empty string counts as alpha, so this returns false for it.
 */
fun String.isNotAlpha() = !this.isAlpha()

/**
 * Checks if the [String] contains only alphanumeric characters (letters and digits, including dashes and
 * spaces in specific positions).
 *
 * This function iterates over each character in the string and checks if it is either a letter, digit,
 * or a dash or space, which are only allowed from the second character up to, but not including,
 * the last one.
 *
 * @return `true` if the string contains only valid alphanumeric characters (including allowed special characters
 * in valid positions), `false` otherwise.
 */
fun String.isAlphaAndNumeric(): Boolean = with(toCharArray()) {
    // The same positional rule for dash and space as in isAlpha applies here. DECIMAL_DIGIT_NUMBER
    // also admits digits from scripts other than Latin.
    this.indices.all {
        Character.getType(this[it]).toByte() in arrayOf(
            Character.UPPERCASE_LETTER.toByte(),
            Character.LOWERCASE_LETTER.toByte(),
            Character.TITLECASE_LETTER.toByte(),
            Character.MODIFIER_LETTER.toByte(),
            Character.OTHER_LETTER.toByte(),
            Character.LETTER_NUMBER.toByte(),
            Character.DECIMAL_DIGIT_NUMBER.toByte()
        ) || ((this[it] == '-' || this[it] == ' ') && it in 1..<size - 1)
    }
}

/**
 * Checks if the [String] contains any non-alphanumeric characters.
 *
 * This function is the negation of `isAlphaAndNumeric()`. It returns `true` if the string contains
 * any characters that are not alphanumeric (i.e., not letters, digits, or valid special characters
 * such as dashes or spaces in specific positions).
 *
 * @return `true` if the string contains any non-alphanumeric characters, `false` otherwise.
 */
fun String.isNotAlphaAndNumeric() = !this.isAlphaAndNumeric()

/**
 * Checks if the [String] represents a valid numeric value (i.e., can be parsed into a [Double]).
 *
 * This function attempts to convert the string to a [Double]. If successful, it returns `true`,
 * indicating that the string contains a valid numeric value. If an exception occurs (e.g., the string
 * contains non-numeric characters), it returns `false`.
 *
 * @return `true` if the string can be successfully parsed as a [Double], `false` otherwise.
 */
fun String.isNumeric(): Boolean = try {
    // This follows Java's Double parsing, so "1e3", "NaN" and "Infinity" count as numeric. An
    // empty string throws and yields false.
    toDouble()
    true
} catch (_: NumberFormatException) {
    // NumberFormatException is the only failure caught. The receiver is non-null, so no other
    // parse error applies.
    false
}

/**
 * Checks if the [String] is not a valid numeric value (i.e., cannot be parsed into a [Double]).
 *
 * This function is the negation of `isNumeric()`. It returns `true` if the string contains
 * any non-numeric characters, such as letters or symbols, making it invalid as a number.
 *
 * @return `true` if the string is not a valid numeric value, `false` otherwise.
 */
fun String.isNotNumeric() = !isNumeric()

/**
 * Checks if the [String] contains any numeric digits (0-9).
 *
 * This function iterates through each character in the string and checks if any of the characters
 * are digits (decimal digits, including those in other writing scripts). It returns `true` if it finds
 * any digits, otherwise `false`.
 *
 * @return `true` if the string contains any digits, `false` otherwise.
 */
fun String.isContainsNumbers(): Boolean = with(toCharArray()) {
    // Only DECIMAL_DIGIT_NUMBER counts, so LETTER_NUMBER characters such as Roman numeral symbols
    // do not. An empty string returns false.
    this.indices.any { Character.getType(this[it]).toByte() == Character.DECIMAL_DIGIT_NUMBER.toByte() }
}

/**
 * Checks if the [String] contains no digits.
 *
 * This function is the negation of `isContainsNumbers()`. It returns `true` if there are no digits in the string
 *
 * @return `true` if the string does not contain any digits, `false` otherwise.
 */
fun String.isNotContainsNumbers() = !this.isContainsNumbers()

/*   Convert type Utilities   */

/**
 * Converts the [Int] to a [String], or returns an empty string if the value is 0.
 *
 * This function provides a convenient way to represent integer values as strings,
 * but handles the special case of `0` by returning an empty string instead of `"0"`.
 *
 * @return A [String] representation of the [Int] value, or an empty string if the value is 0.
 */
fun Int.toStringOrEmpty(): String = if (this == 0) "" else toString()

/**
 * Converts the [Long] to a [String], or returns an empty string if the value is 0.
 *
 * This function provides a convenient way to represent long integer values as strings,
 * but handles the special case of `0` by returning an empty string instead of `"0"`.
 *
 * @return A [String] representation of the [Long] value, or an empty string if the value is 0.
 */
fun Long.toStringOrEmpty(): String = if (this == 0L) "" else toString()

/**
 * Converts the [Float] to a [String], or returns an empty string if the value is 0.0.
 *
 * This function provides a convenient way to represent floating-point values as strings,
 * but handles the special case of `0.0` by returning an empty string instead of `"0.0"`.
 *
 * @return A [String] representation of the [Float] value, or an empty string if the value is 0.0.
 */
fun Float.toStringOrEmpty(): String = if (this.toDouble() == 0.0) "" else toString()

/*   XML Utilities   */

/**
 * Extension function for generating an XML document using [XmlSerializer].
 *
 * This function builds an XML document as a [String] by allowing the caller to specify
 * the encoding, output writer, and XML content via a lambda. The document will have a standard
 * XML header and the content is written using the provided [XmlSerializer].
 *
 * @param docName The name of the XML document encoding (default is "UTF-8").
 * @param xmlStringWriter A [StringWriter] instance used to capture the generated XML content (default is a new [StringWriter]).
 * @param init The lambda that defines the XML structure, receiving the [XmlSerializer] as a parameter.
 * @return The generated XML content as a [String].
 */
fun XmlSerializer.document(docName: String = "UTF-8", xmlStringWriter: StringWriter = StringWriter(), init: XmlSerializer.() -> Unit) =
    with(this) {
        // Reset the StringWriter buffer before using it
        xmlStringWriter.buffer.setLength(0)

        // Set the output stream of the serializer to the StringWriter
        setOutput(xmlStringWriter)

        // Start the XML document with the given encoding
        startDocument(docName, true)

        // Execute the lambda to build the XML structure
        init()

        // End the XML document
        endDocument()

        // Return the generated XML as a string
        xmlStringWriter.toString()
    }

/**
 * Extension function for creating an XML element in the serialized document.
 *
 * This function starts an XML tag with the given name, executes the lambda [init] to allow
 * for additional serialization within that element, and then ends the tag.
 *
 * @param name The name of the XML element to be created.
 * @param init A lambda that defines the content of the element. Allows for nested tags and attributes.
 */
fun XmlSerializer.element(name: String, init: XmlSerializer.() -> Unit) {
    // Start the XML element with the given name
    startTag("", name)

    // Execute the lambda to allow nested content within the element
    init()

    // End the XML element with the given name
    endTag("", name)
}

/**
 * Extension function for creating an XML element with content and a lambda for additional configurations.
 *
 * This function starts an XML tag with the given name, executes a lambda to configure the element
 * (e.g., adding attributes or nested elements), adds the provided content (text), and then ends the tag.
 *
 * @param name The name of the XML element to be created.
 * @param content The content to be written inside the XML element.
 * @param init A lambda for additional configuration (e.g., adding attributes) of the XML element.
 */
@Throws(IOException::class)
fun XmlSerializer.element(name: String, content: String, init: XmlSerializer.() -> Unit) {
    // Start the XML element with the given name
    startTag("", name)
    // Execute the lambda for additional configurations
    init()
    // Write the provided content inside the element
    text(content)
    // End the XML element with the given name
    endTag("", name)
}

/**
 * Extension function for creating an XML element that only contains the given text [content].
 *
 * @param name The name of the XML element to be created.
 * @param content The content to be written inside the XML element.
 */
fun XmlSerializer.element(name: String, content: String) = element(name) { text(content) }

/**
 * Writes an attribute without a namespace to the current XML element.
 *
 * @param name The name of the attribute.
 * @param value The value of the attribute.
 * @return This [XmlSerializer].
 */
fun XmlSerializer.attribute(name: String, value: String): XmlSerializer = this.attribute("", name, value)

/*   Uri Utilities   */

/**
 * Extension function for retrieving the display name (file name) associated with a [Uri].
 *
 * This function queries the content resolver to fetch the display name of the file represented by the [Uri].
 * The display name is typically the file name that the user sees, which may differ from the file's system name.
 *
 * @param context The [Context] used to access the content resolver.
 * @return The display name (file name) associated with the [Uri], or `null` if it cannot be retrieved.
 */
fun Uri.fileName(context: Context): String? =
    context.contentResolver.query(this, null, null, null, null)
        ?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // Only the first row is read. use closes the cursor afterwards, even when the read
            // throws. If query returns null, the whole result is null.
            if (nameIndex >= 0 && cursor.moveToFirst()) cursor.getString(nameIndex) else null
        }

/**
 * Extension function for retrieving the size (in bytes) of the file associated with a [Uri].
 *
 * This function queries the content resolver to fetch the file size, if available, for the file represented
 * by the [Uri]. The size is returned as a [Long] representing the number of bytes.
 *
 * @param context The [Context] used to access the content resolver.
 * @return The size of the file in bytes, or `null` if the size cannot be determined.
 */
fun Uri.size(context: Context): Long? =
    context.contentResolver.query(this, null, null, null, null)
        ?.use { cursor ->
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            // This is the same single-row read as fileName, taking the value from the SIZE column.
            if (sizeIndex >= 0 && cursor.moveToFirst() && !cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else null
        }

/*   TextInputEditText Utilities   */

/**
 * Extension function for adding a date input mask to a [TextInputEditText] field.
 *
 * This function sets up a TextWatcher that formats the input text according to the given pattern (like `dd/MM/yyyy`),
 * validates the date, and checks it against a provided [minDate] and [maxDate]. If the entered date is valid and
 * within the allowed range, it triggers the [success] callback with the parsed date; otherwise, it triggers the
 * [error] callback.
 *
 * @param pattern The date format pattern to be used for formatting (e.g., "dd/MM/yyyy").
 * @param minDate The minimum allowable date.
 * @param maxDate The maximum allowable date.
 * @param error A callback function to be called when there's an error in the input.
 * @param success A callback function to be called when the date is successfully parsed and validated.
 */
fun TextInputEditText.setDateInputMask(
    pattern: String,
    minDate: LocalDate,
    maxDate: LocalDate,
    error: () -> Unit,
    success: (LocalDate) -> Unit
) {
    // TextWatcher to handle date input formatting
    val dateEntryWatcher = object : TextWatcher {
        // Corrected pattern by replacing different date components
        val correctedPattern = pattern
            .replaceFirst(Pattern.compile("y+").toRegex(), "yyyy")
            .replaceFirst(Pattern.compile("M+").toRegex(), "MM")
            .replaceFirst(Pattern.compile("d+").toRegex(), "dd")

        // Character used to divide date components (e.g., "/")
        val dividerCharacter = correctedPattern.replace("d", "", true)
            .replace("M", "", true)
            .replace("y", "", true)
            .substring(0, 1)

        // List of date components split by the divider character
        val patternSplit = correctedPattern.lowercase(Locale.ROOT).split(dividerCharacter)

        // Full pattern string (e.g., "DDMMYYYY")
        private val patternString = "${patternSplit[0]}${patternSplit[1]}${patternSplit[2]}".uppercase(Locale.ROOT)
        // Holds the last text this watcher wrote. The pattern above is widened, so "d/M/yy"
        // becomes "dd/MM/yyyy". The divider is its first character that is not d, M or y in either
        // case. patternString becomes "DDMMYYYY", and its letters act as placeholders for digits
        // not yet typed.
        private var current = ""

        // Triggered when text changes
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            // setText below fires this callback again with the text just built. Comparing it with
            // current turns that second pass into a no-op, which keeps the watcher from looping
            // forever.
            if (charSequence.toString().trim() != current.trim()) {
                // Clean the input by removing non-digit characters
                var clean = charSequence.toString().replace(Pattern.compile("[^\\d]").toRegex(), "")
                val cleanC = current.replace(Pattern.compile("[^\\d]").toRegex(), "")
                val cl = clean.length
                var sel = cl
                var i = 2
                // The cursor position is the digit count plus one for each divider already passed.
                // Dividers are assumed to follow the 2nd and 4th digits. With five digits, shown
                // as "12/03/2", sel ends at 7.
                while (i <= cl && i < 6) {
                    sel++
                    i += 2 // Skip dividers in the string
                }
                // Equal digits mean only a divider changed, as when backspace removes a slash.
                // Stepping the cursor back one moves it past that divider.
                if (clean == cleanC) sel--

                // Truncate the string if it exceeds the pattern length
                if (clean.length > patternString.length) {
                    // Digits past the pattern length are dropped, so a ninth digit for
                    // "dd/MM/yyyy" is ignored.
                    clean = clean.substring(0, patternString.length)
                }

                // Pad the clean string to match the pattern length
                clean = clean + patternString.substring(clean.length)

                // Format the date string based on the parsed components
                val firstPart = clean.substring(
                    0,
                    patternSplit[0].length
                )
                val secondPart = clean.substring(
                    patternSplit[0].length,
                    patternSplit[0].length + patternSplit[1].length
                )
                val thirdPart = clean.substring(
                    patternSplit[0].length + patternSplit[1].length,
                    patternSplit[0].length + patternSplit[1].length + patternSplit[2].length
                )
                // Missing digits were filled from patternString at the same positions, so "1203"
                // shows as "12/03/YYYY".
                current = String.format("%s$dividerCharacter%s$dividerCharacter%s", firstPart, secondPart, thirdPart)

                // Ensure that the selected position is not negative
                sel = if (sel < 0) 0 else sel
                // This re-enters onTextChanged. The guard at the top sees the same text as current
                // and does nothing.
                setText(current) // Set formatted text in the TextInputEditText
                setSelection(if (sel < current.length) sel else current.length) // Adjust cursor position

                // Placeholder letters are stripped here, so the count reaches the pattern length
                // only once every digit has been typed. For "dd/MM/yyyy" that is eight digits.
                // Partial input triggers neither callback.
                if (clean.replace(Pattern.compile("[^\\d]").toRegex(), "").length == patternString.length) {
                    // If the date length is valid, parse day, month, year based on pattern
                    val chosenDay = if (patternSplit[0] == "dd") {
                        // Day offsets are fixed: 0..2 when the day comes first, 2..4 when it comes
                        // second, and 6..8 when it comes last after a four-digit year.
                        clean.substring(0, 2).toInt()
                    } else if (patternSplit[1] == "dd") {
                        clean.substring(2, 4).toInt()
                    } else if (patternSplit[2] == "dd") {
                        clean.substring(6, 8).toInt()
                    } else {
                        // A pattern without a day component can never succeed, so every complete
                        // entry reports an error.
                        error() // Call error if parsing fails
                        return
                    }
                    // patternSplit was lowercased, so the month component reads "mm" here. When
                    // it comes second, its offset follows the length of the first component.
                    val chosenMonth = if (patternSplit[0] == "mm") {
                        clean.substring(0, 2).toInt()
                    } else if (patternSplit[1] == "mm") {
                        clean.substring(patternSplit[0].length, patternSplit[0].length + 2).toInt()
                    } else if (patternSplit[2] == "mm") {
                        clean.substring(6, 8).toInt()
                    } else {
                        error() // Call error if parsing fails
                        return
                    }
                    // The year takes four digits: 0..4 when first, 2..6 after a two-digit
                    // component, and 4..8 when last.
                    val chosenYear = if (patternSplit[0] == "yyyy") {
                        clean.substring(0, 4).toInt()
                    } else if (patternSplit[1] == "yyyy") {
                        clean.substring(2, 6).toInt()
                    } else if (patternSplit[2] == "yyyy") {
                        clean.substring(4, 8).toInt()
                    } else {
                        error() // Call error if parsing fails
                        return
                    }
                    // Joda rejects impossible dates such as 31/02, and that path lands in the
                    // catch and reports an error.
                    try {
                        // Try to parse the date into LocalDate
                        val resultDate = LocalDate.parse("$chosenYear-$chosenMonth-$chosenDay")

                        // Validate if the date is within min and max range
                        if (resultDate > maxDate || resultDate < minDate) {
                            // Both bounds are inclusive, so a date equal to minDate or maxDate
                            // passes.
                            error() // Call error if date is out of range
                            return
                        } else {
                            // This runs again for every edit that yields a complete, in-range
                            // date.
                            success(resultDate) // Call success if date is valid
                        }
                    } catch (_: Exception) {
                        error() // Call error if any exception occurs
                        return
                    }
                }
            }
        }

        // Unused override methods
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun afterTextChanged(editable: Editable) = Unit
    }
    // Each call adds another watcher, and watchers added earlier stay attached.
    addTextChangedListener(dateEntryWatcher) // Add the watcher to the text field
}

/**
 * Animates the fade-out effect on the view over a specified duration.
 *
 * This extension function provides a smooth fade-out animation by gradually changing
 * the view's alpha (opacity) from its current value to 0, making the view invisible.
 * After the animation completes, the view's visibility is set to `GONE`, so it no longer
 * occupies space in the layout.
 *
 * @param animationDuration The duration of the fade-out animation in milliseconds (default is 300ms).
 */
fun View.crossFadeOut(animationDuration: Long = 300L) {
    // Animate the view to fade out (alpha -> 0) and then hide the view
    animate()
        .alpha(0f) // Animate opacity to 0 (fully transparent)
        .setDuration(animationDuration) // Set duration for the animation
        .setListener(object : AnimatorListenerAdapter() {
            // The view keeps its layout space while fading, and GONE is applied only here.
            // crossFadeIn clears this listener when it starts a new animation.
            override fun onAnimationEnd(animation: Animator) {
                // Once animation ends, set view visibility to GONE so it is no longer visible
                visibility = View.GONE
            }
        })
}

/**
 * Animates the fade-in effect on the view over a specified duration.
 *
 * This extension function provides a smooth fade-in animation by gradually changing
 * the view's alpha (opacity) from 0 (transparent) to 1 (fully visible), making the view visible.
 * The view is first set to visible before the animation starts.
 *
 * @param animationDuration The duration of the fade-in animation in milliseconds (default is 300ms).
 */
fun View.crossFadeIn(animationDuration: Long = 300L) {
    // Set the view to transparent initially
    alpha = 0f

    // Make the view visible before starting the animation
    visibility = View.VISIBLE

    // Start the animation to fade the view in (alpha -> 1)
    animate()
        .alpha(1f) // Animate opacity to 1 (fully opaque)
        .setDuration(animationDuration) // Set duration for the animation
        .setListener(null) // No listener is needed for end actions
}

/**
 * Extension function to set a time input mask on [TextInputEditText].
 * This function formats the input as "HH:MM:SS" and validates the time input.
 * It triggers callbacks on success or error, depending on the input validity.
 *
 * @param error Callback invoked when the input is invalid.
 * @param success Callback invoked when the input is valid, passing the valid [LocalTime] object.
 */
fun TextInputEditText.setTimeInputMask(
    error: () -> Unit, // Error handler when input is invalid
    success: (LocalTime) -> Unit // Success handler when input is valid
) {
    // [TextWatcher] to handle input formatting and validation
    val timeEntryWatcher = object : TextWatcher {
        // Corrected pattern for time (HH:MM:SS)
        val correctedPattern = "HH:MM:SS"

        // Divider used between time components (i.e., ":")
        val dividerCharacter = ":"

        // List of time components (hours, minutes, seconds)
        val patternSplit = correctedPattern.lowercase(Locale.ROOT).split(dividerCharacter)

        // Full pattern string (e.g., "HHMMSS")
        private val patternString = "${patternSplit[0]}${patternSplit[1]}${patternSplit[2]}".uppercase(Locale.ROOT)

        // Tracks the current formatted text
        private var current = ""

        /**
         * Triggered every time the text in the field changes.
         * This method formats the text and validates it when complete.
         */
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            // Process only if the text is different from the current formatted one
            if (charSequence.toString().trim() != current.trim()) {
                // Remove all non-numeric characters from the input
                var clean = charSequence.toString().replace(Pattern.compile("[^\\d]").toRegex(), "")
                // current holds "HH:MM:SS" text, so stripping non-digits leaves only the typed
                // digits. Equality with clean then means only a colon changed.
                val cleanC = current.replace(Pattern.compile("[^\\d]").toRegex(), "")

                // Track cursor position
                val cl = clean.length
                // sel counts digits plus one per colon passed. Four digits, "1230", show as
                // "12:30:SS" with the cursor at 5.
                var sel = cl
                var i = 2

                // Adjust cursor position based on the length of the input
                while (i <= cl && i < 6) {
                    sel++
                    i += 2
                }

                // Equal digits mean backspace hit a colon, so the cursor steps back over it.
                if (clean == cleanC) sel--

                // If input exceeds pattern length, truncate it
                if (clean.length > patternString.length) {
                    // Digits past six are dropped.
                    clean = clean.substring(0, patternString.length)
                }

                // Fill in missing parts with placeholders based on the pattern
                clean = clean + patternString.substring(clean.length)

                // Format the time string from its parts
                val hours = clean.substring(0, patternSplit[0].length)
                val minutes = clean.substring(
                    patternSplit[0].length,
                    patternSplit[0].length + patternSplit[1].length
                )
                val seconds = clean.substring(
                    patternSplit[0].length + patternSplit[1].length,
                    patternSplit[0].length + patternSplit[1].length + patternSplit[2].length
                )
                // Missing digits are padded from "HHMMSS" at the same positions, so "123" shows as
                // "12:3M:SS".
                current = String.format("%s$dividerCharacter%s$dividerCharacter%s", hours, minutes, seconds)

                // Ensure the cursor position is not negative
                sel = if (sel < 0) 0 else sel

                // Update the text field with the formatted input
                setText(current)

                // Set cursor position
                setSelection(if (sel < current.length) sel else current.length)

                // If the input now matches the expected length (6 digits), attempt to parse it
                if (clean.replace(Pattern.compile("[^\\d]").toRegex(), "").length == patternString.length) {
                    // Construct a valid time string and try parsing it
                    try {
                        // With six digits, hours, minutes and seconds each take two.
                        // LocalTime.parse rejects values such as 25 hours or 60 seconds, and those
                        // reach the catch.
                        val chosenHour = clean.substring(0, 2).toInt()
                        val chosenMinute = clean.substring(2, 4).toInt()
                        val chosenSecond = clean.substring(4, 6).toInt()

                        // Try creating a LocalTime object from the parsed input
                        val resultTime = LocalTime.parse("$chosenHour:$chosenMinute:$chosenSecond")

                        // If successful, trigger success callback
                        success(resultTime)
                    } catch (_: Exception) {
                        // If parsing fails, trigger error callback
                        error()
                        return
                    }
                }
            }
        }

        // Unused methods of the [TextWatcher] interface
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun afterTextChanged(editable: Editable) = Unit
    }

    // Add the [TextWatcher] to the [TextInputEditText] field
    addTextChangedListener(timeEntryWatcher)
}

/*   TextInputLayout Utilities   */

/**
 * Validates the text input in a [TextInputLayout] and displays an error message if necessary.
 *
 * This function checks if the text in the [EditText] associated with the [TextInputLayout]
 * satisfies a given condition. If the condition is true (e.g., the input is empty), it
 * sets the error message on the [TextInputLayout]. Otherwise, the error is cleared.
 *
 * @param condition A boolean condition to determine whether the input is invalid.
 * Defaults to checking whether the trimmed text in the [EditText] is empty.
 * @param errorText The string resource ID for the error message to be shown if
 * the condition is true. Defaults to `R.string.error_empty_field`.
 * @return `true` if the text is valid (i.e., the condition is false), `false` otherwise.
 */
fun TextInputLayout.validate(
    condition: Boolean = editText?.text.toString().trim().isEmpty(),
    errorText: Int = R.string.error_empty_field
): Boolean = if (condition) {
    // The default condition is evaluated on each call. With no EditText the text reads "null",
    // which is not empty, so the field counts as valid.
    isErrorEnabled = true
    error = context.getString(errorText)
    // false means the condition held, so the input is invalid and the message is shown.
    false
} else {
    // Clearing the message before disabling the error leaves no stale text if the error is enabled
    // again.
    error = ""
    isErrorEnabled = false
    true
}

/*   Flows Utilities   */

/**
 * Launches a coroutine to collect a [Flow] when the associated [Lifecycle] is started.
 *
 * This function combines the [flowWithLifecycle] extension function from AndroidX Lifecycle Scopes
 * with the coroutine builder [launch] to simplify collecting flows in a lifecycle-aware manner.
 * It ensures that the flow collection starts only when the lifecycle is in the [Lifecycle.State.STARTED] state.
 *
 * @param lifecycleScope The [androidx.lifecycle.LifecycleCoroutineScope] used to launch the coroutine.
 * @param lifecycle The [Lifecycle] object to observe and manage the flow's lifecycle.
 */
fun <T> Flow<T>.launchWithLifecycleStarted(lifecycleScope: LifecycleCoroutineScope, lifecycle: Lifecycle) {
    // The coroutine lives in lifecycleScope and ends when that scope is cancelled with the
    // lifecycle.
    lifecycleScope.launch {
        // collect() with no action only drives the upstream, so any work must sit in operators
        // such as onEach. flowWithLifecycle defaults to STARTED, so collection stops below that
        // state and starts over on return, which reruns that upstream work.
        flowWithLifecycle(lifecycle).collect()
    }
}

/*
 * Saves a scanned or typed barcode as a media file. The file holds a plain-text record with the
 * current user's details. showSaveBarcodeDialog builds the form, and its Save button checks the
 * value before calling writeBarcodeToFile. writeBarcodeToFile builds the text and passes it to
 * ImportFilesManager.createBarcodeMediaFile. When that file is ready, the listener receives it and
 * the dialog is dismissed. Until then the dialog stays open.
 */
package com.bravilin.ui.qliqconnect.barcode

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import com.bravilin.R
import com.bravilin.services.db.QliqUserDAO
import com.bravilin.utils.ImportFilesManager
import com.bravilin.utils.Log
import com.bravilin.utils.UIUtils
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BarcodeHandler {

    private fun writeBarcodeToFile(
        activity: FragmentActivity,
        barcode: String?,
        description: String?,
        codeFormat: String?,
        dialog: AlertDialog,
        listener: OnMediaFileListener?
    ) {
        // If there is no current user, nothing is written and the dialog stays open.
        val user = QliqUserDAO.getMyUser() ?: return

        val buffer = StringBuilder()
        // Each field is one "Key: value" line. Group separators and other control characters are
        // stripped from the barcode first.
        buffer.append("Barcode: ")
            .append(BarcodeString.filterCharacters(barcode ?: ""))
            .append("\n")

        buffer.append("UserFullName: ")
            .append(user.displayName)
            .append("\n")

        buffer.append("UserEmail: ")
            .append(user.email)
            .append("\n")

        buffer.append("UserQliqID: ")
            .append(user.qliqId)
            .append("\n")

        // The record stores both an epoch timestamp in milliseconds and the device's local wall
        // time, which is formatted with the US locale.
        buffer.append("EpochTime: ")
            .append(System.currentTimeMillis())
            .append("\n")

        buffer.append("LocalTime: ")
            .append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            .append("\n")

        // The Type and Description lines are added only when non-empty, so a record has six to
        // eight lines.
        if (!TextUtils.isEmpty(codeFormat)) {
            buffer.append("Type: ").append(codeFormat).append("\n")
        }

        if (!TextUtils.isEmpty(description)) {
            buffer.append("Description: ").append(description).append("\n")
        }

        ImportFilesManager.createBarcodeMediaFile(activity, buffer.toString()) { mediaFile ->
            listener?.onFieReady(mediaFile)

            // Dismissal is posted to the main looper, so it runs on the UI thread whatever thread
            // delivers the callback.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                dialog.dismiss()
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showSaveBarcodeDialog(
        activity: FragmentActivity,
        barcode: String?,
        codeFormat: String,
        listener: OnMediaFileListener?
    ) {
        val layoutInflater = LayoutInflater.from(activity)
        val layout = layoutInflater.inflate(R.layout.input_layout, null)
        val inputfield = layout.findViewById<EditText>(R.id.inputfield)
        inputfield.setText(barcode)
        inputfield.setHint(R.string.barcode_value)

        // Only a barcode that was passed in is locked. With null, the field stays an ordinary
        // editable input.
        if (barcode != null) {
            inputfield.inputType = InputType.TYPE_NULL
            inputfield.setTextIsSelectable(false)
            // The filter blocks every edit. Insertions become empty. For a deletion, the replaced
            // range is returned, so nothing is removed.
            inputfield.filters = arrayOf(object : InputFilter {
                override fun filter(
                    src: CharSequence,
                    start: Int,
                    end: Int,
                    dst: Spanned,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    return if (src.isEmpty()) { // deletions keep the existing text
                        dst.subSequence(dstart, dend)
                    } else ""
                }
            })
        }

        val descriptionEt = layout.findViewById<EditText>(R.id.description)
        descriptionEt.visibility = View.VISIBLE

        // The switch is shown checked and cannot be changed. Its value is not read here.
        val saveToQliqStor = layout.findViewById<View>(R.id.save_to_qliqstor) as SwitchCompat
        saveToQliqStor.isChecked = true
        saveToQliqStor.isEnabled = false

        // Save gets no listener here. Its handler is attached after the dialog is shown, so a
        // failed check does not close the dialog.
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.save_barcode).setView(layout)
            .setCancelable(false)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(
                R.string.cancel
            ) { dialog, _ -> dialog.dismiss() }

        val dialog = UIUtils.showDialog(activity, builder)!!
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            try {
                // The value is trimmed before the empty check, so whitespace-only input is
                // rejected. The trimmed value is what gets saved, while the description is kept as
                // typed.
                val name = inputfield.text.trim().toString()
                if (TextUtils.isEmpty(name)) {
                    UIUtils.showMessage(activity, null, activity.getString(R.string.barcode_cannot_empty))
                    return@setOnClickListener
                }
                val description = descriptionEt.text.toString()

                writeBarcodeToFile(activity, name, description, codeFormat, dialog, listener)
            } catch (e: IOException) {
                // Failures are only logged, and the dialog stays open.
                Log.e("BarcodeHandler", "Cannot save barcode file. error: $e")
            }
        }
    }
}

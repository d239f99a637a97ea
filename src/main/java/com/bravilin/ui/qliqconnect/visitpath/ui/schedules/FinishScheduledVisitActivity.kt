package com.bravilin.ui.qliqconnect.visitpath.ui.schedules

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.github.gcacace.signaturepad.views.SignaturePad
import com.bravilin.QliqApplication
import com.bravilin.QliqPreferences
import com.bravilin.R
import com.bravilin.databinding.ActivityCompleteVisitBinding
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.models.qliqconnect.ChatMessageAttachment
import com.bravilin.models.qliqconnect.SignatureDetail
import com.bravilin.models.qliqconnect.VisitDetail
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.services.AsyncManager
import com.bravilin.services.web.VisitPathScheduleCompleteService
import com.bravilin.ui.common.main.BaseActivity
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel
import com.bravilin.utils.Log
import com.bravilin.utils.NetworkUtils
import com.bravilin.utils.UIUtils
import com.bravilin.utils.UnixTimestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FinishScheduledVisitActivity : BaseActivity() {
    private lateinit var binding: ActivityCompleteVisitBinding

    /**
     * Tells which role the pad is serving: true for the signatory, false for the caregiver. The
     * two signature buttons set it before calling showSignPad(true), and the Done handler and the
     * signer picker read it to choose which SignatureDetail to touch.
     */
    var signatory = false

    /**
     * Assigned in subscribeUi from the shared VisitPathViewModel instance; endVisit relies on it
     * being set by then.
     */
    lateinit var viewModel: VisitPathViewModel

    /**
     * The Complete Visit button is enabled only when both the signatory and caregiver details
     * exist; a missing detail on either side, or a null visitDetail, leaves it disabled.
     */
    private fun checkFinishButton(visitDetail: VisitDetail?) {
        binding.completeVisit.isEnabled =
            visitDetail?.signatoryDetail != null && visitDetail.careGiveSignatureDetail != null
    }

    /**
     * Submits the finished visit. It reads the schedule and detail from QliqPreferences, requires
     * both signatures, stamps the end time and sends the detail on a background thread. Results
     * come back on the main looper, where a success message or an error is shown.
     */
    private fun endVisit() {
        val visitSchedule = QliqPreferences.getVisitSchedule()
        // Without a stored schedule there is nothing to complete, so the visit state is ended and
        // the screen closes.
        if (visitSchedule == null) {
            viewModel.endVisit()
            finish()
            return
        }
        var visitDetail = QliqPreferences.getVisitDetail()
        // A missing detail is created from the schedule with the current timestamp and persisted
        // at once, so later reads see the same object.
        if (visitDetail == null) {
            visitDetail = VisitDetail(visitSchedule, UnixTimestamp.now().unixTimestamp)
            QliqPreferences.setVisitDetail(visitDetail)
        }
        // If either signature is missing, nothing is sent and the method returns without a
        // message.
        if (visitDetail.signatoryDetail == null || visitDetail.careGiveSignatureDetail == null) {
            return
        }
        visitDetail.actualEndTime = UnixTimestamp.now().unixTimestamp
        // A Kotlin var captured by a lambda is not smart-cast to non-null, so the value is copied
        // into a val for the background block.
        val vd = visitDetail
        AsyncManager.getInstance().execute {
            try {
                val visitPathScheduleCompleteService = VisitPathScheduleCompleteService(
                    this@FinishScheduledVisitActivity
                )
                visitPathScheduleCompleteService.markScheduleCompeleted(vd)
                // The network call runs off the main thread, and views may only be touched on the
                // main thread, so the UI work is posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    viewModel.endVisit()
                    UIUtils.showMessage(
                        this@FinishScheduledVisitActivity,
                        getString(R.string.VisitComplete),
                        getString(R.string.VisitCompleteSuccessfully, visitSchedule.patient_name),
                        true
                    )
                }
            } catch (ex: Throwable) {
                Log.e(ex.toString())
                // On failure the message depends on connectivity: with a connection the exception
                // text is appended to the generic error, otherwise the no-internet string is used.
                Handler(Looper.getMainLooper()).post {
                    val message: String
                    message = if (NetworkUtils.hasInternetConnection(this@FinishScheduledVisitActivity)) {
                        getString(R.string.VisitCompleteError) + "\n" + ex.message
                    } else {
                        getString(R.string.VisitCompleteErrorNoInternet)
                    }
                    UIUtils.showMessage(this@FinishScheduledVisitActivity, null, message)
                    // The click handler disabled the button before calling endVisit, and only this
                    // failure path enables it again so the user can retry.
                    binding.completeVisit.isEnabled = true
                }
            }
        }
    }

    /**
     * Builds the visit time label. The schedule times are Unix seconds, so each is multiplied by
     * 1000 to get milliseconds for Calendar.
     */
    private fun formatTimeLabel(schedule: VisitSchedule) {
        var calendar = Calendar.getInstance()
        calendar.timeInMillis = schedule.startTime * 1000L
        val strStart = dateFormat.format(calendar.time)
        calendar = Calendar.getInstance()
        calendar.timeInMillis = schedule.endTime * 1000L
        val strEnd = dateFormat.format(calendar.time)
        // The dates are compared as formatted "MMM d, yyyy" strings. For a visit from 9:00 to
        // 11:30 on one day both strings match, so the label shows the date once with "09:00 AM"
        // and "11:30 AM". A visit that crosses midnight gets a full date and time on each side.
        if (strStart == strEnd) {
            calendar = Calendar.getInstance()
            calendar.timeInMillis = schedule.startTime * 1000L
            val strStartTime = timeFormat.format(calendar.time)
            calendar = Calendar.getInstance()
            calendar.timeInMillis = schedule.endTime * 1000L
            val strEndTime = timeFormat.format(calendar.time)
            binding.time.text = getString(R.string.VisitCompletedFrom, strStart, strStartTime, strEndTime)
        } else {
            calendar = Calendar.getInstance()
            calendar.timeInMillis = schedule.startTime * 1000L
            val strStartTime = dateTimeFormat.format(calendar.time)
            calendar = Calendar.getInstance()
            calendar.timeInMillis = schedule.endTime * 1000L
            val strEndTime = dateTimeFormat.format(calendar.time)
            binding.time.text = getString(R.string.VisitCompletedFrom2, strStartTime, strEndTime)
        }
    }

    /**
     * Switches between the overview (false) and the signing pad (true). The overview shows each
     * stored signature as an image, or a placeholder text when it is empty, and then refreshes the
     * finish button. The pad mode preloads the current role's saved signature, or starts blank
     * with Done disabled.
     */
    private fun showSignPad(value: Boolean) {
        binding.signPanel.visibility = if (value) View.VISIBLE else View.GONE
        binding.signatoryPanel.visibility = if (!value) View.VISIBLE else View.GONE
        binding.completeVisit.visibility = if (!value) View.VISIBLE else View.GONE
        val visitDetail = QliqPreferences.getVisitDetail()
        if (!value) {
            if (visitDetail != null) {
                // An empty string counts as unsigned here, the same as a null detail or a null
                // signature.
                if (visitDetail.signatoryDetail?.signature.isNullOrEmpty()) {
                    binding.signatoryImg.visibility = View.GONE
                    binding.signatoryTextView.visibility = View.VISIBLE
                } else {
                    val bitmap = ChatMessageAttachment.stringToBitMap(visitDetail.signatoryDetail?.signature)
                    binding.signatoryImg.setImageBitmap(bitmap)
                    binding.signatoryImg.visibility = View.VISIBLE
                    binding.signatoryTextView.visibility = View.GONE
                }
                if (visitDetail.careGiveSignatureDetail?.signature.isNullOrEmpty()) {
                    binding.careGiverImg.visibility = View.GONE
                    binding.careGiverTextView.visibility = View.VISIBLE
                } else {
                    val bitmap = ChatMessageAttachment.stringToBitMap(visitDetail.careGiveSignatureDetail?.signature)
                    binding.careGiverImg.setImageBitmap(bitmap)
                    binding.careGiverImg.visibility = View.VISIBLE
                    binding.careGiverTextView.visibility = View.GONE
                }
            }
            checkFinishButton(visitDetail)
        } else {
            // The pad is only opened from the overview, which requires a stored visit detail, and
            // the non-null assertion depends on that.
            if (signatory && visitDetail!!.signatoryDetail != null) {
                val bitmap = ChatMessageAttachment.stringToBitMap(visitDetail.signatoryDetail?.signature)
                // stringToBitMap may yield null; in that case the pad keeps its current content.
                if (bitmap != null) {
                    binding.signaturePad.signatureBitmap = bitmap
                }
                binding.signDone.isEnabled = true
                binding.signEraser.isEnabled = true
            } else if (!signatory && visitDetail!!.careGiveSignatureDetail != null) {
                val bitmap = ChatMessageAttachment.stringToBitMap(
                    visitDetail.careGiveSignatureDetail?.signature
                )
                if (bitmap != null) {
                    binding.signaturePad.signatureBitmap = bitmap
                }
                binding.signDone.isEnabled = true
                binding.signEraser.isEnabled = true
            } else {
                binding.signDone.isEnabled = false
                binding.signaturePad.clear()
            }
            if (signatory) {
                binding.signerName.visibility = View.VISIBLE
                binding.signerNameCaregiver.visibility = View.GONE
                // The label falls back to the Recipient string when no relation is stored yet.
                val name = visitDetail!!.signatoryDetail?.relation
                binding.signerName.text =
                    if (name.isNullOrBlank()) getString(R.string.Recipient) else visitDetail.signatoryDetail?.relation
                // When the shown relation reads "Unable to Sign", drawing is disabled, so
                // reopening the pad keeps that choice locked.
                binding.signaturePad.isEnabled = binding.signerName.text != "Unable to Sign"
            } else {
                binding.signerName.visibility = View.GONE
                binding.signerNameCaregiver.visibility = View.VISIBLE
                binding.signaturePad.isEnabled = true
            }
        }
    }

    /**
     * Loads the schedule into the header fields and shows the overview. The view model field is
     * assigned first because the missing-schedule exit calls endVisit on it.
     */
    private fun subscribeUi() {
        val app = QliqApplication.getApp()
        val viewModel = VisitPathViewModel.getInstance(app)
        this.viewModel = viewModel
        val visitSchedule = QliqPreferences.getVisitSchedule()
        if (visitSchedule == null) {
            viewModel.endVisit()
            finish()
            return
        }
        binding.nameView.text = visitSchedule.patient_name
        binding.address.text = visitSchedule.address
        binding.notes.text = visitSchedule.service_description
        formatTimeLabel(visitSchedule)
        showSignPad(false)
    }

    /**
     * The binding is inflated before subscribeUi and the listeners, since every helper reads views
     * through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompleteVisitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToolbar()
        UIUtils.setVisible(findViewById(R.id.visitPathSchedules))
        findViewById<View>(R.id.visitPathSchedules).setOnClickListener { v: View? ->
            val intent = Intent(this, VisitPathSchedulesActivity::class.java)
            startActivity(intent)
        }
        setTitleText(getString(R.string.CompleteVisit))
        subscribeUi()
        // The button is disabled before endVisit runs to stop repeated submissions while the
        // request is in flight.
        binding.completeVisit.setOnClickListener { view: View? ->
            binding.completeVisit.isEnabled = false
            endVisit()
        }
        binding.signatorySignature.setOnClickListener { view: View? ->
            signatory = true
            showSignPad(true)
        }
        binding.careGiverSignature.setOnClickListener { view: View? ->
            signatory = false
            showSignPad(true)
        }
        binding.signEraser.setOnClickListener { v: View? -> binding.signaturePad.clear() }
        // Done converts the drawn pad to a transparent bitmap, stores it as a string together with
        // the signing time and location, and returns to the overview.
        binding.signDone.setOnClickListener { v: View? ->
            val bitmap = binding.signaturePad.getTransparentSignatureBitmap(false)
            val visitDetail = QliqPreferences.getVisitDetail()
            if (visitDetail != null) {
                // The location is the last value of the live data and may be null when no fix
                // exists, which leaves latitude and longitude null.
                val location = LocationLiveData.getInstance(application).value
                // Each Done builds a new SignatureDetail that replaces the earlier one for the
                // same role. The relation is taken from the shown signer's label text.
                val signatureDetail = SignatureDetail(UnixTimestamp.now().unixTimestamp)
                signatureDetail.latitude = location?.latitude
                signatureDetail.longitude = location?.longitude
                signatureDetail.signature = ChatMessageAttachment.bitMapToString(bitmap)
                signatureDetail.relation = (if (signatory) binding.signerName else binding.signerNameCaregiver).text.toString()
                if (signatory) {
                    visitDetail.signatoryDetail = signatureDetail
                    // The signatory is named after the patient name shown in the header, while the
                    // caregiver gets a fixed name.
                    signatureDetail.name = binding.nameView.text.toString()
                } else {
                    signatureDetail.name = "Caregiver"
                    visitDetail.careGiveSignatureDetail = signatureDetail
                }
                // The whole detail is written back to preferences, because other methods re-read
                // it from there rather than keeping it in memory.
                QliqPreferences.setVisitDetail(visitDetail)
                showSignPad(false)
            }
        }
        // Done and the eraser are enabled only after strokes are drawn and are disabled again when
        // the pad is cleared.
        binding.signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {}
            override fun onSigned() {
                binding.signDone.isEnabled = true
                binding.signEraser.isEnabled = true
            }

            override fun onClear() {
                binding.signDone.isEnabled = false
                binding.signEraser.isEnabled = false
            }
        })
        // Only the signatory label opens the relation picker; for the caregiver the tap does
        // nothing.
        binding.signerName.setOnClickListener { view: View? ->
            if (signatory) {
                val names = resources.getTextArray(R.array.signers)
                AlertDialog.Builder(this)
                    .setTitle(R.string.SelectSigner)
                    .setItems(names) { dialog: DialogInterface?, which: Int ->
                        val name = names[which]
                        binding.signerName.text = name
                        binding.signatoryRepresent.text = name
                        val visitDetail = QliqPreferences.getVisitDetail()
                        if (visitDetail != null) {
                            // Changing the relation discards any saved signatory image so that it
                            // must be signed again. If no signatory detail exists yet, only the
                            // label changes, and Done later copies the label text into the new
                            // detail.
                            visitDetail.signatoryDetail?.relation = name.toString()
                            visitDetail.signatoryDetail?.signature = null
                            binding.signaturePad.clear()
                            QliqPreferences.setVisitDetail(visitDetail)
                            // "Unable to Sign" allows Done without drawing and locks the pad, so
                            // Done saves a blank signature with that relation.
                            if (name == "Unable to Sign") {
                                binding.signDone.isEnabled = true
                                binding.signaturePad.isEnabled = false
                            } else {
                                binding.signaturePad.isEnabled = true
                            }
                        }
                    }
                    .setNegativeButton(R.string.alert_dialog_cancel, null).show()
            }
        }
    }

    /**
     * The formatters are shared by all instances and pinned to Locale.US, so the month and day
     * names do not follow the device language.
     */
    companion object {
        private val timeFormat = SimpleDateFormat("hh:mm aa", Locale.US)
        private val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
        private val dateTimeFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy - hh:mm a", Locale.US)
    }
}

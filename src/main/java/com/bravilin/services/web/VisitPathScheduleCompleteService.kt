/*
 * Reports a finished visit to the server, with its times, status, signatory details and signature
 * images. markScheduleCompeleted reads everything from a VisitDetail, nests the fields under
 * Message and then Data, and sends the result through execute. Before encoding, getScaledBitmap
 * shrinks each stored signature.
 */
package com.bravilin.services.web

import android.content.Context
import android.graphics.Bitmap

import com.bravilin.QliqPreferences
import com.bravilin.models.qliqconnect.ChatMessageAttachment
import com.bravilin.models.qliqconnect.VisitDetail
import com.bravilin.models.qliqconnect.VisitSchedule

import org.json.JSONObject

class VisitPathScheduleCompleteService(val context: Context) : BaseService() {


    companion object{
        const val TAG = "complete_visit"
    }
    init {
        mContext = context
    }
    var items = listOf<VisitSchedule>()


    /**
     * Every signature is forced to 300 by 300 pixels whatever its original shape, with filtering
     * on, so wide signatures come out squeezed. The result is turned back into a string for the
     * JSON.
     */
    private fun getScaledBitmap(bitmap: Bitmap): String {
        val wr = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        return ChatMessageAttachment.bitMapToString(wr)
    }
    //{"Message":{"Data":{"password":"Password","username":"EncodedUserName"}}}
    @Throws(Exception::class)
    fun markScheduleCompeleted(visitDetail: VisitDetail)            {

        val userName = QliqPreferences.getEncodedUserName()
        val password = QliqPreferences.getPassword()

        val allData = JSONObject()
        val message = JSONObject()
        val data = JSONObject()

        data.put("username", userName)
        data.put("password", password)

        data.put("id", visitDetail.schedule.id)
        data.put("actual_start_time", visitDetail.actualStartTime)
        data.put("actual_end_time", visitDetail.actualEndTime)
        data.put("visit_status", visitDetail.visit_status)

        // Without a name, the signatory key is left out rather than sent empty.
        if(visitDetail.signatoryDetail?.name != null)
        data.putOpt("signatory", visitDetail.signatoryDetail?.name)

        // Maps the displayed relation label to the server's value. A null signatoryDetail, a null
        // relation or any unlisted label all fall to other_relationship, so this field is always
        // sent.
        val signatoryRelationship = when(visitDetail.signatoryDetail?.relation) {
            "Recipient" -> "self"
            "Family Member" -> "family_member"
            "Legal Guardian" -> "legal_guardian"
            "Representative" -> "representative"
            "Impaired" -> "impaired"
            "Unable to Sign" -> "unable_to_sign"
            "Blind" -> "blind"
            "Other" -> "other_relationship"
            else -> "other_relationship"
        }
        data.put("signatory_relationship_to_service_recipient", signatoryRelationship)
        // On Android's JSONObject, put with a null value removes the key, so signed_at is omitted
        // when there is no signatory or no signing time.
        data.put("signed_at", visitDetail.signatoryDetail?.signedAt)

        // The location object is added only when both coordinates exist; one coordinate without
        // the other sends no location at all.
        if((visitDetail.signatoryDetail?.latitude != null) && (visitDetail.signatoryDetail?.longitude != null)){
            val signedLocation = JSONObject()
            signedLocation.put("lat", visitDetail.signatoryDetail?.latitude!!)
            signedLocation.put("long", visitDetail.signatoryDetail?.longitude!!)
            data.put("signed_location", signedLocation)
        }

        // Each signature is decoded from its stored string form, rescaled and re-encoded, and a
        // missing signature simply omits its key.
        visitDetail.signatoryDetail?.signature?.let {
            val bitmap = ChatMessageAttachment.stringToBitMap(it)
            data.put("signatory_signature", getScaledBitmap(bitmap))
        }

        visitDetail.careGiveSignatureDetail?.signature?.let {
            val bitmap = ChatMessageAttachment.stringToBitMap(it)
            data.put("care_giver_signature", getScaledBitmap(bitmap))
        }

        message.put("Data", data)
        allData.put("Message", message)

        execute(userName, TAG, allData)

    }


}

/*
 * Holds one payment receipt: raw paid and received amounts and fees as floats, their processed
 * text forms, the card ending, the payment date and the paid job. Values are set once by the
 * constructor and only read afterwards, since there are no setters.
 */
package com.quavorio.picklejobsltd.model;

import com.google.gson.annotations.SerializedName;

public class PReceipt {
    /**
     * Gson reads and writes these amounts under the exact keys in the annotations, so the JSON
     * must use the keys as spelled there, not the field names.
     */
    @SerializedName("paidAmmount")
    private float paidAmount;
    @SerializedName("recievedAmmount")
    private float receivedAmount;
    private String cardEnding;
    @SerializedName("processedPaidAmmount")
    private String processedPaidAmount;
    @SerializedName("processedRecievedAmmount")
    private String processedReceivedAmount;
    private String datePaid;
    private PJob job;
    /**
     * Here the annotation names match the field names, so they change no key.
     */
    @SerializedName("receiverFee")
    private float receiverFee;
    @SerializedName("payerFee")
    private float payerFee;

    public PReceipt(float paidAmount, float receivedAmount, String cardEnding, String processedPaidAmount, String processedReceivedAmount, String datePaid, PJob job, float receiverFee, float payerFee) {
        this.paidAmount = paidAmount;
        this.receivedAmount = receivedAmount;
        this.cardEnding = cardEnding;
        this.processedPaidAmount = processedPaidAmount;
        this.processedReceivedAmount = processedReceivedAmount;
        this.datePaid = datePaid;
        this.job = job;
        this.receiverFee = receiverFee;
        this.payerFee = payerFee;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public float getReceivedAmount() {
        return receivedAmount;
    }

    public String getCardEnding() {
        return cardEnding;
    }

    public String getProcessedPaidAmount() {
        return processedPaidAmount;
    }

    public String getProcessedReceivedAmount() {
        return processedReceivedAmount;
    }

    public String getDatePaid() {
        return datePaid;
    }

    public float getPayerFee() {
        return payerFee;
    }

    public float getReceiverFee() {
        return receiverFee;
    }

    public PJob getJob() {
        return job;
    }
}

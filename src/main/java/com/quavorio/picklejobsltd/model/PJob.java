/*
 * Holds one job and works out which map pin drawable it shows. The longer constructor also takes
 * the poster and the assigned user, and it computes the pin once through calculatePinImage. That
 * calculation uses the status, the signed-in username from Preferences, the asap flag and the
 * local negotiation table. The shorter constructor leaves both users null and the pin at 0.
 * setUser and setAssignedToUser do not recompute the pin, so setPinImage must be called separately
 * if it matters.
 */
package com.quavorio.picklejobsltd.model;

import android.graphics.drawable.Drawable;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.utils.Preferences;

public class PJob {

    private int jobId;
    /**
     * Price, goods amount and dates are stored as the strings received, and nothing in this class
     * parses them.
     */
    private String title, description, price, goods, dateDue, dateDelayed, dateUpdated, dateConfirmed, dateAcknowledged,
            dateAssigned, didPayForCancellation;
    private boolean canNegotiate, isNegotiationPrivate, allowPhoneCalls, asap;
    private double locationLongitude, locationLatitude;
    /**
     * status is compared with EJobStatus ordinals, so its number must follow that enum's order,
     * and pinImage holds a drawable resource id.
     */
    private int category, negotiationCount, chatCount, candidateCount, status, pinImage;
    private String addressText;
    private PUser user, assignedToUser;
    private PReceipt receipt;


    /**
     * Takes dateAcknowledged before dateConfirmed, the reverse of the other constructor, and
     * latitude before longitude. It sets neither user nor the pin.
     */
    public PJob(int jobId, String title, String description, String price, String goods, String dateDue,
                String dateDelayed, String dateUpdated, String dateAcknowledged, String dateConfirmed,
                String dateAssigned, boolean canNegotiate, boolean isNegotiationPrivate, boolean allowPhoneCalls,
                String didPayForCancellation, double locationLatitude, double locationLongitude, int category,
                int negotiationCount, int chatCount, int candidateCount, int status, String addressText, boolean asap) {
        super();
        this.jobId = jobId;
        this.title = title;
        this.description = description;
        this.price = price;
        // A null or empty goods value is stored as "0.00", so neither constructor leaves goods
        // null, although setGoods applies no such default.
        this.goods = (goods == null || goods.isEmpty()) ? "0.00" : goods;
        this.dateDue = dateDue;
        this.dateDelayed = dateDelayed;
        this.dateUpdated = dateUpdated;
        this.dateConfirmed = dateConfirmed;
        this.dateAcknowledged = dateAcknowledged;
        this.dateAssigned = dateAssigned;
        this.canNegotiate = canNegotiate;
        this.isNegotiationPrivate = isNegotiationPrivate;
        this.allowPhoneCalls = allowPhoneCalls;
        this.didPayForCancellation = didPayForCancellation;
        this.locationLongitude = locationLongitude;
        this.locationLatitude = locationLatitude;
        this.category = category;
        this.negotiationCount = negotiationCount;
        this.chatCount = chatCount;
        this.candidateCount = candidateCount;
        this.status = status;
        this.addressText = addressText;
        this.asap = asap;

    }

    /**
     * Here dateConfirmed comes before dateAcknowledged, so passing arguments in the other
     * constructor's order swaps those two dates without any error.
     */
    public PJob(int jobId, String title, String description, String price, String goods, String dateDue,
                String dateDelayed, String dateUpdated, String dateConfirmed, String dateAcknowledged,
                String dateAssigned, boolean canNegotiate, boolean isNegotiationPrivate, boolean allowPhoneCalls,
                String didPayForCancellation, double locationLatitude, double locationLongitude, int category,
                int negotiationCount, int chatCount, int candidateCount, int status, String addressText,
                PUser user, PUser assignedToUser, boolean asap) {
        super();
        this.jobId = jobId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.goods = (goods == null || goods.isEmpty()) ? "0.00" : goods;
        this.dateDue = dateDue;
        this.dateDelayed = dateDelayed;
        this.dateUpdated = dateUpdated;
        this.dateConfirmed = dateConfirmed;
        this.dateAcknowledged = dateAcknowledged;
        this.dateAssigned = dateAssigned;
        this.canNegotiate = canNegotiate;
        this.isNegotiationPrivate = isNegotiationPrivate;
        this.allowPhoneCalls = allowPhoneCalls;
        this.didPayForCancellation = didPayForCancellation;
        this.locationLongitude = locationLongitude;
        this.locationLatitude = locationLatitude;
        this.category = category;
        this.negotiationCount = negotiationCount;
        this.chatCount = chatCount;
        this.candidateCount = candidateCount;
        this.status = status;
        this.addressText = addressText;
        this.user = user;
        this.assignedToUser = assignedToUser;
        this.asap = asap;
        // Must run after user, assignedToUser, status, category and asap are assigned, because
        // calculatePinImage reads all of them.
        setPinImage(calculatePinImage());

    }

    public int getJobId() {
        return jobId;
    }


    public String getTitle() {
        return title;
    }


    public String getDescription() {
        return description;
    }


    public String getPrice() {
        return price;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getGoods() {
        return goods;
    }

    public boolean getAsap() {
        return asap;
    }

    public String getDateDue() {
        return dateDue;
    }


    public String getDateDelayed() {
        return dateDelayed;
    }


    public String getDateUpdated() {
        return dateUpdated;
    }


    public String getDateAcknowledged() {
        return dateAcknowledged;
    }


    public String getDateConfirmed() {
        return dateConfirmed;
    }


    public String getDateAssigned() {
        return dateAssigned;
    }


    public boolean isCanNegotiate() {
        return canNegotiate;
    }


    public boolean isNegotiationPrivate() {
        return isNegotiationPrivate;
    }


    public boolean isAllowPhoneCalls() {
        return allowPhoneCalls;
    }


    public String getDidPayForCancellation() {
        return didPayForCancellation;
    }


    public double getLocationLongitude() {
        return locationLongitude;
    }


    public double getLocationLatitude() {
        return locationLatitude;
    }


    public int getCategory() {
        return category;
    }


    public int getNegotiationCount() {
        return negotiationCount;
    }


    public int getChatCount() {
        return chatCount;
    }


    public int getCandidateCount() {
        return candidateCount;
    }

    public int getStatus() {
        return status;
    }

    public PUser getAssignedToUser() {
        return assignedToUser;
    }

    public PUser getUser() {
        return user;
    }

    public PReceipt getReceipt() {
        return receipt;
    }

    public String getAddressText() {
        return addressText;
    }

    public void setPinImage(int pinImage) {
        this.pinImage = pinImage;
    }

    public int getPinImage() {
        return pinImage;
    }

    public void setUser(PUser user) {
        this.user = user;
    }

    public void setAssignedToUser(PUser user) {
        this.assignedToUser = user;
    }

    /**
     * Rules are tried in order and the first match wins. A disputed job gets the admin pin. Next,
     * a job posted by the signed-in user gets the owner pin. Next, a job assigned to that user
     * gets the active pin, as does any asap job, because && binds tighter than ||. Otherwise, a
     * stored negotiation gives the interacted pin, and anything else gets the standard pin.
     * Example: a non-disputed asap job posted by someone else reaches the third rule and gets its
     * category's active pin.
     */
    private int calculatePinImage() {
        int image;
        if (status == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
                || status == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal() )
            image = R.drawable.category_admin_pin_active;
        else if (user != null && user.getUsername().equals(Preferences.getUserName()))
                image = CategoryService.getOwnerPinIcon(category);
            else if (assignedToUser != null && assignedToUser.getUsername().equals(Preferences.getUserName()) || this.asap)
            image = CategoryService.getActivePinIcon(category);
            else {
                // The lookup uses the poster's username rather than the signed-in one, and it
                // queries the local database while the object is being constructed.
                if (user != null && hasNegotiationsForUser(user.getUsername()))
                    image = CategoryService.getInteractedPinIcon(category);
                else
                    image = CategoryService.getStandardPinIcon(category);
            }

        return image;
    }

    /**
     * Resolves a drawable resource id through the application context's resources.
     */
    private static Drawable getPinDrawable(int id) {
        return PApplication.getContext().getResources().getDrawable(id);
    }

    /**
     * Asks the local database, not the server, whether a negotiation exists for this username and
     * this job's id.
     */
    public boolean hasNegotiationsForUser(String username) {
        return DBAdapter.getInstance().getNegotiation().hasNegotiationForUser(username, this.jobId);
    }

    /**
     * Same kind of local lookup, for job candidates by username and job id.
     */
    public boolean hasCandidatesForUser(String username) {return DBAdapter.getInstance().getJobCandidate().hasCandidatesForUser(username, this.jobId);}


}

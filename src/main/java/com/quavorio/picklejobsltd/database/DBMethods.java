/*
 * Declares the storage contract for the app's data layer. It covers existence checks,
 * single-record lookups and list queries that return the model types, plus add, update and delete
 * operations for users, jobs, candidates, negotiations, chats, notifications, ratings, receipts,
 * skills, buddies and tracked categories. Where a job is named by key it is an int id, and a user
 * is named by a String id. Several methods take no key at all, so the implementing class alone
 * decides which records they cover. Most writes report success as a boolean, but a few bulk and
 * rating writes return nothing.
 */
package com.quavorio.picklejobsltd.database;

import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.PChat;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PJobCandidate;
import com.quavorio.picklejobsltd.model.PJobFeed;
import com.quavorio.picklejobsltd.model.PNegotiation;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.model.PRating;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.model.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface DBMethods {

    public boolean isUserExists(String userId);
    public boolean isJobExists(int jobId);
    public boolean isNotificationExists(int notificationId);
    public boolean isUserLoggedIn();
    public int unReadNotifications();
    /**
     * A rating is keyed by giver, receiver and an int type, and addRating and getRatingsForUser
     * take the same int type, so all three must use one numbering for it.
     */
    public boolean isRatingExists(String fromUser, String toUser, int type);

    public PUser getUserDetails();
    public PUser getUserInfo(String userId);
    public PJob getJobInfo(int jobId);
    public PJob getJobInfoWithUser(int jobId);
    public ArrayList<Integer> getJobIDs();
    /**
     * One call takes both an EFilterType view and a set of categories, so the caller picks the
     * list kind and the categories together.
     */
    public ArrayList<PJob> getJobs(EFilterType filter, Set<Category> categories);
    /**
     * The checkFor methods that follow take no arguments and return job lists, so each selection
     * rule lives wholly in the implementing class.
     */
    public ArrayList<PJob> checkForConfirmEmployeeJobAcceptance();
    public ArrayList<PJob> checkForConfirmEmployerJobAcceptance();
    public ArrayList<PJob> checkForPendingExpiredJobs();
    public ArrayList<PJob> checkForConfirmDelayJobs();
    public ArrayList<PJob> checkForDateDueJobs();
    public ArrayList<PJob> checkForEmployerDateOverDueJobs();
    public ArrayList<PJob> checkForEmployeeDateOverDueJobs();
    public ArrayList<PJob> checkForPendingEmployeeRatingJobs();
    public ArrayList<PJob> checkForPendingEmployerRatingJobs();
    public ArrayList<PJob> checkForPendingJobCancelledByEmployeeJobs();
    public ArrayList<PJob> checkForPendingJobCancelledByEmployerJobs();
    public ArrayList<PJobCandidate> getCandidates(int jobId);
    public ArrayList<PNegotiation> getNegotiations(int jobId);
    public ArrayList<PRating> getRatingsForUser(String userId, int type);
    public ArrayList<PReceipt> getReceiptsForUser();
    public PReceipt getReceiptsForUserWithJobId(int jobId);
    public ArrayList<PChat> getMessages(int jobId);
    public PNotification getNotificationWithUserId(String userId, boolean isAscending);
    public ArrayList<PNotification> getNotifications(int jobId);
    public ArrayList<PNotification> getChatNotificationsForJob(int jobID, int type, boolean isRead);
    public ArrayList<PJobFeed> getJobFeeds();
    public ArrayList<Integer> getOldJobs(ArrayList<Integer> newJobIds);

    public ArrayList<Skill> getUserSkills();
    public ArrayList<Buddy> getBuddies();

    public ArrayList<Category> getTrackedJobTypes();

    public boolean isAnyUnReadNotifications(int jobId);

    public boolean hasNegotiationForUser(String userId, int jobId);
    public boolean isNegotiationRejected(String userId, int jobId);
    public boolean hasCandidatesForUser(String userId, int jobId);

    public boolean hasReceiptForJob(int jobId);

    public boolean addUser(PUser pUser);

    /**
     * The flags hasRecoveryCode, banned, pending_verification and verified are passed as ints, not
     * booleans. With this many positional arguments, swapping two neighbours of the same type
     * still compiles, for example the two Stripe tokens or the three floats.
     */
    public boolean addUser(String email, int hasRecoveryCode, int banned, int pending_verification,
                           int verified, float jobAlertDistance, float jobAlertMaxPrice, float jobAlertMinPrice,
                           String name, String phoneCountryCode, String phoneNumber, String profileImageURL,
                           String stripeAccessToken, String stripeRefreshToken, int rating,
                           String stripePublishableKey, String stripeUserId, String userName);

    public boolean addJob(PJob pJob);
    /**
     * Unlike addJob, the bulk form returns nothing, so a caller cannot learn from the result
     * whether any job was stored.
     */
    public void addJobs(List<PJob> pJobs);
    /**
     * Both rating writes are void, and they take the rating type and selected user as separate
     * arguments outside the PRating object.
     */
    public void  addRating(PRating pRating, int ratingType, String selectedUser);
    public void  addRatings(List<PRating> pRatings, int ratingType, String selectedUser);
    public boolean addNotification(PNotification pNotification);
    public boolean addNotifications(List<PNotification> pNotifications);
    public boolean addCandidate(PJobCandidate candidate, int jobId);
    public boolean addNegotiation(PNegotiation negotiation, int jobId);
    public boolean addNegotiations(List<PNegotiation> negotiations, int jobId);
    public boolean addChat(PChat pChat, int jobId);
    public boolean addChats(ArrayList<PChat> pChats, int jobId);

    public boolean addCandidates(ArrayList<PJobCandidate> pJobCandidates, int jobId);
    public boolean addReceipt(PReceipt receipt);
    public boolean addReceipts(ArrayList<PReceipt> receipts);
    public boolean addSkill(int type);
    public boolean addSkills(ArrayList<Skill> skills);
    public boolean addBuddy(ArrayList<Buddy> buddies);
    /**
     * The types arrive as a Set, so duplicates by equals are already gone before the call, while
     * getTrackedJobTypes hands them back as an ArrayList.
     */
    public void addTrackedJobTypes(Set<Category> types);
    public void deleteNotificationForJob(int jobId);
    /**
     * The cutoff is a plain int whose unit the signature does not fix.
     */
    public boolean deleteOldNotifications(int deleteBefore);

    public boolean updateUser(PUser user);
    public boolean updateJob(PJob pJob);
    public boolean updateJobStatus(int jobId, int status);
    public boolean updateNegotiation(PNegotiation negotiation, int jobId);
    /**
     * The negotiation is addressed by user id and job id rather than by object, the same pair of
     * keys that hasNegotiationForUser and isNegotiationRejected take.
     */
    public boolean updateNegotiationStatus(boolean isRejected, String userID, int jobId);
    public boolean updateNotificationStatus(int notificationId);
    public boolean updateNotification(PNotification pNotification);
    public boolean updateCandidate(PJobCandidate pJobCandidate);

    /**
     * A candidate is removed by its own int id, whereas deleteJob takes the whole PJob.
     */
    public boolean deleteCandidate(int candidateId);
    public boolean deleteJob(PJob pJob);

    public ArrayList<Category> getDefaultCategory();
    public ArrayList<Skill> getDefaultSkills();
    public boolean addDefaultCategory(String[] defaultCategory);
    /**
     * Skills come in as two arrays, one of names and one of int types, while categories need only
     * names.
     */
    public boolean addDefaultSkills(String[] skillName, int[] skillType);
    /**
     * emptyTable and getCount take no argument, so the table they act on is fixed by the
     * implementing class.
     */
    public boolean emptyTable();
    public boolean emptyDB();
    public long getCount();
}

/*
 * Turns server response bodies into local app state. parseSuccessResponse switches on the request
 * type, uses Gson to turn the JSON into model objects, and writes them through the shared
 * DBAdapter or into Preferences; a few cases put a message or Stripe details on the Response
 * instead. Shared steps live in the private helpers updateUser, updateJob, deleteJob and
 * updateUserTrackingTypes. The Extra argument carries context such as job id, user name, rating
 * type or notification id. Several cases read Extra without a null check, so callers must supply
 * it for those request types.
 */
package com.quavorio.picklejobsltd.networking;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PChat;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PJobCandidate;
import com.quavorio.picklejobsltd.model.PNegotiation;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.model.PRating;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.model.PTrackedJobType;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.model.Skill;
import com.quavorio.picklejobsltd.model.StripeDetails;
import com.quavorio.picklejobsltd.model.requests.Promotions;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Constants;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParseRequest {
	// Class Variables //////////////////////////////////////////////////////////////////////////////////////////
	private static Gson gson;
	/**
	 * Fetched once when the class loads, so every case and helper writes through the same adapter
	 * instance.
	 */
	private static DBAdapter dbAdapter = DBAdapter.getInstance();

	// Methods //////////////////////////////////////////////////////////////////////////////////////////////////
	/** Function to parse success response **/
	public static Response parseSuccessResponse(ERequest requestType, String responseData, Extra extra, Response response)
	{
		// Parse the response string according to the request
		switch(requestType)
		{
			// A null or empty list clears the stored promotion. Otherwise only entries whose code
			// equals FIXER_FOR_A_DAY_PROMOTION write their active flag, and the last matching
			// entry wins. If no entry matches, the stored value stays as it was.
			case REQUEST_PROMOTIONS:
				Type collectionType = new TypeToken<List<Promotions>>(){}.getType();
				List<Promotions> promotions = GSON().fromJson(responseData, collectionType);
				if(promotions == null || promotions.isEmpty())
				{
					Preferences.setPromotions(null);
					break;
				}
				for (Promotions singlePromotion : promotions)
				{
					if(singlePromotion.getPromotionCode().equals(Constants.FIXER_FOR_A_DAY_PROMOTION)){
						Preferences.setPromotions(singlePromotion.getIsActive());
					}
				}
				break;
			case REQUEST_SIGNUP_AUTHENTICATE_USER:
			case REQUEST_SIGNUP_RECOVERY:
				// Every double quote is removed, not just the outer pair, so a JSON string body
				// such as "alice" (with its quotes) becomes alice before it is stored and returned
				// as the message.
				String userName = responseData.replace("\"", ""); // Remove quotes from the user name string
				Preferences.setUserName(userName);
				response.setMessage(userName);
				break;
			case REQUEST_SIGNUP_VERIFY_USER:
				// withSkills is true here, so the skill and buddy tables are rebuilt from this
				// profile. The password is stored only when the response includes one, so a stored
				// password survives a response that lacks it.
				PUser user = updateUser(responseData, true);
				Preferences.setUserName(user.getUsername());
				if(user.getPassword() != null)
				{
					Preferences.setPassword(user.getPassword());
				}
				Preferences.setUserFullName(user.getName());
				Preferences.setVERIFY_EMAIL(user.getEmail());
				response.setMessage(PApplication.getStringValue(R.string.common_ok));
				break;

			case REQUEST_JOB_POST:
				PJob job = GSON().fromJson(responseData, PJob.class);
				dbAdapter.getJob().addJob(job);
				// The new job's id is passed back as the message, so the caller learns which id
				// the server assigned.
				response.setMessage(String.valueOf(job.getJobId()));
				break;

				case REQUEST_USER_UPDATE:
					PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.update_user_request));
					// The start's verify sends the stored full name, so it follows the saved profile.
					Preferences.setUserFullName(updateUser(responseData, true).getName());
					break;

				case REQUEST_USER_SETUP_RECOVERY:
					PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.recovery_setup_request));
					// Passing false updates only the user row and leaves the local skill and buddy
					// tables untouched.
					updateUser(responseData, false);
					break;

				case REQUEST_USER_UPDATE_RECOVERY_EMAIL:
					PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.update_recovery_request));
					updateUser(responseData, false);
					break;

				case REQUEST_USER_TRACKING_TYPES:
					// This case logs the same analytics action string as REQUEST_USER_UPDATE.
					PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.update_user_request));
					updateUser(responseData, false);
					break;

			case REQUEST_USER_RATING:
				Type userRatingType = new TypeToken<List<PRating>>() {}.getType();
				List<PRating> ratings = GSON().fromJson(responseData, userRatingType);
				// Ratings are stored only when the list is non-empty, keyed by the rating type and
				// user name from Extra, so Extra must be present.
				if(ratings.size() > 0)
					dbAdapter.getRating().addRatings(ratings, extra.getRatingType(), extra.getUserName());
				break;

			case REQUEST_JOBS_DETAILS:
				Type collectionType2 = new TypeToken<List<PJob>>(){}.getType();
				List<PJob> jobs = GSON().fromJson(responseData, collectionType2);
				dbAdapter.getJob().addJobs(jobs);
				break;

			case REQUEST_JOB_DETAIL:
				PJob job1 = GSON().fromJson(responseData, PJob.class);
				if(job1!=null){
					dbAdapter.getJob().updateJob(job1);
				}
				break;

			case REQUEST_POLL_JOBS:
				Type collectionType1 = new TypeToken<List<PJob>>(){}.getType();
				List<PJob> jobs1 = GSON().fromJson(responseData, collectionType1);
				dbAdapter.getJob().addJobs(jobs1);
				break;

			case REQUEST_JOB_CANDIDATES:
				// The body is read as a JsonArray first and then mapped to candidates. The
				// candidates are stored under the job id from Extra.
				JsonArray jobCandidateArray = GSON().fromJson(responseData, JsonArray.class);
				Type collectionType3 = new TypeToken<List<PJobCandidate>>(){}.getType();
				ArrayList<PJobCandidate> jobCandidates = GSON().fromJson(jobCandidateArray, collectionType3);
				if(jobCandidates.size() > 0) dbAdapter.getJobCandidate().addCandidates(jobCandidates, extra.getJobID());
				break;
				case REQUEST_ADD_JOB_DETAIL:
					PJob pJob = GSON().fromJson(responseData, PJob.class);
					if(pJob!=null){
						dbAdapter.getJob().addJob(pJob);
					}

					break;
			case REQUEST_JOB_ACCEPT:
				JsonObject acceptJobObject = GSON().fromJson(responseData, JsonObject.class);
				// Only the creation date comes from the response. The candidate itself is built
				// locally from the logged-in user and the cached job found by Extra's job id.
				String dateCreated = acceptJobObject.get(PApplication.getStringValue(R.string.key_date_created)).getAsString();
				PJob job4 = dbAdapter.getJob().getJobInfo(extra.getJobID());
				dbAdapter.getJobCandidate().addCandidate(new PJobCandidate(UserService.getLoggedInUser(),job4,dateCreated), extra.getJobID());
				break;

			case REQUEST_ACCEPT_JOB_CANDIDATE:
				PJob choosenCandidate = GSON().fromJson(responseData, PJob.class);
				if(choosenCandidate!=null) dbAdapter.getJob().updateJob(choosenCandidate);
				break;
			case REQUEST_REJECT_JOB_CANDIDATE:
				PJob rejectCandidate = GSON().fromJson(responseData, PJob.class);
				// Candidates are removed by the job id of the returned job, not by a candidate id.
				if(rejectCandidate!=null) dbAdapter.getJobCandidate().deleteCandidate(rejectCandidate.getJobId());
				break;
			case REQUEST_JOB_CANCEL:
				// An empty or null body skips the delete, so nothing is parsed.
				if(isValid(responseData))
				{
					PJob cancelJob = GSON().fromJson(responseData, PJob.class);
					dbAdapter.getJob().deleteJob(cancelJob);
				}
				break;
			case REQUEST_JOB_DELETE:
				deleteJob(responseData);
				break;
			case REQUEST_CHECK_JOB_DELETE:
				// A non-empty body means the job is reported gone: the caller gets the message
				// DELETE and the local job is removed.
				if(responseData.length()>0){response.setMessage("DELETE");
				deleteJob(responseData);
				}

				break;

			case REQUEST_JOB_VALIDATE:
				JsonObject jsonObject = GSON().fromJson(responseData, JsonObject.class);
				// The server returns a list of job ids. Each id that getOldJobs yields for that
				// list is marked cancelled by the employer, stored as the enum ordinal. Reordering
				// EJobStatus would therefore change the meaning of stored statuses.
				JsonArray oldIDs = jsonObject.getAsJsonArray(PApplication.getStringValue(R.string.key_jobids));
				if(oldIDs != null)
				{
					Type collectionType4 = new TypeToken<ArrayList<Integer>>(){}.getType();
					ArrayList<Integer> jobIDs = GSON().fromJson(oldIDs, collectionType4);
					for(Integer id : dbAdapter.getJob().getOldJobs(jobIDs))
					{
						dbAdapter.getJob().updateJobStatus(id, EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal());
					}
				}
				break;

			case REQUEST_JOB_NEGOTIATION_SUBMIT:
				PNegotiation negotiation = GSON().fromJson(responseData, PNegotiation.class);
				// The negotiation is stored only when Extra is given, because it is keyed by
				// Extra's job id.
				if(extra!=null) {
					dbAdapter.getNegotiation().addNegotiation(negotiation, extra.getJobID());
				}
				break;
			case REQUEST_JOB_NEGOTIATION:
				Type negotiationType = new TypeToken<List<PNegotiation>>(){}.getType();
				List<PNegotiation> negotiations = GSON().fromJson(responseData, negotiationType);
				if(extra != null)
				{
					dbAdapter.getNegotiation().addNegotiations(negotiations, extra.getJobID());
				}
				break;
			case REQUEST_USER_RECEIPTS:
				JsonArray receiptsArray = GSON().fromJson(responseData, JsonArray.class);
				Type receiptsType = new TypeToken<ArrayList<PReceipt>>(){}.getType();
				ArrayList<PReceipt> receipts = GSON().fromJson(receiptsArray, receiptsType);
				dbAdapter.getReceipt().addReceipts(receipts);
				break;
			case REQUEST_JOB_ACCEPT_NEGOTIATION:
				updateUser(responseData, false);
				break;
			case REQUEST_JOB_DECLINE_NEGOTIATION:
				if(extra != null)
				{
					// On a decline, the negotiation for Extra's user and job is flagged first, and
					// then the user is refreshed from the body.
					dbAdapter.getNegotiation().updateNegotiationStatus(true, extra.getUserName(), extra.getJobID());
				}
				updateUser(responseData, false);
				break;
			case REQUEST_NOTIFICATION_GLOBAL:
				// The locally stored first notification is read before new ones are inserted, so
				// the comparison below uses the earlier state.
				PNotification firstNotification = dbAdapter.getNotification().getNotificationWithUserId(UserService.getLoggedInUser().getUsername(), true);

				JsonObject notificationObject = GSON().fromJson(responseData, JsonObject.class);
				boolean hasMoeNotifications = notificationObject.get(PApplication.getStringValue(R.string.key_more_notifications)).getAsBoolean();
				int firstNotificationID = notificationObject.get(PApplication.getStringValue(R.string.key_first_notification_id)).getAsInt();
				JsonArray notifications = notificationObject.getAsJsonArray(PApplication.getStringValue(R.string.key_notifications));
				Type notificationType = new TypeToken<List<PNotification>>(){}.getType();
				List<PNotification> notificationsList = GSON().fromJson(notifications, notificationType);
				dbAdapter.getNotification().addNotifications(notificationsList);

				// Older notifications are pruned only when the server's first id is above the
				// local one. For example, local first id 10 and server first id 15 calls
				// deleteOldNotifications(15). With no local notification, nothing is pruned.
				if(firstNotification != null && (firstNotificationID > firstNotification.getNotificationId() ))
				{
					dbAdapter.getNotification().deleteOldNotifications(firstNotificationID);
				}
				// Each notification carries a job, and those jobs are cached too, so the job
				// details are available locally.
				List<PJob> jobs2 = new ArrayList<>();
				for(int i = 0; i < notificationsList.size(); i++)
				{
					jobs2.add(notificationsList.get(i).getJob());
				}
				dbAdapter.getJob().addJobs(jobs2);
				break;

				case REQUEST_NOTIFICATION_FOR_JOB:
					Type notificationType1 = new TypeToken<List<PNotification>>(){}.getType();
					List<PNotification> notificationsList1 = GSON().fromJson(responseData, notificationType1);
					dbAdapter.getNotification().addNotifications(notificationsList1);
					break;
			case REQUEST_NOTIFICATION_READING:
				// The response body is not used. The notification named by Extra's id is updated
				// locally.
				dbAdapter.getNotification().updateNotificationStatus(extra.getNotificationID());
				break;

			case REQUEST_POLL_CHATS:
				Type chats = new TypeToken<List<PChat>>() {}.getType();
				ArrayList<PChat> chatLists = GSON().fromJson(responseData, chats);
				// Chats are filed under Extra's job id, so Extra is required for polling.
				dbAdapter.getChat().addChats(chatLists, extra.getJobID());
				break;

			case REQUEST_CHAT_SEND:
				PChat chat = GSON().fromJson(responseData, PChat.class);
				// Sending a chat stores the returned chat under Extra's job id. The null check
				// covers only the chat, not Extra.
				if(chat!=null) dbAdapter.getChat().addChat(chat, extra.getJobID());
				break;

			case REQUEST_RATE_USER:
			updateJob(responseData);
				break;
			case REQUEST_STRIPE_VALIDATION_PAYMENT:
				updateUser(responseData, false);
				break;
			case REQUEST_STRIPE_CANCEL_JOB_PAYMENT:
				PReceipt cancelReceipt = GSON().fromJson(responseData, PReceipt.class);
				if(cancelReceipt!=null){dbAdapter.getReceipt().addReceipt(cancelReceipt);
					dbAdapter.getJob().updateJob(cancelReceipt.getJob());
				}
				break;
			case REQUEST_STRIPE_FINISH_JOB_PAYMENT:
				// The raw payment body is printed to standard output before parsing.
				System.out.println("Payment Response"+responseData);
				PReceipt receipt = GSON().fromJson(responseData, PReceipt.class);
				// The receipt is stored, and the job embedded in it replaces the cached job.
				if(receipt!=null){dbAdapter.getReceipt().addReceipt(receipt);
				dbAdapter.getJob().updateJob(receipt.getJob());
				}
				break;
			case REQUEST_STRIPE_AUTHORIZE_USER:
				System.out.println("Update Data"+responseData);
				StripeDetails stripeDetails = GSON().fromJson(responseData, StripeDetails.class);
				// The Stripe details go back to the caller on the Response and are not written to
				// the database.
				response.setStripeDetails(stripeDetails);
				break;
			case REQUEST_STRIPE_USER_UPDATE:
				PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.update_stripe_user_request));
				updateUser(responseData, false);
				break;
			case REQUEST_JOB_DELAY:
				PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.delay_job_request));
				updateJob(responseData);
				break;


			case REQUEST_CONFIRM_EMPLOYER_JOB_ACCEPTANCE:
				updateJob(responseData);
				break;
			case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_REPOST:
				updateJob(responseData);
				break;
			case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_EXPIRY:
				updateJob(responseData);
				// The same body is applied as an update and then used to delete that job, so the
				// job ends up removed locally.
				deleteJob(responseData);
				break;
				case REQUEST_CONFIRM_JOB_DELAY:
					updateJob(responseData);
					break;
			case REQUEST_JOB_DISPUTE:
					updateJob(responseData);
				break;
			case REQUEST_CONFIRM_JOB_CANCELLATION:
				System.out.println("ResponseData After Cancel"+responseData);
					PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.confirm_job_cancellation_request));
					updateJob(responseData);
					break;
			case REQUEST_USER_UPDATE_USER_TRACKING:
				updateUserTrackingTypes(responseData);
				break;
			case REQUEST_STRIPE_CHECK_CURRENCY:
				// The body is a JSON string, so Gson returns it without its surrounding quotes.
				Preferences.setStripeCurrency(GSON().fromJson(responseData, String.class));
				break;

		}
		
		// The request type is set after the switch, so every request type is tagged, including
		// those with no case. The Response passed in is the object returned.
		response.setRequest(requestType);
		return response;
	}
	
	private static void updateUserTrackingTypes(String responseData) {
		// The body is a JSON list of tracked types.
		List<PTrackedJobType> types = GSON().fromJson(responseData, new TypeToken<List<PTrackedJobType>>(){}.getType());
		Set<Category> categories = new HashSet<>();
		for(int i = 0; i < types.size(); i++)
		{
			// Each type becomes a category whose id is one higher and whose name is empty; for
			// example, type 0 gives category 1. Duplicates collapse only as far as Category
			// defines equals and hashCode.
			categories.add(new Category(types.get(i).getType() + 1, ""));
		}
		// The categories are written to the user record. The tracked-job table is emptied before
		// they are re-added, so it mirrors the response exactly.
		dbAdapter.getUser().addTrackedJobTypes(categories);
		dbAdapter.getTrackedJob().emptyTable();
		dbAdapter.getTrackedJob().addTrackedJobTypes(categories);
	}

	private static PUser updateUser(String responseData, boolean withSkills)
	{
		// The user is added if no stored user has this username, and updated otherwise.
		PUser user = GSON().fromJson(responseData, PUser.class);
		if(!dbAdapter.getUser().isUserExists(user.getUsername()))
		{
			dbAdapter.getUser().addUser(user);
		}
		else
		{
			dbAdapter.getUser().updateUser(user);
		}
		if(withSkills)
		{
			// The skill table is emptied whenever withSkills is set. A profile without skills
			// therefore leaves the table empty.
			dbAdapter.getSkill().emptyTable();
			if(user.getSkills() != null)

			{ArrayList<Skill> skill= user.getSkills();
				// The skills are also set on the user object returned for the stored username, as
				// well as written to the skill table.
				dbAdapter.getUser().getUserInfo(Preferences.getUserName()).setSkills(skill);


				dbAdapter.getSkill().addSkills(user.getSkills());

			}
			if(user.getBuddies() != null)
			{
				// Unlike skills, the buddy table is cleared only when the response includes
				// buddies. A null list leaves the old buddy rows in place.
				dbAdapter.getBuddy().emptyTable();
				ArrayList<Buddy> buddies= user.getBuddies();
				dbAdapter.getUser().getUserInfo(Preferences.getUserName()).setBuddies(buddies);


				dbAdapter.getBuddy().addBuddy(user.getBuddies());
			}
		}
		// UserService is re-initialised after the database writes, so it picks up the updated
		// user.
		UserService.init(PApplication.getContext());
		return user;
	}

	private static PJob updateJob(String responseData)
	{
		PJob job = GSON().fromJson(responseData, PJob.class);
		// A null parse, such as from an empty body, is skipped. The returned job may therefore be
		// null.
		if(job!=null) {
			dbAdapter.getJob().updateJob(job);
		}
		return job;
	}

	private static PJob deleteJob(String responseData)
	{
		// There is no null check here. Whatever Gson returns, null included, is passed to
		// deleteJob.
		PJob deleteJob = GSON().fromJson(responseData, PJob.class);
		dbAdapter.getJob().deleteJob(deleteJob);
		return deleteJob;
	}

// Method to get the instance of gson if it exists or create one

	public static Gson GSON()
	{
		// Returns the static instance if one has been set, otherwise a new Gson. Callers should
		// not count on getting the same instance twice.
		return gson == null ? new Gson() : gson;
	}

	public static boolean isValid(String value)
	{
		// True only for a non-null string with at least one character. Whitespace counts as
		// content.
		return value != null && !value.isEmpty();
	}
}

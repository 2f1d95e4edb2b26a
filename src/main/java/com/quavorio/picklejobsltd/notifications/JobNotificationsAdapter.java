/*
 * Fills each row of a notification list. getView inflates a new row view or reuses an old one,
 * looks up four child views into shared fields, then calls setupNotification to fill them from one
 * PNotification. Each call sets the sender's picture and verification badge, a localized message
 * chosen by notification type, a read-or-unread text color and a formatted send date. The view
 * fields are overwritten for every row, so the lookups must run before setupNotification. All row
 * state must be set in both branches so a reused row keeps nothing from its previous item.
 */
package com.quavorio.picklejobsltd.notifications;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.Format;

import java.util.ArrayList;

public class JobNotificationsAdapter extends ArrayAdapter<PNotification> {

	/**
	 * Kept so setupNotification can look up color resources.
	 */
	private Context context;

	/**
	 * These view fields are reassigned on each getView call and refer only to the row currently
	 * being bound. setupNotification reads them instead of taking them as parameters.
	 */
	private ImageView iProfile;
	private ImageView iVerificationIcon;

	private TextView tNotificationType;
	private TextView tDateCreated;

	public JobNotificationsAdapter(Context context, int resource,
			ArrayList<PNotification> notifications) {
		super(context, resource, notifications);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PNotification pNotification = getItem(position);

		// A null convertView means there is no row to reuse. Otherwise the passed view is reused
		// and fully rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_notification, parent, false);
		}

		iProfile = (ImageView) convertView.findViewById(R.id.imProfilePicture);
		iVerificationIcon = (ImageView) convertView.findViewById(R.id.verificationIcon); 

		tNotificationType = (TextView) convertView.findViewById(R.id.lblNotificationType);
		tDateCreated = (TextView) convertView.findViewById(R.id.lblDateCreated);

		setupNotification(pNotification);

		return convertView;

	}

	private void setupNotification(PNotification pNotification) {
		// Both branches set the image and the badge visibility, so a reused row never keeps the
		// previous sender's picture or badge.
		if (pNotification.getFromUser() != null) {
			CommonService.setProfileImage(pNotification.getFromUser().getProfileImageUrl(), iProfile);
			iVerificationIcon.setVisibility(pNotification.getFromUser().isVerified() ? View.VISIBLE: View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(null, iProfile);
			iVerificationIcon.setVisibility(View.GONE);
		}

		String firstName = null;
		String notificationText = null;
		// The stored int is used as an ordinal, so the enum's declaration order must match the
		// numbers in the data. For example, type 0 maps to the first constant, and any value at or
		// beyond values().length throws ArrayIndexOutOfBoundsException.
		ENotificationType notificationType = ENotificationType.values()[pNotification.getType()];

		// Each case picks a string resource and fills its placeholder with the sender's first
		// name. The cases that call getFromUser() need a non-null sender for their type.
		switch(notificationType)
		{
		case NOTIFICATION_CANDIDATE_ACCEPTED:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_accepted_offer), firstName);
			break;
		case NOTIFICATION_CANDIDATE_REJECTED:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_rejected), firstName); 
			break;
		case NOTIFICATION_JOB_ASSIGNED_TO_ANOTHERUSER:
			notificationText = String.format(PApplication.getStringValue(R.string.notification_job_assigned_to_user), firstName); 
			break;
		case NOTIFICATION_JOB_CANCELLED:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_cancelled_job), firstName); 
			break;
		case NOTIFICATION_JOB_PAYMENT:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_has_paid), firstName); 
			break;
		case NOTIFICATION_JOB_NEGOTIATION:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_new_negotiation), firstName); 
			break;
		case NOTIFICATION_NEGOTIATION_REJECTED:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_negotiation_declined), firstName); 
			break;
		case NOTIFICATION_NEGOTIATION_ACCEPTED:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_negotiation_accepted), firstName);
			break;
		case NOTIFICATION_RATING:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_rating), firstName); 
			break;
		case NOTIFICATION_CHAT:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_chat), firstName); 
			break;
		case NOTIFICATION_JOB_CANDIDATE:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_is_willing), firstName); 
			break;
		case NOTIFICATION_OTHER_USER_NEGOTIATION:
			firstName = pNotification.getFromUser().getFirstName();
			notificationText = String.format(PApplication.getStringValue(R.string.notification_other_user_negotiation), firstName); 
			break;
		case NOTIFICATION_JOB_TRACKING:
			firstName = pNotification.getFromUser().getFirstName();
			// Job tracking passes two arguments, the first name and then the category's display
			// name from CategoryService. This template needs two placeholders in that order.
			notificationText = String.format(PApplication.getStringValue(R.string.notification_job_tracking), 
					firstName, CategoryService.nameForCategory(pNotification.getJob().getCategory()));
			break;
		}

		// Read rows use gray and unread rows use blue for both text views. Setting the color in
		// both branches keeps a reused row from inheriting the other state.
		if (pNotification.isRead()) {
			tNotificationType.setTextColor(context.getResources().getColor(R.color.pFontGray));
			tDateCreated.setTextColor(context.getResources().getColor(R.color.pFontGray));
		}
		else {
			tNotificationType.setTextColor(context.getResources().getColor(R.color.pFontBlue));
			tDateCreated.setTextColor(context.getResources().getColor(R.color.pFontBlue));
		}

		// Html.fromHtml renders any markup in the formatted resource string as styled text.
		tNotificationType.setText(Html.fromHtml(notificationText));
		tDateCreated.setText(Format.formatNotificationDate(pNotification.getDateSent()));
	}

}

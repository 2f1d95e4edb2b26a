/*
 * Builds one row per job feed from the list_job_feed layout, reusing a recycled row view when one
 * is given. Each row shows the poster's profile image and verification mark when the feed has a
 * job, plus the job title and category name. It also shows the notification count, on a red
 * background when any notification is unread and on a grey one otherwise.
 */
package com.quavorio.picklejobsltd.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.model.PJobFeed;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.UIUtils;

import java.util.ArrayList;

/**
 * An adapter for a list of job feeds.
 */
public class JobFeedAdapter extends ArrayAdapter<PJobFeed> {
    private Context context;

    /**
     * resource goes to ArrayAdapter, but getView inflates list_job_feed itself.
     */
    public JobFeedAdapter(Context context, int resource, ArrayList<PJobFeed> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PJobFeed jobFeed = getItem(position);
        // A recycled row is reused as it is, so the texts, icon visibility and count background
        // below are set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_job_feed, parent, false);
        }

        ImageView iProfile = (ImageView) convertView.findViewById(R.id.imProfilePicture);
        ImageView iVerificationIcon = (ImageView) convertView.findViewById(R.id.verificationIcon);
        TextView tJobTitle = (TextView) convertView.findViewById(R.id.lblJobTitle);
        TextView tJobCategory = (TextView) convertView.findViewById(R.id.lblCategory);
        TextView tNotificationCount = (TextView) convertView.findViewById(R.id.lblNotificationCount);

        if(jobFeed.getJob() != null){
            CommonService.setProfileImage(jobFeed.getJob().getUser().getProfileImageUrl(), iProfile);
        }

        // Hidden when there is no job, so a recycled row never keeps the mark from its previous
        // feed.
        iVerificationIcon.setVisibility(jobFeed.getJob() != null && jobFeed.getJob().getUser().isVerified() == true ? View.VISIBLE : View.GONE);
        tJobTitle.setText(jobFeed.getJobTitle());
        // The category value is turned into a display name by CategoryService.
        tJobCategory.setText(CategoryService.nameForCategory(jobFeed.getJobCategory()));
        tNotificationCount.setText(String.valueOf(jobFeed.getNotificationCount()));

        if(jobFeed.isAnyUnReadNotifications()){
            UIUtils.setBackgroundForView(tNotificationCount, R.drawable.notification_red_btn);
        } else {
            UIUtils.setBackgroundForView(tNotificationCount, R.drawable.notification_grey_btn);
        }

        return convertView;
    }
}

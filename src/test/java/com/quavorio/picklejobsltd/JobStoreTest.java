/*
 * Feeds a hand-built JSON array of nine jobs through the parse path a server answer takes, then
 * reads them back through the database's filter query and checks which job ids each filter and
 * category set returns. The job and user methods build the JSON text, and ids collects and sorts
 * the returned ids so the checks do not depend on query order. The user name set first is the one
 * the jobs below use as owner or assignee, so it decides which jobs count as the viewer's own.
 */
package com.quavorio.picklejobsltd;

import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.networking.ParseRequest;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.Preferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** The jobs a server answer brings, as the map's filters read them back from the local database. */
public class JobStoreTest extends AppTestCase {

    /**
     * One day (86400000 ms) after now, so jobs given this date are still due when the filters run.
     */
    private static final String DUE = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() + 86400000L));
    /**
     * One day before now, which makes jobs 2 and 7 expired.
     */
    private static final String PAST = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() - 86400000L));

    @Test
    public void filtersListTheJobsTheyShould() {
        // Set before parsing and querying, since the expected ids below split the jobs by whether
        // "me" owns or is assigned them.
        Preferences.setUserName("me");
        String jobs = "["
                + job(1, "ann", null, 0, DUE, 0, 0, false) + ","   // others' open job
                + job(2, "ann", null, 0, PAST, 0, 0, false) + ","  // others' expired job
                + job(3, "ban", null, 0, DUE, 0, 0, true) + ","    // a banned owner's job
                + job(4, "ann", "me", 1, DUE, 0, 0, false) + ","   // assigned to me, in progress
                + job(5, "me", "ann", 11, DUE, 0, 0, false) + ","  // mine, assigned, delayed
                + job(6, "me", null, 0, DUE, 2, 0, false) + ","    // mine, open, with offers
                + job(7, "me", null, 0, PAST, 1, 0, false) + ","   // mine, expired, with an offer
                + job(8, "me", "ann", 6, DUE, 0, 0, false) + ","   // mine, under dispute
                + job(9, "ann", null, 0, DUE, 0, 4, false) + "]";  // others' open job, category 4
        // The parse stores the jobs in the local database that getJobs reads next; the test needs
        // only that stored result, not the Response.
        ParseRequest.parseSuccessResponse(ERequest.REQUEST_JOBS_DETAILS, jobs, null, new Response());

        // Only 1 and 9 are others' due, open jobs: 2 is expired, 3's owner is banned and 4 is
        // assigned.
        assertEquals(Arrays.asList(1, 9), ids(EFilterType.AVAILABLE_JOBS, null));
        // Job 8 is mine and assigned just like 5 but is left out, so its status is what keeps it
        // from the active list.
        assertEquals(Arrays.asList(4, 5), ids(EFilterType.ACTIVE_JOBS, null));
        // Posted keeps the expired job 7 but not job 8 under dispute.
        assertEquals(Arrays.asList(5, 6, 7), ids(EFilterType.POSTED_JOBS, null));
        // Job 7 also has an offer but is past due, so only 6 remains.
        assertEquals(Collections.singletonList(6), ids(EFilterType.NEGOTIATION_JOBS, null));
        // Category types are 1-based; the stored category is 0-based.
        Set<Category> categories = new HashSet<Category>(Arrays.asList(new Category(5, "x"), new Category(9, "y")));
        // Category types 5 and 9 stand for stored categories 4 and 8; job 9 is the only available
        // job in category 4.
        assertEquals(Collections.singletonList(9), ids(EFilterType.AVAILABLE_JOBS, categories));
        // All posted jobs are in category 0, so a category set that names neither gives an empty
        // list rather than the unfiltered one.
        assertEquals(Collections.emptyList(), ids(EFilterType.POSTED_JOBS, categories));

        // Reads job 5 with its users joined, to check that the nested assignedToUser object and
        // the coordinates survived the round trip.
        PJob read = DBAdapter.getInstance().getJob().getJobInfoWithUser(5);
        assertEquals("Job 5", read.getTitle());
        assertEquals("Ann", read.getAssignedToUser().getFirstName());
        assertEquals(51.5, read.getLocationLatitude(), 1e-9);
        assertEquals(-0.12, read.getLocationLongitude(), 1e-9);
    }

    private static List<Integer> ids(EFilterType type, Set<Category> categories) {
        List<Integer> ids = new ArrayList<Integer>();
        for (PJob job : DBAdapter.getInstance().getJob().getJobs(type, categories)) {
            ids.add(job.getJobId());
        }
        // Sorting puts the ids in ascending order to match the expected lists.
        Collections.sort(ids);
        return ids;
    }

    private static String user(String username, boolean banned) {
        // Only the first letter is raised: "ann" becomes "Ann", the first name job 5's assignee is
        // checked against.
        String first = Character.toUpperCase(username.charAt(0)) + username.substring(1);
        return "{\"username\":\"" + username + "\",\"name\":\"" + first + " Doe\",\"firstName\":\"" + first
                + "\",\"lastName\":\"Doe\",\"isBanned\":" + banned + "}";
    }

    /**
     * Every job shares price, goods, location and address, so only the parameters vary between
     * them; when assignee is null the assignedToUser key is left out entirely rather than set to
     * null.
     */
    private static String job(int id, String owner, String assignee, int status, String due, int offers,
            int category, boolean bannedOwner) {
        return "{\"jobId\":" + id + ",\"title\":\"Job " + id + "\",\"description\":\"d\",\"price\":\"20.00\","
                + "\"goods\":\"0.00\",\"dateDue\":\"" + due + "\",\"status\":" + status + ",\"category\":" + category
                + ",\"negotiationCount\":" + offers + ",\"locationLatitude\":51.5,\"locationLongitude\":-0.12,"
                + "\"addressText\":\"1 High St\",\"user\":" + user(owner, bannedOwner)
                + (assignee == null ? "" : ",\"assignedToUser\":" + user(assignee, false)) + "}";
    }
}

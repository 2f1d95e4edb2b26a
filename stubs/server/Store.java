/*
 * Stand-in for the Pickle Jobs backend (the real server cannot be had): the in-memory state and
 * the rules behind every endpoint the app calls, answering in the JSON shapes the app parses.
 * PickleServer does the HTTP side. Not thread-safe by itself: callers hold the Store's lock.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class Store {

    // EJobStatus ordinals
    public static final int AVAILABLE = 0, IN_PROGRESS = 1, FINISHED = 2, CANCELLED_BY_EMPLOYEE = 3,
            CANCELLED_BY_EMPLOYER = 4, EMPLOYER_IS_DISPUTING = 5, UNDER_DISPUTE = 6,
            WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION = 7,
            WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION = 8, WAITING_FOR_EMPLOYEE_RATING = 9,
            WAITING_FOR_EMPLOYER_RATING = 10, DELAYED = 11, WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE = 12;

    // ENotificationType ordinals
    static final int N_CANDIDATE_ACCEPTED = 0, N_CANDIDATE_REJECTED = 1, N_JOB_CANCELLED = 2, N_JOB_PAYMENT = 3,
            N_JOB_NEGOTIATION = 4, N_NEGOTIATION_REJECTED = 5, N_NEGOTIATION_ACCEPTED = 6, N_RATING = 7, N_CHAT = 8,
            N_JOB_CANDIDATE = 9, N_JOB_ASSIGNED_TO_ANOTHERUSER = 10, N_OTHER_USER_NEGOTIATION = 11, N_JOB_TRACKING = 12;

    // Fees as the app computes them (utils/Format, utils/Constants)
    static final float SERVICE_FEE = 0.1f, GOODS_FEE = 0.025f, CANCEL_FEE = 0.3f;
    static final long FREE_CANCEL_MILLIS = 5 * 60 * 1000;
    static final int FEED_PAGE = 50;

    private static final Logger LOG = Logger.getLogger("server.PickleServer");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).withZone(ZoneOffset.UTC);
    private final SecureRandom random = new SecureRandom();

    /** Server settings: the fixer-for-the-day promotion (code "2") and the account currency. */
    public boolean promotionActive = true;
    public String currency = "gbp";

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Job> jobs = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final List<Receipt> receipts = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final List<String[]> promotionEntries = new ArrayList<>();
    private final Map<String, String> sentCodes = new LinkedHashMap<>();
    private int nextUser = 1, nextJob = 1, nextNotification = 1, nextChat = 1;

    /** An answer the app reads by its status code (VPAPIRequest.checkError). */
    public static class ApiError extends RuntimeException {
        public final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public String username, password, name, email, phoneCountryCode, phoneNumber, code;
        public String recoveryEmail, recoveryPassword;
        public String stripeUserId, stripeAccessToken, stripeRefreshToken, stripePublishableKey;
        public String facebook, twitter, profileImageUrl;
        public byte[] image;
        public int imageVersion;
        public boolean verified, pendingVerification, banned, loggedIn;
        public JsonArray skills, buddies;
        public JsonObject companyDetails;
        public int trackingRadius;
        public float trackingMinPrice, trackingMaxPrice;
        public List<Integer> trackingCategories = new ArrayList<>();
        public Double latitude, longitude;
    }

    public static class Job {
        public int id, category, status, chatCount;
        public User owner, assignee;
        public String title, description, addressText, didPayForCancellation;
        public float price, goods;
        public boolean asap, canNegotiate, negotiationPrivate, allowPhoneCalls, ownerRated, assigneeRated;
        public double latitude, longitude;
        public Instant dateDue, dateDelayed, dateUpdated, dateConfirmed, dateAcknowledged, dateAssigned;
        public final Map<String, Instant> candidates = new LinkedHashMap<>();
        public final Map<String, Offer> offers = new LinkedHashMap<>();
        public Receipt receipt;
    }

    public static class Offer {
        public User user;
        public float price;
        public Instant dateAvailable, dateCreated;
        public boolean declined;
    }

    public static class Receipt {
        public Job job;
        public User payer, receiver;
        public float paid, received, payerFee, receiverFee;
        public String cardEnding;
        public Instant datePaid;
    }

    static class Notification {
        int id, type;
        Job job;
        User from, to;
        Instant dateSent;
        boolean read, deletedFromFeed;
    }

    static class Chat {
        int id;
        Job job;
        User user;
        Instant dateSent;
        String body;
    }

    static class Rating {
        User from, to;
        int rating, type;
        Instant dateRated;
    }

    //---------------------------------------------------------------------------------------//
    // test access
    //---------------------------------------------------------------------------------------//

    public User user(String username) {
        return users.get(username);
    }

    public Job job(int jobId) {
        return jobs.get(jobId);
    }

    public List<Job> jobs() {
        return new ArrayList<>(jobs.values());
    }

    /** The promotion entries: code, username and the metadata sent. */
    public List<String[]> promotionEntries() {
        return new ArrayList<>(promotionEntries);
    }

    /** The last verification code "sent" by SMS to a phone number (digits compared, leading 0 ignored). */
    public String lastCode(String phone) {
        String wanted = digits(phone).replaceFirst("^0", "");
        String code = null;
        for (Map.Entry<String, String> sent : sentCodes.entrySet()) {
            if (sent.getKey().endsWith(wanted)) code = sent.getValue();
        }
        return code;
    }

    //---------------------------------------------------------------------------------------//
    // users
    //---------------------------------------------------------------------------------------//

    /** PUT user/authenticate: makes or re-finds the user by phone and texts a new code. */
    String authenticate(JsonObject b) {
        String cc = countryCode(str(b, "phoneCountryCode"));
        String phone = digits(str(b, "phoneNumber")).replaceFirst("^0", "");
        need(phone.length() >= 6 && phone.length() <= 12 && cc.length() > 1, 400, "invalid mobile number");
        User user = userByPhone(cc, phone);
        if (user == null) {
            need(!blank(str(b, "name")) && !blank(str(b, "email")), 400, "name and email are required");
            user = new User();
            user.username = "user" + nextUser++;
            user.password = token(20);
            user.name = str(b, "name").trim();
            user.email = str(b, "email").trim();
            user.phoneCountryCode = cc;
            user.phoneNumber = phone;
            users.put(user.username, user);
        }
        need(!user.banned, 409, "user banned");
        sendCode(user);
        return user.username;
    }

    /** PUT user/authenticate/recovery: moves the account with this recovery email to a new phone. */
    String reauthorise(JsonObject b) {
        User user = userByRecoveryEmail(str(b, "email"));
        need(user != null, 500, "no account has this recovery email");
        need(!user.banned, 409, "user banned");
        String cc = countryCode(str(b, "phoneCountryCode"));
        String phone = digits(str(b, "phoneNumber")).replaceFirst("^0", "");
        need(phone.length() >= 6 && phone.length() <= 12 && cc.length() > 1, 400, "invalid mobile number");
        User holder = userByPhone(cc, phone);
        if (holder != null && holder != user) holder.phoneNumber = null;
        user.phoneCountryCode = cc;
        user.phoneNumber = phone;
        sendCode(user);
        return user.username;
    }

    /** POST user/authenticate/recovery: recovery email and password give the account's username. */
    String recover(JsonObject b) {
        User user = userByRecoveryEmail(str(b, "email"));
        need(user != null && user.recoveryPassword.equals(str(b, "password")), 500, "could not validate recovery");
        return user.username;
    }

    void resendCode(String username) {
        User user = users.get(username);
        need(user != null, 400, "unknown user");
        sendCode(user);
    }

    /** POST user/authenticate/{u}/verify: the code, name and email; hands out the password. */
    JsonObject verify(String username, JsonObject b) {
        User user = users.get(username);
        need(user != null && user.code != null && user.code.equals(str(b, "validationCode")), 418,
                "invalid validation code");
        need(!user.banned, 409, "user banned");
        need(!blank(str(b, "name")), 400, "name is required");
        need(str(b, "email") != null && str(b, "email").contains("@"), 400, "a valid email is required");
        user.name = str(b, "name").trim();
        user.email = str(b, "email").trim();
        user.loggedIn = true;
        JsonObject json = userJson(user);
        json.addProperty("password", user.password);
        return json;
    }

    /** HTTP Basic check of an authorised request. */
    User login(String username, String password) {
        User user = users.get(username);
        need(user != null && user.password.equals(password), 401, "invalid credentials");
        need(!user.banned, 409, "user banned");
        return user;
    }

    /** POST user/: name, Base64 image, skills, buddies, social media. */
    JsonObject updateProfile(User me, JsonObject b, String baseUrl) {
        if (!blank(str(b, "name"))) me.name = str(b, "name").trim();
        if (str(b, "profileImageData") != null) {
            try {
                me.image = Base64.getMimeDecoder().decode(str(b, "profileImageData"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "profileImageData is not Base64");
            }
            me.imageVersion++;
            me.profileImageUrl = baseUrl + "image/" + me.username + "/" + me.imageVersion + ".png";
        }
        if (b.has("skills") && b.get("skills").isJsonArray()) me.skills = b.getAsJsonArray("skills");
        if (b.has("buddies") && b.get("buddies").isJsonArray()) me.buddies = b.getAsJsonArray("buddies");
        if (b.has("socialMedia") && b.get("socialMedia").isJsonObject()) {
            JsonObject social = b.getAsJsonObject("socialMedia");
            // the app leaves an unlinked account out (its null map value is not serialised)
            me.facebook = str(social, "facebook");
            me.twitter = str(social, "twitter");
        }
        return userJson(me);
    }

    /** GET image/{u}/{n}.png: the stored profile image, or null. */
    byte[] image(String username) {
        User user = users.get(username);
        return user == null ? null : user.image;
    }

    JsonObject setupRecovery(User me, JsonObject b) {
        String email = str(b, "email");
        need(email != null && email.contains("@") && !blank(str(b, "password")), 400, "email and password are required");
        User other = userByRecoveryEmail(email);
        need(other == null || other == me, 423, "email already in use");
        me.recoveryEmail = email.trim();
        me.recoveryPassword = str(b, "password");
        return userJson(me);
    }

    JsonObject updateRecoveryEmail(User me, JsonObject b) {
        need(me.recoveryEmail != null && me.recoveryEmail.equalsIgnoreCase(String.valueOf(str(b, "email")).trim())
                && me.recoveryPassword.equals(str(b, "password")), 500, "incorrect password");
        String newEmail = str(b, "newEmail");
        need(newEmail != null && newEmail.contains("@"), 400, "a valid new email is required");
        User other = userByRecoveryEmail(newEmail);
        need(other == null || other == me, 423, "email already in use");
        me.recoveryEmail = newEmail.trim();
        return userJson(me);
    }

    JsonArray trackingTypes(User me) {
        JsonArray types = new JsonArray();
        for (int category : me.trackingCategories) {
            JsonObject type = new JsonObject();
            type.addProperty("type", category);
            types.add(type);
        }
        return types;
    }

    JsonObject setTracking(User me, JsonObject b) {
        me.trackingRadius = b.has("trackingRadius") ? b.get("trackingRadius").getAsInt() : 0;
        me.trackingMinPrice = price(str(b, "trackingMinPrice"));
        me.trackingMaxPrice = price(str(b, "trackingMaxPrice"));
        me.trackingCategories = new ArrayList<>();
        if (b.has("trackingCategories") && b.get("trackingCategories").isJsonArray()) {
            for (JsonElement category : b.getAsJsonArray("trackingCategories")) {
                me.trackingCategories.add(category.getAsInt());
            }
        }
        return userJson(me);
    }

    JsonObject setLocation(User me, String latitude, String longitude) {
        try {
            me.latitude = Double.valueOf(latitude);
            me.longitude = Double.valueOf(longitude);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError(400, "latitude and longitude are required");
        }
        return new JsonObject();
    }

    JsonObject setStripe(User me, JsonObject b) {
        me.stripeUserId = str(b, "stripeUserId");
        me.stripeAccessToken = str(b, "stripeAccessToken");
        me.stripeRefreshToken = str(b, "stripeRefreshToken");
        me.stripePublishableKey = str(b, "stripePublishableKey");
        return userJson(me);
    }

    JsonObject logout(User me) {
        me.loggedIn = false;
        return new JsonObject();
    }

    //---------------------------------------------------------------------------------------//
    // ratings and reports
    //---------------------------------------------------------------------------------------//

    JsonArray ratings(String username, int type) {
        JsonArray list = new JsonArray();
        for (Rating rating : ratings) {
            if (rating.to.username.equals(username) && rating.type == type) {
                JsonObject json = new JsonObject();
                json.addProperty("rating", rating.rating);
                json.addProperty("dateRated", date(rating.dateRated));
                json.addProperty("type", rating.type);
                json.add("fromUser", userJson(rating.from));
                json.add("toUser", userJson(rating.to));
                list.add(json);
            }
        }
        return list;
    }

    /** PUT user/{u}/rate/{jobId}: the owner rates first (status 9 to 10), then the fixer (10 to 2). */
    JsonObject rate(User me, String username, int jobId, int value, int type) {
        Job job = existing(jobId);
        need(value >= 1 && value <= 5, 420, "rating must be 1 to 5");
        User rated = otherParty(job, me);
        need(rated.username.equals(username), 400, "that user is not the other party of this job");
        advanceRating(job, me);
        Rating rating = new Rating();
        rating.from = me;
        rating.to = rated;
        rating.rating = value;
        rating.type = type;
        rating.dateRated = Instant.now();
        ratings.add(rating);
        notify(N_RATING, job, me, rated);
        return jobJson(job);
    }

    /** PUT user/{u}/report/{jobId}: recorded in place of a rating. */
    JsonObject report(User me, String username, int jobId) {
        Job job = existing(jobId);
        User reported = otherParty(job, me);
        need(reported.username.equals(username), 400, "that user is not the other party of this job");
        advanceRating(job, me);
        reports.add(new String[]{me.username, username, String.valueOf(jobId)});
        return jobJson(job);
    }

    private void advanceRating(Job job, User me) {
        if (me == job.owner) {
            need(job.status == WAITING_FOR_EMPLOYEE_RATING && !job.ownerRated, 420, "nothing to rate");
            job.ownerRated = true;
            job.status = WAITING_FOR_EMPLOYER_RATING;
        } else {
            need(job.status == WAITING_FOR_EMPLOYER_RATING && !job.assigneeRated, 420, "nothing to rate");
            job.assigneeRated = true;
            job.status = FINISHED;
        }
        touch(job);
    }

    //---------------------------------------------------------------------------------------//
    // jobs
    //---------------------------------------------------------------------------------------//

    /**
     * POST job/: for the available filter, others' open jobs within radius metres of the point;
     * with every filter, also the caller's own and assigned jobs, so the app's copies of them
     * (which its alerts are read from) stay current.
     */
    JsonArray findJobs(User me, JsonObject b) {
        JsonArray list = new JsonArray();
        int type = b.has("type") ? b.get("type").getAsInt() : 0;
        double lat = b.has("locationLatitude") ? b.get("locationLatitude").getAsDouble() : 0;
        double lng = b.has("locationLongitude") ? b.get("locationLongitude").getAsDouble() : 0;
        double radius = b.has("radius") ? b.get("radius").getAsDouble() : 0;
        List<Integer> categories = new ArrayList<>();
        if (b.has("categories") && b.get("categories").isJsonArray()) {
            for (JsonElement category : b.getAsJsonArray("categories")) categories.add(category.getAsInt());
        }
        Instant now = Instant.now();
        for (Job job : jobs.values()) {
            boolean mine = job.owner == me || job.assignee == me;
            boolean available = type == 0 && job.owner != me && job.status == AVAILABLE && job.assignee == null
                    && !job.owner.banned && job.dateDue.isAfter(now)
                    && (categories.isEmpty() || categories.contains(job.category))
                    && metres(lat, lng, job.latitude, job.longitude) <= radius;
            if (mine || available) list.add(jobJson(job));
        }
        return list;
    }

    /** PUT job/: posts a job and sends job-tracking notifications to users it matches. */
    JsonObject postJob(User me, JsonObject b) {
        need(!blank(str(b, "title")) && !blank(str(b, "description")), 400, "title and description are required");
        Job job = new Job();
        job.price = price(str(b, "price"));
        need(job.price > 0, 400, "price must be positive");
        job.goods = price(str(b, "goods"));
        job.category = b.has("category") ? b.get("category").getAsInt() : -1;
        need(job.category >= 0 && job.category <= 20, 400, "unknown category");
        job.dateDue = parseDate(str(b, "dateDue"));
        need(job.dateDue != null, 400, "dateDue is required");
        job.id = nextJob++;
        job.owner = me;
        job.title = str(b, "title").trim();
        job.description = str(b, "description").trim();
        job.addressText = str(b, "addressText");
        job.asap = bool(b, "asap");
        job.canNegotiate = bool(b, "canNegotiate");
        job.negotiationPrivate = bool(b, "isNegotiationPrivate");
        job.allowPhoneCalls = bool(b, "allowPhoneCalls");
        job.latitude = b.has("locationLatitude") ? b.get("locationLatitude").getAsDouble() : 0;
        job.longitude = b.has("locationLongitude") ? b.get("locationLongitude").getAsDouble() : 0;
        job.status = AVAILABLE;
        touch(job);
        jobs.put(job.id, job);
        for (User user : users.values()) {
            if (user != me && user.loggedIn && !user.banned && user.trackingRadius > 0 && user.latitude != null
                    && metres(user.latitude, user.longitude, job.latitude, job.longitude) <= user.trackingRadius * 1000.0
                    && job.price >= user.trackingMinPrice
                    && (user.trackingMaxPrice <= 0 || job.price <= user.trackingMaxPrice)
                    && (user.trackingCategories.isEmpty() || user.trackingCategories.contains(job.category))) {
                notify(N_JOB_TRACKING, job, me, user);
            }
        }
        return jobJson(job);
    }

    JsonObject getJob(int jobId) {
        return jobJson(existing(jobId));
    }

    /** DELETE job/{id}: only the owner's unassigned job. */
    JsonObject deleteJob(User me, int jobId) {
        Job job = existing(jobId);
        need(job.owner == me, 400, "only the owner can delete a job");
        need(job.assignee == null, 410, "job already assigned");
        jobs.remove(jobId);
        touch(job);
        return jobJson(job);
    }

    /** POST job/validate: the ids among those sent that are gone or cancelled. */
    JsonObject validate(JsonObject b) {
        JsonArray gone = new JsonArray();
        if (b.has("jobIds") && b.get("jobIds").isJsonArray()) {
            for (JsonElement id : b.getAsJsonArray("jobIds")) {
                Job job = jobs.get(id.getAsInt());
                if (job == null || job.status == CANCELLED_BY_EMPLOYEE || job.status == CANCELLED_BY_EMPLOYER) {
                    gone.add(id.getAsInt());
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("jobIds", gone);
        return json;
    }

    /** GET job/poll: the caller's jobs (owned, assigned, applied for, offered on) changed since the date. */
    JsonArray poll(User me, String since) {
        Instant from = parseDate(since == null ? null : since.replace(' ', '+'));
        JsonArray list = new JsonArray();
        for (Job job : jobs.values()) {
            boolean involved = job.owner == me || job.assignee == me || job.candidates.containsKey(me.username)
                    || job.offers.containsKey(me.username);
            if (involved && (from == null || job.dateUpdated.isAfter(from))) list.add(jobJson(job));
        }
        return list;
    }

    //---------------------------------------------------------------------------------------//
    // candidates and offers
    //---------------------------------------------------------------------------------------//

    /** PUT job/{id}/accept: the caller becomes a candidate at the job's price. */
    JsonObject acceptJob(User me, int jobId) {
        Job job = open(jobId);
        need(job.owner != me, 400, "you cannot accept your own job");
        Instant created = Instant.now();
        job.candidates.put(me.username, created);
        touch(job);
        notify(N_JOB_CANDIDATE, job, me, job.owner);
        JsonObject json = new JsonObject();
        json.addProperty("dateCreated", date(created));
        return json;
    }

    JsonArray candidates(User me, int jobId) {
        Job job = existing(jobId);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Instant> candidate : job.candidates.entrySet()) {
            if (job.owner == me || !job.negotiationPrivate || candidate.getKey().equals(me.username)) {
                JsonObject json = new JsonObject();
                json.add("user", userJson(users.get(candidate.getKey())));
                json.addProperty("dateCreated", date(candidate.getValue()));
                json.add("job", jobJson(job));
                list.add(json);
            }
        }
        return list;
    }

    /** POST job/{id}/accept/{u}: the owner assigns the job to a candidate. */
    JsonObject acceptCandidate(User me, int jobId, String username) {
        Job job = open(jobId);
        need(job.owner == me, 400, "only the owner can choose a candidate");
        need(job.candidates.containsKey(username), 400, "no such candidate");
        User worker = users.get(username);
        assign(job, worker, N_CANDIDATE_ACCEPTED);
        return jobJson(job);
    }

    /** DELETE job/{id}/accept/{u}: the owner declines a candidate. */
    JsonObject rejectCandidate(User me, int jobId, String username) {
        Job job = open(jobId);
        need(job.owner == me, 400, "only the owner can decline a candidate");
        need(job.candidates.remove(username) != null, 400, "no such candidate");
        touch(job);
        notify(N_CANDIDATE_REJECTED, job, me, users.get(username));
        return jobJson(job);
    }

    /** GET job/{id}/negotiation: all offers for the owner or on a public job, else the caller's own. */
    JsonArray offers(User me, int jobId) {
        Job job = existing(jobId);
        JsonArray list = new JsonArray();
        for (Offer offer : job.offers.values()) {
            if (job.owner == me || !job.negotiationPrivate || offer.user == me) list.add(offerJson(offer, job));
        }
        return list;
    }

    /** PUT job/{id}/negotiation: the caller offers another price and date (one offer per user, replaced). */
    JsonObject submitOffer(User me, int jobId, JsonObject b) {
        Job job = open(jobId);
        need(job.owner != me, 400, "you cannot negotiate on your own job");
        need(job.canNegotiate, 400, "this job is not negotiable");
        Offer offer = new Offer();
        offer.user = me;
        offer.price = price(str(b, "price"));
        offer.dateAvailable = parseDate(str(b, "dateAvailable"));
        need(offer.price > 0 && offer.dateAvailable != null, 400, "price and dateAvailable are required");
        offer.dateCreated = Instant.now();
        job.offers.put(me.username, offer);
        touch(job);
        notify(N_JOB_NEGOTIATION, job, me, job.owner);
        if (!job.negotiationPrivate) {
            for (Offer other : job.offers.values()) notify(N_OTHER_USER_NEGOTIATION, job, me, other.user);
        }
        return offerJson(offer, job);
    }

    /** POST job/{id}/negotiation/{u}: the owner accepts an offer; the job is assigned at its price and date. */
    JsonObject acceptOffer(User me, int jobId, String username) {
        Job job = open(jobId);
        need(job.owner == me, 400, "only the owner can accept an offer");
        Offer offer = job.offers.get(username);
        need(offer != null && !offer.declined, 400, "no such offer");
        job.price = offer.price;
        job.dateDue = offer.dateAvailable;
        job.asap = false;
        assign(job, offer.user, N_NEGOTIATION_ACCEPTED);
        return userJson(offer.user);
    }

    /** DELETE job/{id}/negotiation/{u}: the owner declines an offer; it stays, marked declined. */
    JsonObject declineOffer(User me, int jobId, String username) {
        Job job = open(jobId);
        need(job.owner == me, 400, "only the owner can decline an offer");
        Offer offer = job.offers.get(username);
        need(offer != null, 400, "no such offer");
        offer.declined = true;
        touch(job);
        notify(N_NEGOTIATION_REJECTED, job, me, offer.user);
        return userJson(offer.user);
    }

    private void assign(Job job, User worker, int type) {
        job.assignee = worker;
        job.dateAssigned = Instant.now();
        job.status = WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE;
        touch(job);
        notify(type, job, job.owner, worker);
        Set<User> others = new LinkedHashSet<>();
        for (String username : job.candidates.keySet()) others.add(users.get(username));
        for (Offer offer : job.offers.values()) others.add(offer.user);
        others.remove(worker);
        for (User other : others) notify(N_JOB_ASSIGNED_TO_ANOTHERUSER, job, job.owner, other);
    }

    //---------------------------------------------------------------------------------------//
    // an assigned job, from assignment to its end
    //---------------------------------------------------------------------------------------//

    /** POST job/{id}/confirmEmployerAcceptance: the fixer confirms the assignment (12 to 1). */
    JsonObject confirmEmployerAcceptance(User me, int jobId) {
        Job job = existing(jobId);
        need(job.assignee == me && job.status == WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE, 400,
                "nothing to confirm");
        job.status = IN_PROGRESS;
        job.dateConfirmed = Instant.now();
        touch(job);
        return jobJson(job);
    }

    /** POST job/{id}/acknowledgeEmployerAcceptance: the owner has seen the fixer's confirmation. */
    JsonObject acknowledgeEmployerAcceptance(User me, int jobId) {
        Job job = existing(jobId);
        need(job.owner == me && job.dateConfirmed != null, 400, "nothing to acknowledge");
        job.dateAcknowledged = Instant.now();
        touch(job);
        return jobJson(job);
    }

    /** POST job/{id}/delay: the owner gives the fixer until a later time (to 11). */
    JsonObject delay(User me, int jobId, JsonObject b) {
        Job job = existing(jobId);
        need(job.owner == me && isActive(job) && job.status != EMPLOYER_IS_DISPUTING, 400, "this job cannot be delayed");
        Instant delayDate = parseDate(str(b, "delayDate"));
        need(delayDate != null, 400, "delayDate is required");
        job.dateDelayed = delayDate;
        job.status = DELAYED;
        touch(job);
        return jobJson(job);
    }

    /** POST job/{id}/confirmDelay: the fixer accepts the delay (11 to 1). */
    JsonObject confirmDelay(User me, int jobId) {
        Job job = existing(jobId);
        need(job.assignee == me && job.status == DELAYED, 400, "no delay to confirm");
        job.status = IN_PROGRESS;
        touch(job);
        return jobJson(job);
    }

    /** POST job/{id}/dispute: the owner says an overdue job was not done (to 5); the fixer contests that (to 6). */
    JsonObject dispute(User me, int jobId) {
        Job job = existing(jobId);
        if (job.owner == me && isActive(job) && job.status != EMPLOYER_IS_DISPUTING) {
            job.status = EMPLOYER_IS_DISPUTING;
        } else {
            need(job.assignee == me && job.status == EMPLOYER_IS_DISPUTING, 400, "this job cannot be disputed");
            job.status = UNDER_DISPUTE;
        }
        touch(job);
        return jobJson(job);
    }

    /**
     * POST job/{id}/confirmExpiration: the owner of an expired job, or of one the fixer cancelled,
     * deletes it (shouldRepost "false") or posts it again with a new due date.
     */
    JsonObject confirmExpiration(User me, int jobId, JsonObject b) {
        Job job = existing(jobId);
        need(job.owner == me && (job.status == AVAILABLE || job.status == WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION),
                400, "this job cannot be reposted or deleted");
        if ("true".equalsIgnoreCase(str(b, "shouldRepost"))) {
            Instant dueDate = parseDate(str(b, "dueDate"));
            need(dueDate != null, 400, "dueDate is required");
            job.dateDue = dueDate;
            job.asap = false;
            job.status = AVAILABLE;
            job.assignee = null;
            job.dateAssigned = job.dateConfirmed = job.dateAcknowledged = job.dateDelayed = null;
            job.didPayForCancellation = null;
            // a reposted job is paid afresh; the cancellation's receipt stays in the wallets
            job.receipt = null;
            job.candidates.clear();
            job.offers.clear();
        } else {
            jobs.remove(jobId);
        }
        touch(job);
        return jobJson(job);
    }

    /**
     * DELETE job/{id}/checkCancel: free within five minutes of assignment (the job goes to the
     * other side's confirmation and is answered), else a fee is due (null: an empty body).
     */
    JsonObject checkCancel(User me, int jobId) {
        Job job = existing(jobId);
        if (job.assignee == null) {
            return deleteJob(me, jobId);
        }
        need((job.owner == me || job.assignee == me) && isActive(job), 400, "this job cannot be cancelled");
        if (Instant.now().toEpochMilli() - job.dateAssigned.toEpochMilli() > FREE_CANCEL_MILLIS) {
            return null;
        }
        cancel(job, me);
        return jobJson(job);
    }

    /** POST job/{id}/confirmCancellation: the other side confirms a cancellation (7 to 3, 8 to 4). */
    JsonObject confirmCancellation(User me, int jobId) {
        Job job = existing(jobId);
        if (job.owner == me && job.status == WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION) {
            job.status = CANCELLED_BY_EMPLOYEE;
        } else {
            need(job.assignee == me && job.status == WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION, 400,
                    "no cancellation to confirm");
            job.status = CANCELLED_BY_EMPLOYER;
        }
        touch(job);
        return jobJson(job);
    }

    private void cancel(Job job, User me) {
        job.status = me == job.owner ? WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION
                : WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION;
        touch(job);
        notify(N_JOB_CANCELLED, job, me, otherParty(job, me));
    }

    //---------------------------------------------------------------------------------------//
    // payments and promotions
    //---------------------------------------------------------------------------------------//

    /**
     * PUT payment/{id}/finish: the owner pays price and goods (as confirmed in the completion
     * view, when sent) plus the service fees (to 9).
     */
    JsonObject payFinish(User me, int jobId, JsonObject b) {
        Job job = existing(jobId);
        need(job.receipt == null, 405, "job already paid for");
        need(job.owner == me && isActive(job), 400, "only the owner of an assigned job pays for it");
        String token = cardToken(b);
        if (str(b, "goods") != null) job.goods = price(str(b, "goods"));
        Receipt receipt = new Receipt();
        receipt.payer = me;
        receipt.receiver = job.assignee;
        receipt.payerFee = money(job.price * SERVICE_FEE + job.goods * GOODS_FEE);
        receipt.paid = money(job.price + job.goods + receipt.payerFee);
        receipt.receiverFee = 0;
        receipt.received = money(job.price + job.goods);
        pay(job, receipt, token);
        job.status = WAITING_FOR_EMPLOYEE_RATING;
        touch(job);
        notify(N_JOB_PAYMENT, job, me, job.assignee);
        return receiptJson(receipt, true);
    }

    /** PUT payment/{id}/cancel: the side that cancels pays the other 30% of the price. */
    JsonObject payCancel(User me, int jobId, JsonObject b) {
        Job job = existing(jobId);
        need(job.receipt == null, 405, "job already paid for");
        need((job.owner == me || job.assignee == me) && isActive(job), 400, "this job cannot be cancelled");
        String token = cardToken(b);
        Receipt receipt = new Receipt();
        receipt.payer = me;
        receipt.receiver = otherParty(job, me);
        receipt.paid = money(job.price * CANCEL_FEE);
        // the other side gets the fee less 10%, 2.4% and 0.20, as the app's cancellation alerts tell it
        receipt.receiverFee = money(receipt.paid * 0.124f + 0.20f);
        receipt.received = money(receipt.paid - receipt.receiverFee);
        pay(job, receipt, token);
        job.didPayForCancellation = "true";
        cancel(job, me);
        return receiptJson(receipt, true);
    }

    private void pay(Job job, Receipt receipt, String token) {
        receipt.job = job;
        receipt.datePaid = Instant.now();
        String tail = token.replaceAll(".*?(\\d{1,4})$", "$1");
        receipt.cardEnding = tail.matches("\\d{4}") ? tail : null;
        job.receipt = receipt;
        receipts.add(receipt);
    }

    /** GET payment/: receipts of jobs the caller paid for or was paid for. */
    public JsonArray receipts(User me) {
        JsonArray list = new JsonArray();
        for (Receipt receipt : receipts) {
            if (receipt.payer == me || receipt.receiver == me) {
                list.add(receiptJson(receipt, true));
            }
        }
        return list;
    }

    /** PUT payment/validation: company details and a card; the user waits for verification. */
    JsonObject validation(User me, JsonObject b) {
        cardToken(b);
        me.companyDetails = b;
        me.pendingVerification = true;
        return userJson(me);
    }

    JsonArray promotions() {
        JsonObject promotion = new JsonObject();
        promotion.addProperty("promotionCode", "2");
        promotion.addProperty("isActive", String.valueOf(promotionActive));
        JsonArray list = new JsonArray();
        list.add(promotion);
        return list;
    }

    JsonObject enterPromotion(User me, String code, String username, JsonObject b) {
        need("2".equals(code) && promotionActive, 400, "no such promotion");
        need(me.username.equals(username), 400, "you can only enter yourself");
        promotionEntries.add(new String[]{code, username, str(b, "metadata")});
        JsonObject json = new JsonObject();
        json.addProperty("promotionCode", code);
        json.addProperty("username", username);
        return json;
    }

    //---------------------------------------------------------------------------------------//
    // notifications and chat
    //---------------------------------------------------------------------------------------//

    private void notify(int type, Job job, User from, User to) {
        if (to == null || to == from) return;
        Notification notification = new Notification();
        notification.id = nextNotification++;
        notification.type = type;
        notification.job = job;
        notification.from = from;
        notification.to = to;
        notification.dateSent = Instant.now();
        notifications.add(notification);
    }

    /** GET notifications?fromIndex=n: the feed after id n, a page at a time. */
    JsonObject feed(User me, int fromIndex) {
        List<Notification> mine = new ArrayList<>();
        for (Notification notification : notifications) {
            if (notification.to == me && !notification.deletedFromFeed) mine.add(notification);
        }
        JsonArray page = new JsonArray();
        int after = 0;
        for (Notification notification : mine) {
            if (notification.id > fromIndex && after++ < FEED_PAGE) page.add(notificationJson(notification));
        }
        JsonObject json = new JsonObject();
        json.addProperty("moreNotifications", after > FEED_PAGE);
        json.addProperty("firstNotificationId", mine.isEmpty() ? 0 : mine.get(0).id);
        json.add("notifications", page);
        return json;
    }

    JsonArray jobNotifications(User me, int jobId) {
        JsonArray list = new JsonArray();
        for (Notification notification : notifications) {
            if (notification.to == me && notification.job.id == jobId) list.add(notificationJson(notification));
        }
        return list;
    }

    JsonObject readNotification(User me, int notificationId) {
        for (Notification notification : notifications) {
            if (notification.id == notificationId && notification.to == me) {
                notification.read = true;
                return notificationJson(notification);
            }
        }
        throw new ApiError(400, "no such notification");
    }

    JsonObject deleteFromFeed(User me, int jobId) {
        for (Notification notification : notifications) {
            if (notification.to == me && notification.job.id == jobId) notification.deletedFromFeed = true;
        }
        return new JsonObject();
    }

    /** PUT chat/{jobId}: a message between the owner and the fixer of an assigned job. */
    JsonObject sendChat(User me, int jobId, JsonObject b) {
        Job job = existing(jobId);
        need(job.assignee != null && (job.owner == me || job.assignee == me), 400, "only the two sides of an assigned job can chat");
        need(!blank(str(b, "body")), 400, "body is required");
        Chat chat = new Chat();
        chat.id = nextChat++;
        chat.job = job;
        chat.user = me;
        chat.dateSent = Instant.now();
        chat.body = str(b, "body");
        chats.add(chat);
        job.chatCount++;
        touch(job);
        notify(N_CHAT, job, me, otherParty(job, me));
        return chatJson(chat);
    }

    /** GET chat/{jobId}?fromIndex=n: the job's messages with id above n. */
    JsonArray chats(User me, int jobId, int fromIndex) {
        Job job = existing(jobId);
        need(job.owner == me || job.assignee == me, 400, "only the two sides of an assigned job can chat");
        JsonArray list = new JsonArray();
        for (Chat chat : chats) {
            if (chat.job == job && chat.id > fromIndex) list.add(chatJson(chat));
        }
        return list;
    }

    //---------------------------------------------------------------------------------------//
    // JSON shapes the app's model classes parse
    //---------------------------------------------------------------------------------------//

    JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        int space = user.name.indexOf(' ');
        json.addProperty("username", user.username);
        json.addProperty("name", user.name);
        json.addProperty("firstName", space < 0 ? user.name : user.name.substring(0, space));
        json.addProperty("lastName", space < 0 ? "" : user.name.substring(space + 1));
        // once set, the recovery email is the account's email (the app shows and sends back the one)
        json.addProperty("email", user.recoveryEmail != null ? user.recoveryEmail : user.email);
        json.addProperty("phoneCountryCode", user.phoneCountryCode);
        json.addProperty("phoneNumber", user.phoneNumber);
        json.addProperty("profileImageUrl", user.profileImageUrl);
        json.addProperty("stripeUserId", user.stripeUserId);
        json.addProperty("publicStripeAccessToken", user.stripeAccessToken);
        json.addProperty("publicStripeRefreshToken", user.stripeRefreshToken);
        json.addProperty("stripePublishableKey", user.stripePublishableKey);
        json.addProperty("isPendingVerification", user.pendingVerification);
        json.addProperty("isVerified", user.verified);
        json.addProperty("isBanned", user.banned);
        json.addProperty("hasRecovery", user.recoveryEmail != null);
        json.addProperty("rating", averageRating(user));
        json.addProperty("jobAlertDistance", user.trackingRadius);
        json.addProperty("jobAlertMinPrice", user.trackingMinPrice);
        json.addProperty("jobAlertMaxPrice", user.trackingMaxPrice);
        json.addProperty("facebook", user.facebook);
        json.addProperty("twitter", user.twitter);
        if (user.skills != null) json.add("skills", user.skills);
        if (user.buddies != null) json.add("buddies", user.buddies);
        return json;
    }

    JsonObject jobJson(Job job) {
        JsonObject json = new JsonObject();
        json.addProperty("jobId", job.id);
        json.addProperty("title", job.title);
        json.addProperty("description", job.description);
        json.addProperty("price", String.format(Locale.ROOT, "%.2f", job.price));
        json.addProperty("goods", String.format(Locale.ROOT, "%.2f", job.goods));
        json.addProperty("dateDue", date(job.dateDue));
        json.addProperty("dateDelayed", date(job.dateDelayed));
        json.addProperty("dateUpdated", date(job.dateUpdated));
        json.addProperty("dateConfirmed", date(job.dateConfirmed));
        json.addProperty("dateAcknowledged", date(job.dateAcknowledged));
        json.addProperty("dateAssigned", date(job.dateAssigned));
        json.addProperty("didPayForCancellation", job.didPayForCancellation);
        json.addProperty("canNegotiate", job.canNegotiate);
        json.addProperty("isNegotiationPrivate", job.negotiationPrivate);
        json.addProperty("allowPhoneCalls", job.allowPhoneCalls);
        json.addProperty("asap", job.asap);
        json.addProperty("locationLatitude", job.latitude);
        json.addProperty("locationLongitude", job.longitude);
        json.addProperty("category", job.category);
        json.addProperty("negotiationCount", job.offers.size());
        json.addProperty("chatCount", job.chatCount);
        json.addProperty("candidateCount", job.candidates.size());
        json.addProperty("status", job.status);
        json.addProperty("addressText", job.addressText);
        json.add("user", userJson(job.owner));
        json.add("assignedToUser", job.assignee == null ? JsonNull.INSTANCE : userJson(job.assignee));
        if (job.receipt != null) json.add("receipt", receiptJson(job.receipt, false));
        return json;
    }

    private JsonObject offerJson(Offer offer, Job job) {
        JsonObject json = new JsonObject();
        json.addProperty("price", offer.price);
        json.addProperty("dateCreated", date(offer.dateCreated));
        json.addProperty("dateAvailable", date(offer.dateAvailable));
        json.addProperty("declined", offer.declined);
        json.addProperty("asap", false);
        json.add("user", userJson(offer.user));
        json.add("job", jobJson(job));
        return json;
    }

    private JsonObject receiptJson(Receipt receipt, boolean withJob) {
        JsonObject json = new JsonObject();
        json.addProperty("paidAmmount", receipt.paid);
        json.addProperty("recievedAmmount", receipt.received);
        json.addProperty("payerFee", receipt.payerFee);
        json.addProperty("receiverFee", receipt.receiverFee);
        json.addProperty("cardEnding", receipt.cardEnding);
        json.addProperty("datePaid", date(receipt.datePaid));
        if (withJob) json.add("job", jobJson(receipt.job));
        return json;
    }

    private JsonObject notificationJson(Notification notification) {
        JsonObject json = new JsonObject();
        json.addProperty("notificationId", notification.id);
        json.addProperty("type", notification.type);
        json.addProperty("isRead", notification.read);
        json.addProperty("dateSent", date(notification.dateSent));
        json.addProperty("asap", notification.job.asap);
        json.add("job", jobJson(notification.job));
        json.add("fromUser", userJson(notification.from));
        json.add("toUser", userJson(notification.to));
        return json;
    }

    private JsonObject chatJson(Chat chat) {
        JsonObject json = new JsonObject();
        json.addProperty("chatMessageId", chat.id);
        json.addProperty("dateSent", date(chat.dateSent));
        json.addProperty("body", chat.body);
        json.add("user", userJson(chat.user));
        return json;
    }

    //---------------------------------------------------------------------------------------//
    // helpers
    //---------------------------------------------------------------------------------------//

    private void sendCode(User user) {
        user.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String phone = user.phoneCountryCode + " " + user.phoneNumber;
        sentCodes.remove(digits(phone));
        sentCodes.put(digits(phone), user.code);
        LOG.info("SMS to " + phone + ": your verification code is " + user.code);
    }

    private User userByPhone(String countryCode, String phone) {
        for (User user : users.values()) {
            if (countryCode.equals(user.phoneCountryCode) && phone.equals(user.phoneNumber)) return user;
        }
        return null;
    }

    private User userByRecoveryEmail(String email) {
        for (User user : users.values()) {
            if (email != null && user.recoveryEmail != null && user.recoveryEmail.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private float averageRating(User user) {
        int count = 0, sum = 0;
        for (Rating rating : ratings) {
            if (rating.to == user) {
                count++;
                sum += rating.rating;
            }
        }
        return count == 0 ? 0 : (float) sum / count;
    }

    private Job existing(int jobId) {
        Job job = jobs.get(jobId);
        need(job != null, 406, "job does not exist");
        return job;
    }

    /** A job still open to candidates and offers. */
    private Job open(int jobId) {
        Job job = existing(jobId);
        need(job.assignee == null && job.status == AVAILABLE, 410, "job already assigned");
        return job;
    }

    /** Assigned and not yet paid for, finished or cancelled. */
    private static boolean isActive(Job job) {
        return job.assignee != null && (job.status == IN_PROGRESS || job.status == DELAYED
                || job.status == EMPLOYER_IS_DISPUTING || job.status == UNDER_DISPUTE
                || job.status == WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE);
    }

    private static User otherParty(Job job, User me) {
        need(job.assignee != null && (job.owner == me || job.assignee == me), 400, "you are not a party to this job");
        return me == job.owner ? job.assignee : job.owner;
    }

    private static String cardToken(JsonObject b) {
        String token = str(b, "cardToken");
        need(!blank(token), 400, "cardToken is required");
        return token;
    }

    private void touch(Job job) {
        job.dateUpdated = Instant.now();
    }

    static void need(boolean condition, int code, String message) {
        if (!condition) throw new ApiError(code, message);
    }

    static String str(JsonObject b, String key) {
        JsonElement value = b.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() && b.get(key).getAsBoolean();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String countryCode(String s) {
        return "+" + digits(s);
    }

    /** A price as the app sends it ("12.50", or "12,50" in a comma locale). */
    private static float price(String s) {
        if (blank(s)) return 0;
        try {
            return money(Float.parseFloat(s.trim().replace("£", "").replace(',', '.')));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "not a price: " + s);
        }
    }

    private static float money(float amount) {
        return Math.round(amount * 100) / 100f;
    }

    private String token(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(chars.charAt(random.nextInt(chars.length())));
        return token.toString();
    }

    static String date(Instant instant) {
        return instant == null ? null : DATE.format(instant);
    }

    /** yyyy-MM-dd'T'HH:mm:ss.SSSZ with any offset (the app's own pattern), or ISO-8601; null if neither. */
    static Instant parseDate(String s) {
        if (blank(s)) return null;
        try {
            return OffsetDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT)).toInstant();
        } catch (RuntimeException e) {
            try {
                return OffsetDateTime.parse(s.trim()).toInstant();
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

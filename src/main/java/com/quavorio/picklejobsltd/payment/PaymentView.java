/*
 * Shows a card-entry popup, turns the entered card into a Stripe token and sends that token to the
 * app's backend in a request chosen by the payment type. Setup inflates the dialog layout, shows
 * it centred over the given view and attaches text watchers to the card number, expiry and CVV
 * fields. Each watcher reformats its field and stores the accepted parts in a PKCard. The pay
 * button builds a Stripe Card from that PKCard, validates it, requests a token with a publishable
 * key picked by payment type, then sends the backend request. The backend result returns to this
 * object's onConnectionSuccess or onError, which log analytics; on success they also save masked
 * card details, close the popup and notify the caller's listener.
 */
package com.quavorio.picklejobsltd.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.EPaymentType;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.requests.CompanyDetails;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.StripeAPI;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.PickleAnimation;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.UIUtils;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PaymentView extends PopupWindow implements View.OnClickListener, VPAPIRequest.OnNetworkListener {
    /**
     * Static and shared by all instances. expiryFormatter parses the whole "MM/yy" field text; the
     * year and month formatters turn that parsed date back into a four-digit year string and a
     * two-digit month string for PKCard.
     */
    private static SimpleDateFormat expiryFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
    private static SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static SimpleDateFormat monthFormatter = new SimpleDateFormat("MM", Locale.getDefault());
    private Button bLastFourDigit, bMakePayment;
    private String publishableKey;
    private EPaymentType paymentType;
    /**
     * Set to 1 by the key listener when the delete key is pressed. formatCardNumber reads it and
     * resets it to 0, so the text change that follows a delete does not get a separator space
     * appended.
     */
    private int cardKeyDel;
    private ImageButton bClose;
    private CompanyDetails companyDetails;
    private PJob job;
    private EditText eCardNumber, eExpiryMonth, eCvv;
    private ImageView iCardHolder;
    /**
     * cardNumber is the last card number text that passed the block check, spaces included; it is
     * restored when a block overflows and masked when saved. sExpiryDate is the expiry text as it
     * stood after the last formatting pass; it starts empty so the first endsWith("/") test is
     * false.
     */
    private String cardNumber, sCardNumber, sExpiryMonth, sExpiryDate = "", sCvv, sExpiryYear;
    private OnClickListener listener;
    /**
     * The window that actually holds the dialog content. This class is itself a PopupWindow, but
     * onClick, dismissPopup and the success path close this field instead.
     */
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Receives each value only when its own check accepts it; makePayment builds the card from
     * here rather than from the fields.
     */
    private PKCard paymentCard;
    /**
     * Points at this object so the backend requests sent from inside the anonymous token callback
     * report back here.
     */
    private VPAPIRequest.OnNetworkListener onNetworkListener;
    private RelativeLayout rMoreDetails;
    /**
     * Replaced on every expiry text change by formatExpiryDate; checkExpiry reads it once the text
     * reaches five characters.
     */
    private Calendar calendarExpiryDate;

    /**
     * Builds a new Gson on each call; used to serialise the verification and job-finished request
     * bodies.
     */
    private Gson GSON() {
        return new Gson();
    }

    /**
     * Constructor for job payments. The job must be set, because the publishable-key lookup and
     * the cancel and finish branches dereference it. The popup is shown immediately.
     */
    public PaymentView(Context context, final View v, PaymentView.OnClickListener listener, PJob j, EPaymentType paymentType) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.job = j;
        this.onNetworkListener = this;
        this.paymentType = paymentType;
        setView(v);
    }

    /**
     * Constructor for card verification. job stays null here; companyDetails later receives the
     * card token and becomes the request body.
     */
    public PaymentView(Context context, final View v, PaymentView.OnClickListener listener, EPaymentType paymentType, CompanyDetails companyDetails) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.paymentType = paymentType;
        this.onNetworkListener = this;
        this.companyDetails = companyDetails;
        setView(v);
    }

    /**
     * VERIFICATION uses the app's own key from StripeAPI. An employee cancel uses the job owner's
     * key, while an employer cancel or a finished job uses the assigned user's key. Any other type
     * returns null.
     */
    private String getPublishableKey(){
        String key = null;
        switch (paymentType) {
            case VERIFICATION:
                key = StripeAPI.getPublishableKey();
                break;
            case JOB_CANCEL_EMPLOYEE:
                key = job.getUser().getStripePublishableKey();
                break;
            case JOB_CANCEL_EMPLOYER:
                key = job.getAssignedToUser().getStripePublishableKey();
                break;
            case JOB_FINISHED:
                key = job.getAssignedToUser().getStripePublishableKey();
                break;
        }
        return key;
    }

    private void setView(final View v) {
        getPublishableKey();
        paymentCard = new PKCard();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_card_details, null);
        // Full width, height wrapping the content. Focusability and animation are set after
        // showAtLocation, so update() is called to apply them to the window already on screen.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        popupWindow.update();

        eCardNumber = (EditText) popupView.findViewById(R.id.edtCardNumber);
        // The setText call inside formatCardNumber fires this watcher again with the new text. On
        // that second pass the length check no longer matches, so no second space is added.
        eCardNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatCardNumber();
                checkMakePayment();
            }


            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }


            public void afterTextChanged(Editable s) {
            }
        });
        eExpiryMonth = (EditText) popupView.findViewById(R.id.edtExpiry);
        // Runs in afterTextChanged. formatExpiryDate must run first so that calendarExpiryDate
        // matches the current text when checkExpiry reads it; its setText calls re-enter this
        // watcher.
        eExpiryMonth.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                formatExpiryDate(s);
                checkExpiry();
                checkMakePayment();
            }
        });
        eCvv = (EditText) popupView.findViewById(R.id.edtCVV);
        // Each CVV change re-checks the value and then refreshes the pay button's look.
        eCvv.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                checkCvv();
                checkMakePayment();
            }
        });

        iCardHolder = (ImageView) popupView.findViewById(R.id.iCardHolder);

        // Panel holding expiry and CVV. It slides in once the card number validates, and the
        // last-four button slides it back out.
        rMoreDetails = (RelativeLayout) popupView.findViewById(R.id.relMoreDetails);
        bLastFourDigit = (Button) popupView.findViewById(R.id.btnLastFourDigit);
        bLastFourDigit.setOnClickListener(this);

        bClose = (ImageButton) popupView.findViewById(R.id.imClose);
        bClose.setOnClickListener(this);

        bMakePayment = (Button) popupView.findViewById(R.id.btnMakePayment);
        bMakePayment.setOnClickListener(this);
    }

    /**
     * Copies the raw text of the three fields. sExpiryMonth receives the whole expiry text, slash
     * included, replacing the two-digit month that checkExpiry stored.
     */
    private void getValues() {
        sCardNumber = eCardNumber.getText().toString();
        sExpiryMonth = eExpiryMonth.getText().toString();
        sCvv = eCvv.getText().toString();
    }

    /**
     * Picks the ready or not-ready background for the pay button from the result of checkCvv. That
     * call also stores a three-character CVV in paymentCard as a side effect.
     */
    private void checkMakePayment() {
        boolean b = checkCvv();
        b = b && checkCvv();
        if (b) {
            UIUtils.setBackgroundForView(bMakePayment, R.drawable.green_ready);
        } else {
            UIUtils.setBackgroundForView(bMakePayment, R.drawable.green_not_ready);
        }
    }

    /**
     * Runs after every card number change and stores the raw number, spaces included, in
     * paymentCard. The card type only chooses the icon: Visa gets its own image, "Unknown" or a
     * null type gets the placeholder, and the other brands leave the icon as it was.
     */
    private boolean checkCardDetails() {
        getValues();
        boolean b = true;
        paymentCard.setCardNumber(sCardNumber);
        Card newCard = new Card(sCardNumber, Integer.getInteger(sExpiryMonth), Integer.getInteger(sExpiryYear), sCvv);
        if (newCard.getType() != null) {
            switch (newCard.getType()) {
                case "Visa":
                    iCardHolder.setImageResource(R.drawable.ic_card_visa);
                    break;
                case "MasterCard":
                    break;
                case "American Express":
                    break;
                case "Diners Club":
                    break;
                case "Discover":
                    break;
                case "JCB":
                    break;
                case "Unknown":
                    iCardHolder.setImageResource(R.drawable.ic_card_placeholder);
                    break;
            }
        } else {
            iCardHolder.setImageResource(R.drawable.ic_card_placeholder);
        }
        // The number is judged only past 18 characters. Sixteen digits plus the three spaces
        // formatCardNumber inserts is 19, e.g. "1234 5678 9012 3456". A valid number turns green,
        // swaps the number field for the details panel and shows the last four digits; an invalid
        // one turns red. Shorter text is reset to black.
        if (sCardNumber.length() > 18) {
            if (newCard.validateNumber()) {
                eCardNumber.setTextColor(context.getResources().getColor(R.color.pGreen));
                PickleAnimation.animateView(R.anim.slide_left_out, context, eCardNumber, false);
                PickleAnimation.animateView(R.anim.slide_right_in, context, rMoreDetails, true);
                bLastFourDigit.setText(newCard.getLast4());
            } else {
                eCardNumber.setTextColor(context.getResources().getColor(R.color.pRed));
                b = false;
            }
        } else {
            b = false;
            eCardNumber.setTextColor(context.getResources().getColor(R.color.pBlack));
        }
        return b;
    }

    /**
     * Acts only on five-character text such as "05/30". It stores month "05" and the year widened
     * to four digits by SimpleDateFormat's two-digit-year rule. It returns false after storing and
     * true otherwise.
     */
    private boolean checkExpiry() {
        String s = eExpiryMonth.getText().toString();
        boolean b = true;
        if (s.length() == 5) {
            sExpiryYear = yearFormatter.format(calendarExpiryDate.getTime());
            paymentCard.setExpiryYear(sExpiryYear);
            sExpiryMonth = monthFormatter.format(calendarExpiryDate.getTime());
            paymentCard.setExpiryMonth(sExpiryMonth);
            b = false;
        }
        return b;
    }

    /**
     * Exactly three characters are accepted and stored. Any other length returns false and leaves
     * an earlier accepted CVV in paymentCard.
     */
    private boolean checkCvv() {
        String s = eCvv.getText().toString();
        boolean b = false;
        if (s.length() == 3) {
            paymentCard.setCvv(s);
            b = true;
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imClose:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                listener.onPaymentClick(bClose, false);
                break;
            case R.id.btnLastFourDigit:
                PickleAnimation.animateView(R.anim.slide_right_out, context, rMoreDetails, false);
                PickleAnimation.animateView(R.anim.slide_right_in, context, eCardNumber, true);
                break;
            case R.id.btnMakePayment:
                makePayment();
                break;
        }
    }

    /**
     * Builds the card from the values stored in paymentCard as each field passed its check, not
     * from the raw field text. An expiry not yet entered stays null, so validation refuses it.
     */
    private void makePayment() {
        Card newCard = new Card(paymentCard.getCardNumber(),
                paymentCard.getExpiryMonth() == null ? null : Integer.valueOf(paymentCard.getExpiryMonth()),
                paymentCard.getExpiryYear() == null ? null : Integer.valueOf(paymentCard.getExpiryYear()),
                paymentCard.getCvv());
        // When validation fails, the else branch reports the first failing part, checked in the
        // order number, expiry, CVC.
        boolean validation = newCard.validateCard();
        if (validation) {
            try {
                // The key depends on the payment type, as in getPublishableKey. An
                // AuthenticationException from here is only printed, so the user sees no message.
                Stripe stripe = new Stripe(getPublishableKey());
                stripe.createToken(newCard, new TokenCallback() {
                    public void onError(Exception error) {
                        error.printStackTrace();
                        // Uses the exception's localized text when there is one, otherwise a
                        // generic not-processed string.
                        String displayError = error.getLocalizedMessage();
                        if (displayError == null) displayError = PApplication
                                .getStringValue(R.string.stripe_payment_not_processed);
                        showToast(displayError);
                    }

                    public void onSuccess(Token token) {
                        // Carries the job id when there is a job; for verification the Extra goes
                        // out without one.
                        Extra extra = new Extra();
                        if (job != null) extra.setJobID(job.getJobId());
                        HashMap<String, String> parameters = new HashMap<String, String>();
                        switch (paymentType) {
                            case VERIFICATION:
                                parameters.put(context.getString(R.string.payment_type),
                                        context.getString(R.string.payment_verification));
                                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.payment_details), parameters);
                                // The token goes inside companyDetails, and the whole object is
                                // serialised as the verification request body.
                                companyDetails.setCardToken(token.getId());
                                Request.getInstance().pValidationPaymentRequest(PickleAPI.getStripeValidationPayment(), context, GSON()
                                        .toJson(companyDetails), onNetworkListener, extra);
                                break;
                            case JOB_CANCEL_EMPLOYEE:
                                parameters.put(context.getString(R.string.payment_type),
                                        context.getString(R.string.payment_fixer_cancel));
                                PApplication.getInstance().sendAnalyticsAction(
                                        context.getString(R.string.payment_details), parameters);
                                // falls through to send the cancel payment request
                            case JOB_CANCEL_EMPLOYER:
                                // A non-empty map means the employee case fell through, so its
                                // fixer label is kept; only a direct employer cancel adds the
                                // customer label.
                                if (parameters.isEmpty()) {
                                    parameters.put(context.getString(R.string.payment_type),
                                            context.getString(R.string.payment_customer_cancel));
                                }
                                PApplication.getInstance().sendAnalyticsAction(
                                        context.getString(R.string.payment_details), parameters);

                                // The cancel request takes the token id as a plain argument, not
                                // as a JSON body.
                                Request.getInstance().pCancelJobPaymentRequest(job.getJobId(), context, token.getId(), onNetworkListener, extra);
                                break;
                            case JOB_FINISHED:
                                parameters.put(context.getString(R.string.payment_type),
                                        context.getString(R.string.payment_job_finished));
                                PApplication.getInstance().sendAnalyticsAction(
                                        context.getString(R.string.payment_details), parameters);

                                // The finish request sends the card token and the goods price
                                // confirmed in the completion view, as JSON.
                                HashMap<String, String> payment = new HashMap<>();
                                payment.put(Key.CARD_TOKEN, token.getId());
                                payment.put(Key.GOODS, job.getGoods());
                                Request.getInstance().pJobFinishedPaymentRequest(job.getJobId(), context, GSON().toJson(payment),
                                        onNetworkListener, extra);
                                break;
                        }
                    }
                });
            } catch (AuthenticationException e) {
                e.printStackTrace();
            }
        } else {
            if (!newCard.validateNumber()) {
                showToast(PApplication.getStringValue(R.string.stripe_invalid_card_number));
            } else if (!newCard.validateExpiryDate()) {
                showToast(PApplication.getStringValue(R.string.stripe_invalid_expiry_date));
            } else if (!newCard.validateCVC()) {
                showToast(PApplication.getStringValue(R.string.stripe_invalid_cvv));
            } else {
                showToast(PApplication.getStringValue(R.string.stripe_invalid_card_details));
            }
        }
    }

    /**
     * A full "MM/yy" text parses and is left as typed. Partial text fails to parse, and the catch
     * block completes or corrects it from its length and from sExpiryDate. Each setText re-enters
     * the watcher with the new text.
     */
    private void formatExpiryDate(Editable editable) {
        String dateEntered = editable.toString();
        calendarExpiryDate = Calendar.getInstance();
        try {
            calendarExpiryDate.setTime(expiryFormatter.parse(dateEntered));
        } catch (ParseException e) {
            // The second digit was typed, since the previous text had no slash. A month of 12 or
            // less gets the slash appended, e.g. "05" becomes "05/".
            if (editable.length() == 2 && !sExpiryDate.endsWith("/")) {
                int inputNumber = Integer.parseInt(dateEntered);
                if (inputNumber <= 12) {
                    eExpiryMonth.setText(eExpiryMonth.getText().toString() + "/");
                    eExpiryMonth.setSelection(eExpiryMonth.getText().toString().length());
                }
            } else if (editable.length() == 2 && sExpiryDate.endsWith("/")) {
                int inputNumber = Integer.parseInt(dateEntered);
                if (inputNumber <= 12) {
                    eExpiryMonth.setText(eExpiryMonth.getText().toString().substring(0, 1));
                    eExpiryMonth.setSelection(eExpiryMonth.getText().toString().length());
                } else {
                    eExpiryMonth.setText("");
                    eExpiryMonth.setSelection(eExpiryMonth.getText().toString().length());
                    Toast.makeText(context, "Enter a valid month", Toast.LENGTH_LONG).show();
                }
            } else if (editable.length() == 1) {
                int inputNumber = Integer.parseInt(dateEntered);
                if (inputNumber > 1) {
                    eExpiryMonth.setText("0" + eExpiryMonth.getText().toString() + "/");
                    eExpiryMonth.setSelection(eExpiryMonth.getText().toString().length());
                }
            }
        }
        // Recording the formatted text lets the next pass tell a deleted slash apart from a newly
        // typed second digit.
        sExpiryDate = eExpiryMonth.getText().toString();
    }

    /**
     * Splits the text on spaces. Any block longer than four digits, as when typing in the middle,
     * reverts the field to the last accepted cardNumber.
     */
    private void formatCardNumber() {
        boolean b = true;
        String[] eachBlock = eCardNumber.getText().toString().split(" ");
        for (int i = 0; i < eachBlock.length; i++) {
            if (eachBlock[i].length() > 4) {
                b = false;
            }
        }
        if (b) {
            // Replaces the key listener on every pass; it only flags delete and returns false, so
            // the key still reaches the field.
            eCardNumber.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        cardKeyDel = 1;
                    }
                    return false;
                }
            });
            if (cardKeyDel == 0) {
                // Adds a space when the length is 4, 9 or 14, since length+1 is then a multiple of
                // 5. At length 19 the text already has four blocks, so "1234 5678 9012 3456" gets
                // no trailing space.
                if (((eCardNumber.getText().length() + 1) % 5) == 0) {
                    if (eCardNumber.getText().toString().split(" ").length <= 3) {
                        eCardNumber.setText(eCardNumber.getText() + " ");
                        eCardNumber.setSelection(eCardNumber.getText().length());
                    }
                }
                cardNumber = eCardNumber.getText().toString();
            } else {
                // After a delete, no space is added, so removing a separator is not immediately
                // undone; the flag is cleared for the next change.
                cardNumber = eCardNumber.getText().toString();
                cardKeyDel = 0;
            }
        } else {
            // Reinstating the earlier text fires the watcher again, which formats it and checks
            // the card on that pass.
            eCardNumber.setText(cardNumber);
        }
        checkCardDetails();
    }

    /**
     * Public so the caller can close the dialog without going through the close button.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks from the end, counting digits only. The last four digits stay and every earlier digit
     * becomes '*', with spaces kept: "1234 5678 9012 3456" gives "**** **** **** 3456". null
     * returns null.
     */
    private static String maskCardNumber(String number) {
        if (number == null) return null;
        StringBuilder masked = new StringBuilder(number);
        int digits = 0;
        for (int i = masked.length() - 1; i >= 0; i--) {
            if (Character.isDigit(masked.charAt(i)) && ++digits > 4) {
                masked.setCharAt(i, '*');
            }
        }
        return masked.toString();
    }

    /**
     * In the shown calls the view passed is the close button; paymentSuccess is false when the
     * user closes the dialog and true after a successful payment response.
     */
    public interface OnClickListener {
        void onPaymentClick(View v, boolean paymentSuccess);
    }

    @Override
    public void onConnectionSuccess(Response res) {
        switch (res.getRequest()) {
            case REQUEST_STRIPE_CANCEL_JOB_PAYMENT:
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put(context.getResources().getString(R.string.cancel_payment_success), context.getResources().getString(R.string.value_yes));
                // Labels the logged-in user as customer when the job owner's name equals their
                // username, otherwise as fixer. This needs a non-null job.
                String userType = (job.getUser().getName().equals(UserService.getLoggedInUser().getUsername())) ? context.getString(R.string.param_user_customer) : context.getString(R.string.param_user_fixer);
                parameters.put(context.getResources().getString(R.string.cancel_payment_type), userType);
                PApplication.getInstance().sendAnalyticsAction(context.getResources().getString(R.string.cancel_job_payment));
                // falls through
            case REQUEST_STRIPE_FINISH_JOB_PAYMENT:
                HashMap<String, String> parametersJobPayment = new HashMap<String, String>();
                parametersJobPayment.put(context.getResources().getString(R.string.cancel_payment_success), context.getResources().getString(R.string.value_yes));
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.job_payment));
                // falls through to close the popup and report success
            case REQUEST_STRIPE_VALIDATION_PAYMENT:
                HashMap<String, String> parameters_validation = new HashMap<String, String>();
                parameters_validation.put(context.getString(R.string.validation_payment_success), context.getString(R.string.value_yes));
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.validation_payment), parameters_validation);
                // Stores the masked card number with the expiry text, e.g. "**** **** **** 3456"
                // and "05/30".
                Preferences.setCardDetails(maskCardNumber(cardNumber), sExpiryDate);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                listener.onPaymentClick(bClose, true);
                break;
            default:
                showToast(res.getMessage());
                break;
        }
    }

    @Override
    public void onError(ErrorCode error) {
        switch (error.getRequest()) {
            case REQUEST_STRIPE_VALIDATION_PAYMENT:
                HashMap<String, String> parameters_validation = new HashMap<String, String>();
                parameters_validation.put(context.getString(R.string.validation_payment_success), context.getString(R.string.value_no));
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.validation_payment), parameters_validation);
                break;
            case REQUEST_STRIPE_CANCEL_JOB_PAYMENT:
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put(context.getResources().getString(R.string.cancel_payment_success), context.getResources().getString(R.string.value_no));
                String userType = (job.getUser().getName().equals(UserService.getLoggedInUser().getUsername())) ? context.getString(R.string.param_user_customer) : context.getString(R.string.param_user_fixer);
                parameters.put(context.getResources().getString(R.string.cancel_payment_type), userType);
                PApplication.getInstance().sendAnalyticsAction(context.getResources().getString(R.string.cancel_job_payment));
                break;
            case REQUEST_STRIPE_FINISH_JOB_PAYMENT:
                HashMap<String, String> parametersJobPayment = new HashMap<String, String>();
                parametersJobPayment.put(context.getResources().getString(R.string.cancel_payment_success), context.getResources().getString(R.string.value_no));
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.job_payment));
                break;
            default:
                showToast(error.getDeveloperMessage());
                break;
        }
    }
}

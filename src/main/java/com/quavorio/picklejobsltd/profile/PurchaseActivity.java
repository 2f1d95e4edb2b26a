/*
 * Collects company contact details for verification, prefilled from Preferences. It opens a
 * payment view for a verification payment once all five fields pass isValid. getValues copies the
 * text into the string fields and returns it as CompanyDetails. Validation reads those fields, so
 * it must run after getValues. The activity finishes with RESULT_OK only when the payment view is
 * closed after a successful payment.
 */
package com.quavorio.picklejobsltd.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.EPaymentType;
import com.quavorio.picklejobsltd.model.requests.CompanyDetails;
import com.quavorio.picklejobsltd.payment.PaymentView;
import com.quavorio.picklejobsltd.utils.Preferences;

public class PurchaseActivity extends PickleActivity implements PaymentView.OnClickListener {

    private EditText eCompany, eWebsite, eEmail, ePhoneNumber, eContactName;
    private String company, website, email, phoneNumber, contactName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.verification_form));
        bindViews();
        setupView();
    }

    private void bindViews() {
        eCompany = (EditText) findViewById(R.id.edtCompanyName);
        eWebsite = (EditText) findViewById(R.id.edtWebsite);
        eEmail = (EditText) findViewById(R.id.edtEmail);
        ePhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
        eContactName = (EditText) findViewById(R.id.edtContactName);
    }

    private void setupView() {
        eCompany.setText(Preferences.getVERIFY_COMPANY());
        eWebsite.setText(Preferences.getVERIFY_WEBSITE());
        eEmail.setText(Preferences.getVERIFY_EMAIL());
        ePhoneNumber.setText(Preferences.getVERIFY_PHONE());
        eContactName.setText(Preferences.getVERIFY_CONTACT());
    }

    private CompanyDetails getValues() {
        website = eWebsite.getText().toString();
        company = eCompany.getText().toString();
        email = eEmail.getText().toString();
        phoneNumber = ePhoneNumber.getText().toString();
        contactName = eContactName.getText().toString();
        // The constructor takes the fields in a different order from the one they are read in:
        // company, contact name, phone, website, email.
        return new CompanyDetails(company, contactName, phoneNumber, website, email);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imDone:
                CompanyDetails companyDetails = getValues();
                // If any field fails, a single toast is shown and the payment view is not opened.
                if (isValid(website) && isValid(company) && isValid(email) && isValid(phoneNumber) && isValid(contactName))
                    new PaymentView(this, getCurrentParent(), this, EPaymentType.VERIFICATION, companyDetails);
                else
                    showToast(getString(R.string.purchase_invalid_details));
                break;
            case R.id.btnFinishLater:
                // Closes without setting a result.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPaymentClick(View view, boolean paymentSuccess) {
        switch (view.getId()) {
            case R.id.imClose:
                // Closing without a successful payment leaves this activity open with no result
                // set.
                if (paymentSuccess) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

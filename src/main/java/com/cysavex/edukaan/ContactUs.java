/*
 * Contact screen that shows a support email address and phone number; tapping either opens an
 * email compose screen or the dialer. onCreate must find the views before setClickListener runs,
 * since listeners are attached to those fields. The same two field values fill the labels and the
 * intents, so changing one updates both.
 */
package com.cysavex.edukaan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.Utility;

public class ContactUs extends ActionBarActivity implements View.OnClickListener
{
    TextView tvSendEmail, tvMakeCall, tvTbTItle;

    String emailId="support@contact.example";
    String phoneNo="5550100123";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initialiseViews();
        setToolbar();
        setClickListener();
    }

    private void setClickListener()
    {
        tvSendEmail.setOnClickListener(this);
        tvMakeCall.setOnClickListener(this);
    }

    private void initialiseViews()
    {
        tvSendEmail=(TextView)findViewById(R.id.tvSendEmail);
        tvMakeCall=(TextView)findViewById(R.id.tvMakeCall);
        TextView tvEmailLabel=(TextView)findViewById(R.id.tvEmailLabel);
        TextView tvPhoneLabel=(TextView) findViewById(R.id.tvPhoneLabel);
        TextView tvMessageHeader=(TextView)findViewById(R.id.tvMessageHeader);
        tvTbTItle=(TextView)findViewById(R.id.tvTbTitle);
        // Replaces whatever title the layout holds, then applies the shared header styling.
        tvTbTItle.setText("CONTACT US");
        Utility.setHeaderProperty(tvTbTItle,this);
        tvSendEmail.setText(emailId);
        tvMakeCall.setText(phoneNo);

        Utility.setTypeface(this,tvSendEmail);
        Utility.setTypeface(this,tvMakeCall);

        Utility.setTypefaceRegular(this,tvMessageHeader);
        Utility.setTypefaceRegular(this,tvEmailLabel);
        Utility.setTypefaceRegular(this,tvPhoneLabel);
    }

    protected void setToolbar()
    {
        android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;

    }

    @Override
    public void onClick(View v)
    {
        // Ids other than the two contact views fall through and are ignored.
        switch(v.getId()){

            case R.id.tvSendEmail:
                sendEmail();
                break;

            case R.id.tvMakeCall:
                makeCall();
                break;
        }
    }

    /**
     * Targets the Gmail compose activity by class name, addressed to emailId. If Gmail is missing,
     * startActivity throws and the user gets a toast.
     */
    void sendEmail()
    {
        try
        {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
            // setType clears the data set on the line above, and setData on the next line clears
            // the type again. The intent therefore ends with the mailto URI and no MIME type.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");
            emailIntent.setData(Uri.parse("mailto:" + emailId));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
            emailIntent.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for eDukaan application");
            emailIntent.putExtra(Intent.EXTRA_TEXT,  "");
            startActivity(emailIntent);
        }
        catch(Exception e){
            UtilityComman.showToastMessage(this,"An error occur please try again.");
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. If no
     * app can handle it, a toast is shown instead.
     */
    void makeCall(){
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + phoneNo));

        try {
            startActivity(phoneIntent);
        } catch (ActivityNotFoundException e) {
            UtilityComman.showToastMessage(this,"An error occur please try again.");
        }
    }
}

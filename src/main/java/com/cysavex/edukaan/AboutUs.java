/*
 * Builds the About us screen: it inflates the layout, styles the title and body text through
 * Utility, and installs the layout's toolbar as the action bar with an up arrow and no built-in
 * title, so the custom title text view is the only heading.
 */
package com.cysavex.edukaan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.Utility;

/**
 * The About us screen the drawers open: a few words about the app.
 */
public class AboutUs extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView tvTbTitle = (TextView) findViewById(R.id.tvTbTitle);
        tvTbTitle.setText("ABOUT US");
        Utility.setHeaderProperty(tvTbTitle, this);
        Utility.setTypeface(this, (TextView) findViewById(R.id.tvAboutUs));

        android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the one that opened it; true is returned
        // for every item, so no menu event goes on to default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

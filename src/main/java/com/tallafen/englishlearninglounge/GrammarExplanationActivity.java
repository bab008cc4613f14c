/*
 * Shows one grammar explanation. The starting intent carries the page title and its HTML under the
 * two extra keys read in onCreate, and the action bar's up arrow leads back.
 */
package com.tallafen.englishlearninglounge;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows one grammar page of a unit: its title and its HTML content
 */
public class GrammarExplanationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_explanation);
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("grammar_explanation_title"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = (WebView) findViewById(R.id.web_view);
        // The HTML is passed as a string, not a URL. Naming UTF-8 in both the MIME type and the
        // encoding keeps non-ASCII text readable.
        webView.loadDataWithBaseURL(null, extras.getString("grammar_explanation_content"), "text/html; charset=UTF-8;", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow does the same as Back, so the user returns to the screen that opened this
        // one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

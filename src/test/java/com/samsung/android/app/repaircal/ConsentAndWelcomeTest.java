/*
 * Robolectric tests of the consent and welcome screens and where their buttons and links lead.
 * Each screen is built with Robolectric, and the started activities are read from its shadow;
 * getNextStartedActivity removes the intent it returns, so every check sees the activity started
 * by the action just performed.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndWelcomeTest {

    @Test
    public void consentAgreeOpensPartsAndDisagreeOrUpCloses() {
        GcUserConsentActivity consent = Robolectric.buildActivity(GcUserConsentActivity.class).setup().get();
        TextView statement = consent.findViewById(R.id.user_consent_statement);
        assertTrue(statement.getText().toString().contains("https://account.vendor.example/membership/terms/privacypolicy"));
        // The statement must contain exactly two clickable links.
        assertEquals(2, ((Spanned) statement.getText()).getSpans(0, statement.length(), ClickableSpan.class).length);

        consent.findViewById(R.id.user_consent_agree_button).performClick();
        // Agreeing is expected to open the parts screen.
        assertEquals(GcPartsActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());

        consent.findViewById(R.id.user_consent_disagree_button).performClick();
        // Disagreeing on the same screen is expected to finish it.
        assertTrue(consent.isFinishing());

        // A new activity is built for the up button, because the first one is already finishing.
        GcUserConsentActivity up = Robolectric.buildActivity(GcUserConsentActivity.class).setup().get();
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
    }

    @Test
    public void welcomeLinksOpenConsentAndContinueOpensParts() {
        GcWelcomeActivity welcome = Robolectric.buildActivity(GcWelcomeActivity.class).setup().get();
        // Each of the two footer texts holds exactly one link, and each link opens the consent
        // screen.
        for (int footer : new int[] {R.id.welcome_bottom_description1, R.id.welcome_bottom_description2}) {
            TextView view = welcome.findViewById(footer);
            ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
            assertEquals(1, links.length);
            links[0].onClick(view);
            assertEquals(GcUserConsentActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
        // Continue leads past consent straight to the parts screen.
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GcPartsActivity.class.getName(), next.getComponent().getClassName());
    }
}

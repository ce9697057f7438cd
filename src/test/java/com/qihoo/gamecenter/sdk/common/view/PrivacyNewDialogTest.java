package com.qihoo.gamecenter.sdk.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.qihoo.gamecenter.sdk.common.util.PrivacyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNewDialogTest {

	@Test
	public void consentDialogLinksOpenTheTermsAndAgreementIsKept() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PrivacyNewDialog dialog = new PrivacyNewDialog(activity, null);
		dialog.setRightButton("同意", v -> PrivacyPrefs.setAgreed(activity, true));
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("用户协议和隐私政策", dialog.titleText.getText().toString());

		Spanned text = (Spanned) dialog.contentText.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		links[0].onClick(dialog.contentText);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(2049, page.getIntExtra("function_code", 0));
		assertEquals("http://terms.example/prod_use_agreement.html", page.getStringExtra("page_url"));

		assertFalse(PrivacyPrefs.isAgreed(activity));
		dialog.rightButton.performClick();
		assertTrue(PrivacyPrefs.isAgreed(activity));
	}
}

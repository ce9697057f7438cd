/*
 * Starts the game activity, which shows the privacy consent dialog during setup. It checks the
 * dialog title and that the text has two clickable links, the first of which starts a page
 * activity with function code 2049 and the user agreement URL.
 */
package com.qihoo.gamecenter.sdk.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNewDialogTest {

	@Test
	public void consentDialogLinksOpenTheTerms() {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The dialog is taken as the latest one shown, so this only works if setup opens no other
		// dialog after it.
		PrivacyNewDialog dialog = (PrivacyNewDialog) ShadowDialog.getLatestDialog();
		assertEquals("用户协议和隐私政策", dialog.titleText.getText().toString());

		Spanned text = (Spanned) dialog.contentText.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		links[0].onClick(dialog.contentText);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(2049, page.getIntExtra("function_code", 0));
		assertEquals("http://terms.example/prod_use_agreement.html", page.getStringExtra("page_url"));
	}
}

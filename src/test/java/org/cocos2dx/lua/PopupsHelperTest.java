/*
 * Tests PopupsHelper's alert and toast, which Lua opens with a JSON description and a callback id.
 * Each alert button sends that id whether it was the positive one, and the toast shows Lua's text
 * for the duration Lua chose.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupsHelperTest {

	@Test
	public void eachButtonTellsLuaWhichWasTapped() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The negative button's label is sent under the key titleNagative, and cancelable is
		// false.
		String params = "{\"title\":\"Quit?\",\"message\":\"Leave the table\",\"titleNagative\":\"Stay\",\"titlePositive\":\"Leave\",\"cancelable\":false}";
		PopupsHelper.alert(params, 70);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the table", shadowOf(dialog).getMessage().toString());
		assertEquals("Leave", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		PopupsHelper.alert(params, 71);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the clicks posted to the main looper before the Lua log is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[call 70 {\"positive\":true}, call 71 {\"positive\":false}]", LuaLog.calls(activity).toString());
	}

	@Test
	public void toastShowsLuasMessageForItsDuration() {
		Robolectric.buildActivity(AppActivity.class).setup();
		// Duration 0 is Toast.LENGTH_SHORT, whose value is 0.
		PopupsHelper.toast("Saved!", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}

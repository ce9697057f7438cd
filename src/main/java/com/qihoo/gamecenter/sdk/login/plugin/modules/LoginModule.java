/*
 * Builds the account and password form as a white vertical panel. It holds a title, an account
 * field prefilled with the last account, a masked password field and a full-width login button.
 * The button checks the account first and then the password, showing a toast for the first empty
 * one. Only when both are filled does it call the SubmitListener. The fields and button are
 * public, so the owner can read or adjust them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginView;

/**
 * 账号密码登录界面：两个输入框和登录按钮；有空项时提示，不提交
 */
public class LoginModule extends LinearLayout implements LoginView {
	public interface SubmitListener {
		void onSubmit(String account, String password);
	}

	public final EditText accountInput;
	public final EditText passwordInput;
	public final Button loginButton;

	public LoginModule(Context context, String title, String lastAccount, final SubmitListener listener) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		// 16dp in pixels, e.g. 16 * 1.5 = 24px on a density-1.5 screen.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(20);
		titleView.setText(title);
		addView(titleView);

		accountInput = new EditText(context);
		accountInput.setHint("账号");
		accountInput.setSingleLine(true);
		// Prefilled so a returning user only needs to type the password; an empty string leaves
		// the field blank.
		accountInput.setText(lastAccount);
		addView(accountInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		passwordInput = new EditText(context);
		passwordInput.setHint("密码");
		passwordInput.setSingleLine(true);
		// The password variation only masks input when combined with TYPE_CLASS_TEXT.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(passwordInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		loginButton = new Button(context);
		loginButton.setText("登录");
		addView(loginButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account is trimmed. The password is passed exactly as typed, so a
				// password of two spaces passes the empty check.
				String account = accountInput.getText().toString().trim();
				String password = passwordInput.getText().toString();
				// The account is checked first, so with both fields empty only the account prompt
				// appears.
				if (TextUtils.isEmpty(account)) {
					ToastUtil.showBottomToast(getContext(), "请输入账号");
				} else if (TextUtils.isEmpty(password)) {
					ToastUtil.showBottomToast(getContext(), "请输入密码");
				} else {
					// The listener is called on the UI thread with the trimmed account, and the
					// form itself stays on screen.
					listener.onSubmit(account, password);
				}
			}
		});
	}
}

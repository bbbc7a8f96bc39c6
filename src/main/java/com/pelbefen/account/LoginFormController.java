package com.pelbefen.account;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import unnamed.R;

/**
 * Runs the credentials form of R.layout.login_credentials: the login button registers the account
 * typed in (or updates it when it exists) and reports each stage through the callbacks; the cancel
 * button reports onCancelled. A non-zero style is the text appearance of the fields, a non-zero
 * color the background of the login button; the theme is already applied by the page's inflater
 * (BaseLoginFragment).
 */
public abstract class LoginFormController {
	protected final Context context;
	protected final View view;
	protected final AccountConfig config;
	protected final int styleRes;
	protected final int colorRes;

	private EditText serverField;
	private EditText userField;
	private EditText clientField;
	private EditText passwordField;

	public LoginFormController(Context context, View view, AccountConfig config, int styleRes, int themeRes, int colorRes) {
		this.context = context;
		this.view = view;
		this.config = config;
		this.styleRes = styleRes;
		this.colorRes = colorRes;
	}

	public void initialize() {
		serverField = view.findViewById(R.id.loginServer);
		userField = view.findViewById(R.id.loginUser);
		clientField = view.findViewById(R.id.loginClient);
		passwordField = view.findViewById(R.id.loginPassword);
		Button loginButton = view.findViewById(R.id.loginButton);

		if (styleRes != 0) {
			for (EditText field : new EditText[]{serverField, userField, clientField, passwordField}) {
				TextViewCompat.setTextAppearance(field, styleRes);
			}
		}
		if (colorRes != 0) {
			loginButton.setBackgroundColor(ContextCompat.getColor(context, colorRes));
		}

		loginButton.setOnClickListener(v -> login());
		view.findViewById(R.id.loginCancelButton).setOnClickListener(v -> onCancelled());
	}

	/**
	 * The account name joins user, client and server, so each combination is its own account.
	 */
	@NonNull
	private static String buildAccountName(String server, String user, String client) {
		return user + "@" + client + " (" + server + ")";
	}

	private void login() {
		String server = readField(serverField);
		String user = readField(userField);
		String client = readField(clientField);
		String password = passwordField.getText().toString();
		if (password.isEmpty()) {
			passwordField.setError(context.getString(R.string.login_field_required));
		}
		if (server == null || user == null || client == null || password.isEmpty()) {
			return;
		}

		onProgressStart();
		onUrlReceived(server);
		boolean verified = Patterns.WEB_URL.matcher(server).matches();
		onUrlVerified(verified);
		if (!verified) {
			serverField.setError(context.getString(R.string.login_invalid_server));
			onProgressEnd();
			return;
		}

		AccountAuthenticator authenticator = new AccountAuthenticator(context, config);
		String accountName = buildAccountName(server, user, client);
		if (authenticator.findAccount(accountName) != null) {
			authenticator.updateAccount(accountName, server, user, client, password, "");
			onAccountUpdated(authenticator.findAccount(accountName));
		} else if (authenticator.registerAccount(accountName, server, user, client, password, "")) {
			onAccountRegistered(authenticator.findAccount(accountName));
		}
		onProgressEnd();
	}

	/**
	 * The trimmed text of a field, or null with an error shown on the field when it is empty.
	 */
	private String readField(EditText field) {
		String text = field.getText().toString().trim();
		if (text.isEmpty()) {
			field.setError(context.getString(R.string.login_field_required));
			return null;
		}
		return text;
	}

	public abstract void onProgressStart();

	public abstract void onUrlVerified(boolean isVerified);

	public abstract void onProgressEnd();

	public abstract void onCancelled();

	public abstract void onUrlReceived(@NonNull String url);

	public abstract void onAccountRegistered(Object account);

	public abstract void onAccountUpdated(Object account);
}

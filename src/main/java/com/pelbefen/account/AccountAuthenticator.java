package com.pelbefen.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ActionNames;
import unnamed.AppLog;
import unnamed.AppSettings;
import unnamed.NetworkUtils;
import unnamed.PasswordCipher;

/**
 * Stores accounts of config's type in AccountManager. The password, access token, refresh token
 * and code are kept encrypted with PasswordCipher under the account's "Iv" and "Salt" user data,
 * and every getter decrypts with the current pair. Any write that replaces Iv and Salt must
 * re-encrypt each encrypted field it wants to stay readable.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
	// Variables
	private final Context context;
    private final AccountManager accountManager;
    private final AccountConfig config;

	public AccountAuthenticator(@NonNull Context context, @NonNull AccountConfig accountConfig) {
		super(context);
		this.context = context;
        this.accountManager = AccountManager.get(context);
        this.config = accountConfig;
	}

	/**
	 * Apart from addAccount, the authenticator operations here return null.
	 */
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) {
		// The account manager starts the activity in KEY_INTENT; the response rides along in its
		// extras.
		Intent intent = new Intent(context, config.getActivityClass());
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

		Bundle returnBundle = new Bundle();
		returnBundle.putParcelable(AccountManager.KEY_INTENT, intent);

		return returnBundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle bundle) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle bundle) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle bundle) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}

	/**
	 * Register an account (without tokens)
	 * @param accountName Name of the account
	 * @param webserviceUrl Web service URL
	 * @param username The username
	 * @param client The client
	 * @param password The password linked to the account
	 * @param userType User type
	 * @return Returns true if registration was successful
     */
    public boolean registerAccount(String accountName, String webserviceUrl, String username, String client, String password, String userType) {
		// With no tokens, the stored bundle holds username and client instead of tokens.
		return registerAccount(accountName, webserviceUrl, username, client, password, userType, null, null, null);
	}

	/**
	 * Register an account (with tokens)
	 * @param accountName Name of the account
	 * @param webserviceUrl Web service URL
	 * @param username The username
	 * @param client The client
	 * @param password The password linked to the account
	 * @param userType User type
	 * @param accessToken Access Token
	 * @param code Code
	 * @param refreshToken Refresh Token
	 * @return Returns true if registration was successful
     */
	public boolean registerAccount(String accountName, String webserviceUrl, String username, String client, String password,
                                   String userType, String accessToken, String code, String refreshToken) {
		boolean result = false;

		// A null or empty name registers nothing and returns false.
		if (accountName != null && !accountName.isEmpty()) {
            Account account = new Account(accountName, config.getAccountType());

			// A new Iv and Salt per account; they go into the user data so the getters can decrypt
			// later.
			String iv = PasswordCipher.generateIv();
			String salt = PasswordCipher.generateSalt();

            Bundle userData = buildAccountBundle(webserviceUrl, username, client, userType, accessToken, code, refreshToken, iv, salt);

            // addAccountExplicitly returns false if the account cannot be added, e.g. it already
            // exists; the broadcast below is sent either way.
            result = accountManager.addAccountExplicitly(account, PasswordCipher.encrypt(password, iv, salt, context), userData);

			new UpdateAccountsTask().execute(new String[]{accountName});
		}

		return result;
	}

	/**
	 * Clear the password of the account
	 * @param accountName Name of the account
     */
	public void resetAccount(String accountName) {
		// Passing null keeps the stored URL, client, username and user type; only the password is
		// replaced, under a new Iv and Salt.
		updateAccount(accountName, null, null, null, "", null, null, null, null);
	}

	/**
	 * Set tokens to null
	 * @param accountName Name of the account
     */
	public void clearTokens(String accountName) {
        // Only the token fields are cleared; Iv, Salt and the password stay, so the password
        // remains readable.
        Account account = new Account(accountName, config.getAccountType());
        accountManager.setUserData(account, "accessToken", null);
        accountManager.setUserData(account, "refreshToken", null);
        accountManager.setUserData(account, "code", null);
	}

	/**
	 * Update an account (without tokens)
	 * @param accountName Name of the account
	 * @param webserviceUrl Web service URL
	 * @param username The username
	 * @param client The client
	 * @param password The password linked to the account
	 * @param userType User type
     */
	public void updateAccount(String accountName, String webserviceUrl, String username, String client, String password, String userType) {
		// With no tokens, username and userType are written when they are non-null.
		updateAccount(accountName, webserviceUrl, username, client, password, userType, null, null, null);
	}

	/**
	 * Update an account (with tokens)
	 * @param accountName Name of the account
	 * @param webserviceUrl Web service URL
	 * @param username The username
	 * @param client The client
	 * @param password The password linked to the account
	 * @param userType User type
	 * @param accessToken Access Token
	 * @param code Code
	 * @param refreshToken Refresh Token
     */
	public void updateAccount(String accountName, String webserviceUrl, String username, String client, String password,
                              String userType, String accessToken, String code, String refreshToken) {

		if (accountName != null && !accountName.isEmpty()) {
            Account account = new Account(accountName, config.getAccountType());

			// Old values are decrypted here, before Iv and Salt are replaced below; read
			// afterwards, they would be decrypted with the new pair.
			String oldCode = getCode(accountName);
			String oldRefreshToken = getRefreshToken(accountName);
			String oldAccessToken = getAccessToken(accountName);

			// Every update makes a new Iv and Salt and re-encrypts the password with them.
			String iv = PasswordCipher.generateIv();
            accountManager.setUserData(account, "Iv", iv);
			String salt = PasswordCipher.generateSalt();
            accountManager.setUserData(account, "Salt", salt);
            accountManager.setPassword(account, PasswordCipher.encrypt(password, iv, salt, context));

			// A null URL or client leaves the stored value unchanged.
			if (webserviceUrl != null) {
                accountManager.setUserData(account, "webserviceUrl", webserviceUrl);
			}

			if (client != null) {
                accountManager.setUserData(account, "client", client);
			}

			// If any token is given, all three are rewritten under the new Iv and Salt, and
			// missing ones fall back to the old values. In that case username and userType are not
			// written.
			if ((accessToken != null && !accessToken.isEmpty()) || (code != null && !code.isEmpty()) || (refreshToken != null && !refreshToken.isEmpty())) {
                // Tokens
                if (accessToken != null && !accessToken.isEmpty()) {
                    accountManager.setUserData(account, "accessToken", PasswordCipher.encrypt(accessToken, iv, salt, context));
                } else {
                    accountManager.setUserData(account, "accessToken", PasswordCipher.encrypt(oldAccessToken, iv, salt, context));
                }
                if (code != null && !code.isEmpty()) {
                    accountManager.setUserData(account, "code", PasswordCipher.encrypt(code, iv, salt, context));
                } else {
                    accountManager.setUserData(account, "code", PasswordCipher.encrypt(oldCode, iv, salt, context));
                }
                if (refreshToken != null && !refreshToken.isEmpty()) {
                    accountManager.setUserData(account, "refreshToken", PasswordCipher.encrypt(refreshToken, iv, salt, context));
                } else {
                    accountManager.setUserData(account, "refreshToken", PasswordCipher.encrypt(oldRefreshToken, iv, salt, context));
                }
			} else {
				// Without tokens, the stored ones are re-encrypted under the new Iv and Salt, and
				// username and userType are written in plain text.
                accountManager.setUserData(account, "accessToken", PasswordCipher.encrypt(oldAccessToken, iv, salt, context));
                accountManager.setUserData(account, "code", PasswordCipher.encrypt(oldCode, iv, salt, context));
                accountManager.setUserData(account, "refreshToken", PasswordCipher.encrypt(oldRefreshToken, iv, salt, context));
				if (username != null) {
                    accountManager.setUserData(account, "username", username);
				}

				if (userType != null) {
                    accountManager.setUserData(account, "userType", userType);
				}
			}

            // Written in NetworkUtils.DATE_FORMAT so getLastChangeDate can parse it back.
            accountManager.setUserData(account, "lastChangeDate", NetworkUtils.DATE_FORMAT.format(Calendar.getInstance().getTime()));

			new UpdateAccountsTask().execute(new String[]{accountName});
		}
	}

	/**
	 * Update only the tokens of an account
	 * @param accountName Name of the account
	 * @param refreshToken Refresh Token
     * @param accessToken Access Token
     */
	public void updateTokens(final String accountName, String refreshToken, String accessToken) {
		if (accountName != null && !accountName.isEmpty()) {
            Account account = new Account(accountName, config.getAccountType());

			// Code, password and tokens are read under the old Iv and Salt before these are replaced,
			// then re-encrypted with the new pair further down.
			String oldCode = getCode(accountName);
			String password = getPassword(accountName);
			String oldAccessToken = getAccessToken(accountName);
			String oldRefreshToken = getRefreshToken(accountName);

			String iv = PasswordCipher.generateIv();
            accountManager.setUserData(account, "Iv", iv);
			String salt = PasswordCipher.generateSalt();
            accountManager.setUserData(account, "Salt", salt);

			// Tokens
			if (accessToken != null && !accessToken.isEmpty()) {
                accountManager.setUserData(account, "accessToken", PasswordCipher.encrypt(accessToken, iv, salt, context));
			} else {
                accountManager.setUserData(account, "accessToken", PasswordCipher.encrypt(oldAccessToken, iv, salt, context));
			}
			if (refreshToken != null && !refreshToken.isEmpty()) {
                accountManager.setUserData(account, "refreshToken", PasswordCipher.encrypt(refreshToken, iv, salt, context));
			} else {
                accountManager.setUserData(account, "refreshToken", PasswordCipher.encrypt(oldRefreshToken, iv, salt, context));
			}

            // Store old code and password as well, based on the new values
            accountManager.setUserData(account, "code", PasswordCipher.encrypt(oldCode, iv, salt, context));
            accountManager.setPassword(account, PasswordCipher.encrypt(password, iv, salt, context));

			// Store change date
            accountManager.setUserData(account, "lastChangeDate", NetworkUtils.DATE_FORMAT.format(Calendar.getInstance().getTime()));

			new UpdateAccountsTask().execute(new String[]{accountName});
		}
	}

	// <editor-fold desc="Helpers">

	/**
	 * Remove an account
	 * @param accountName Name of the account
     */
	public void removeAccount(final String accountName) {
		// If several accounts share the name, the last match in the list is removed.
		if (accountName != null && !accountName.isEmpty()) {
			Account[] accounts = accountManager.getAccountsByType(config.getAccountType());

			Account account = null;
			for (Account a : accounts) {
				if (a.name.compareTo(accountName) == 0) {
					account = a;
				}
			}

			if (account != null) {
                // API 22 added the four-argument removeAccount; older devices only have the
                // three-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccount(account, null, null);
                } else {
                    accountManager.removeAccount(account, null, null, null);
                }

				// Broadcast only when a matching account was removed.
				new UpdateAccountsTask().execute(new String[]{accountName});
			}
		}
	}

	/**
	 * Get all the available accounts
	 * @return All the available accounts
     */
	@Nullable
	public Account[] getAccounts() {
		// getAccountsByType returns an empty array, not null, when no account of this type exists.
		if (accountManager != null && config != null) {
            return accountManager.getAccountsByType(config.getAccountType());

		} else {
			return null;
		}
	}

	/**
	 * Get Account names from all the available accounts
	 * @return Account names from all the available accounts
     */
	@NonNull
	public List<String> getAccountNames() {
		// Names keep the order in which AccountManager returned the accounts.
		List<String> result = new ArrayList<>();

		Account[] accounts = getAccounts();
		for (Account a : accounts) {
			result.add(a.name);
		}

		return result;
	}

	/**
	 * Finds the account associated to the given account name
	 * @param accountName Name of the account
	 * @return Account associated to the given account name
     */
	@Nullable
	public Account findAccount(String accountName) {
		// Returns the first account whose name matches exactly and case-sensitively; removeAccount
		// uses the last match instead.
		if (accountName != null && !accountName.isEmpty() && accountManager != null && config != null) {
            Account[] accounts = accountManager.getAccountsByType(config.getAccountType());
			for (Account account : accounts) {
				try {
					if (account.name.compareTo(accountName) == 0) {
						return account;
					}

				} catch (NullPointerException e) {
                    AppLog.error(this.getClass().getName(), e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Get the web service URL of the given account (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return Web service URL
     */
	@Nullable
	public String getWebserviceUrl(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
            return accountManager.getUserData(account, "webserviceUrl");
		}
		return null;
	}

	/**
	 * Get the username of the given account (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return End user account name
     */
	@Nullable
	public String getUsername(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
			return accountManager.getUserData(account, "username");
		}
		return null;
	}

	/**
	 * Get the company/client of the given account (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return Company/Client
     */
	@Nullable
	public String getClient(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
			return accountManager.getUserData(account, "client");
		}
		return null;
	}

	/**
	 * Get the password of the given account (stored as password of the account, for this reason the account is given as parameter).
	 * @param accountName Name used to identify the user account
	 * @return User password
     */
	@Nullable
	public String getPassword(String accountName) {
		Account account = findAccount(accountName);
		// The password is decrypted with the account's current Iv and Salt.
		if (account != null && accountManager.getPassword(account) != null) {
			return PasswordCipher.decrypt(
                accountManager.getPassword(account),
                accountManager.getUserData(account, "Iv"),
                accountManager.getUserData(account, "Salt"),
                context);
		}
		return null;
	}

	/**
	 * Get the user type of the given account (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return User type
     */
	@Nullable
	public String getUserType(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
			return accountManager.getUserData(account, "userType");
		}
		return null;
	}

	/**
	 * Get the security code of the given account (stored as User Data of the account, for this reason the account is given as parameter),
	 * @param accountName Name used to identify the user account
	 * @return Security code
     */
	@Nullable
	public String getCode(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
			// The stored code is encrypted, so it is decrypted with the current Iv and Salt rather
			// than returned raw.
			return PasswordCipher.decrypt(
                accountManager.getUserData(account, "code"),
                accountManager.getUserData(account, "Iv"),
                accountManager.getUserData(account, "Salt"),
                context);
		}
		return null;
	}

	/**
	 * Returns true if the account named after the current app has an Access Token for OAuth
	 * @return True if the account named after the current app has an Access Token for OAuth, otherwise false
     */
	public boolean hasAccessToken() {
		// The account checked is the one named after getAppName's package-to-name mapping; other
		// accounts are not looked at.
		String appName = getAppName();
		return getAccessToken(appName) != null && !getAccessToken(appName).isEmpty();
	}

	/**
	 * Get the Access Token of the given account, for OAuth (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return Access token
     */
	@Nullable
	public String getAccessToken(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
			return PasswordCipher.decrypt(
                accountManager.getUserData(account, "accessToken"),
                accountManager.getUserData(account, "Iv"),
                accountManager.getUserData(account, "Salt"),
                context);
		}
		return null;
	}

	/**
	 * Get the Refresh Token of the given account, for OAuth (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return Refresh Token
     */
	@Nullable
	public String getRefreshToken(String accountName) {
		Account account = findAccount(accountName);
		if (account != null) {
			return PasswordCipher.decrypt(
                accountManager.getUserData(account, "refreshToken"),
                accountManager.getUserData(account, "Iv"),
                accountManager.getUserData(account, "Salt"),
                context);
		}
		return null;
	}

	/**
	 * Get last change date of an account change (stored as User Data of the account, for this reason the account is given as parameter)
	 * @param accountName Name used to identify the user account
	 * @return Last change date of an account change
     */
	@Nullable
	public Date getLastChangeDate(String accountName) {
		// Stays null when the account is missing or the stored date does not parse.
		Date result = null;

		Account account = findAccount(accountName);
		if (account != null) {
			try {
				result = NetworkUtils.DATE_FORMAT.parse(accountManager.getUserData(findAccount(accountName), "lastChangeDate"));

			} catch (ParseException pe) {}
		}

		return result;
	}

	// </editor-fold>

	/**
	 * Asynchronous task that broadcasts an accounts update, flagging whether the changed account is the default one
     */
	private class UpdateAccountsTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] objects) {
			return isDefaultAccount((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object result) {
			broadcastResult((Boolean) result);
		}

		/**
		 * Runs off the main thread and waits 500 ms before comparing. An interrupted sleep is
		 * logged and the check still runs.
		 */
		protected Boolean isDefaultAccount(String... accounts) {
			String defaultAccount = new AppSettings(context).getDefaultAccount();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLog.error(this.getClass().getName(), e.toString());
            }

            // True only when the first name equals the default account exactly.
            return accounts != null && accounts.length > 0 && accounts[0] != null && accounts[0].compareTo(defaultAccount) == 0;
		}

		/**
		 * Runs on the main thread after doInBackground; the default-account flag goes out as a
		 * boolean extra.
		 */
		protected void broadcastResult(Boolean result) {
			Intent intent = new Intent(ActionNames.resolve(context, "com.pelbefen.UPDATE_ACCOUNTS"));
			intent.putExtra(ActionNames.resolve(context, "com.pelbefen.UPDATE_ACCOUNTS.IS_DEFAULT"), result);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Initial user data for addAccountExplicitly. URL, user type, change date, Iv and Salt are
	 * always set. If any token is non-empty, only non-empty tokens are stored, encrypted, and
	 * username and client are left out; otherwise username and client are stored in plain text. Iv
	 * and Salt must be the pair used to encrypt the password.
	 */
	@NonNull
	private Bundle buildAccountBundle(String webserviceUrl, String username, String client, String userType, String accessToken, String code,
										String refreshToken, String iv, String salt) {
		Bundle result = new Bundle();
		result.putString("webserviceUrl", webserviceUrl);

		if ((accessToken != null && !accessToken.isEmpty()) || (code != null && !code.isEmpty()) || (refreshToken != null && !refreshToken.isEmpty())) {
			// Tokens
			if (accessToken != null && !accessToken.isEmpty()) {
				result.putString("accessToken", PasswordCipher.encrypt(accessToken, iv, salt, context));
			}
			if (code != null && !code.isEmpty()) {
				result.putString("code", PasswordCipher.encrypt(code, iv, salt, context));
			}
			if (refreshToken != null && !refreshToken.isEmpty()) {
				result.putString("refreshToken", PasswordCipher.encrypt(refreshToken, iv, salt, context));
			}

		} else {
			// Username and client
			result.putString("username", username);
			result.putString("client", client);
		}

		result.putString("userType", userType);
		result.putString("lastChangeDate", NetworkUtils.DATE_FORMAT.format(Calendar.getInstance().getTime()));
		result.putString("Iv", iv);
		result.putString("Salt", salt);
		return result;
	}

	@NonNull
	public String getAppName() {
		String result;

		switch(context.getPackageName()) {
			case "com.pelbefen.tasks":
				result = "UNIT4 Tasks";
				break;
			case "com.pelbefen.timesheet":
				result = "UNIT4 Timesheets";
				break;
			case "com.pelbefen.expenses":
				result = "UNIT4 Expenses";
				break;
			case "com.pelbefen.tasks.citrix":
				result = "UNIT4 Tasks MDM";
				break;
			case "com.pelbefen.timesheet.citrix":
				result = "UNIT4 Timesheets MDM";
				break;
			case "com.pelbefen.expenses.citrix":
				result = "UNIT4 Expenses MDM";
				break;
			case "com.pelbefen.tasks.coda":
				result = "UNIT4 Financials Tasks";
				break;
			default:
				result = "UNIT4";
				break;
		}

		return result;
	}
}

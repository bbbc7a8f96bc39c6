/*
 * Login page that inflates the credentials layout and, once that view exists, attaches a form
 * controller built from the inherited config and the style, theme and color resources.
 */
package com.pelbefen.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import unnamed.R;

public class CredentialsFragment extends BaseLoginFragment {
	public String hostUrl;
	public boolean autoLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_credentials, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupView(view);
	}

	private void setupView(View v) {
		// The controller is built here rather than in onCreateView because it needs the inflated
		// view. Config and the resource fields must already be set on the fragment, as LoginFlow
		// does before adding it.
		formController = new LoginFormController(requireContext(), v, config, styleRes, themeRes, colorRes) {
			@Override
			public void onProgressStart() {

			}

			@Override
			public void onUrlVerified(boolean isVerified) {

			}

			@Override
			public void onProgressEnd() {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onUrlReceived(@NonNull String url) {

			}

			@Override
			public void onAccountRegistered(Object account) {

			}

			@Override
			public void onAccountUpdated(Object account) {

			}
		};

		// initialize runs only after the controller holds the view, config and resources.
		formController.initialize();
	}
}

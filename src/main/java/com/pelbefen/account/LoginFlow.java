/*
 * Drives the login screens by swapping pages into the activity's login container. Each new page
 * gets the shared config, the style, theme and color resources, and this flow as its step
 * listener. showStep opens any step directly, and a page reporting completion moves the flow to
 * the credentials step.
 */
package com.pelbefen.account;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import unnamed.LoginStepListener;
import unnamed.R;

public class LoginFlow implements LoginStepListener {
	protected AppCompatActivity activity;
	protected AccountConfig config;
	protected int styleRes;
	protected int themeRes;
	protected int colorRes;

	private final boolean enabled;

	public LoginFlow(AppCompatActivity activity, @NonNull AccountConfig config, boolean enabled, int styleRes, int themeRes, int colorRes) {
		this.activity = activity;
		this.config = config;
        this.enabled = enabled;
        this.styleRes = styleRes;
        this.themeRes = themeRes;
        this.colorRes = colorRes;
	}

	public void showStep(int step) {
		openStep(step);
	}

	// <editor-fold desc="LoginStepListener">

	@Override
	public void onStepCompleted() {
		openStep(1);
	}

	@Override
	public void onStepCancelled() {

	}

	// </editor-fold>

	/**
	 * Shows the page of the given login step (step 1 is the credentials page)
     */
	@SuppressLint("CommitTransaction")
	private void openStep(int step) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

		// Any step other than 1, including 0, gets the start page.
		BaseLoginFragment frag = new LoginStartFragment();
		if (step == 1) {
			frag = new CredentialsFragment();
		}

		frag.styleRes = styleRes;
		frag.themeRes = themeRes;
		frag.colorRes = colorRes;
		frag.config = config;
		frag.listener = this;

		// replace drops the page currently in the container. The tag is the step number, for
		// example "1" for credentials. No back-stack entry is added, so Back does not return to
		// the previous step.
		transaction.replace(R.id.loginContainer, frag, String.valueOf(step));
		transaction.commit();
	}
}

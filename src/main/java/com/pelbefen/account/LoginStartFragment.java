package com.pelbefen.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.R;

/**
 * The first login page; its button completes the step.
 */
public class LoginStartFragment extends BaseLoginFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_start, container, false);
		view.findViewById(R.id.loginStartButton).setOnClickListener(v -> listener.onStepCompleted());
		return view;
	}
}

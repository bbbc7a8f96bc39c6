package com.pelbefen.account;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import unnamed.LoginStepListener;

/**
 * A login page. LoginFlow sets the style, theme and color resources, the config and the listener
 * before the page is added; a non-zero theme is applied to the page's views.
 */
public class BaseLoginFragment extends Fragment {
	public int styleRes;
	public int themeRes;
	public int colorRes;
	public AccountConfig config;
	public LoginStepListener listener;
	protected LoginFormController formController;

	@NonNull
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		if (themeRes != 0) {
			return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeRes));
		}
		return inflater;
	}
}

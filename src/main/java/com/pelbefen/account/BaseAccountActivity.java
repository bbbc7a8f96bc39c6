package com.pelbefen.account;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of the login pages that LoginFlow places in R.id.loginContainer.
 */
public class BaseAccountActivity extends AppCompatActivity {
}

/*
 * Hosts this app's about page and names TasksPasslockInputActivity as its passlock activity class.
 */
package com.pelbefen.tasks.preference.screen;

import com.pelbefen.preference.screen.BaseAboutActivity;

import unnamed.AboutPage;
import unnamed.BaseFragment;

public class TasksAboutActivity extends BaseAboutActivity {

    @Override
    protected BaseFragment createFragment() {
        return new AboutPage();
    }

    @Override
    public Class<?> getPasslockActivityClass() {
        return TasksPasslockInputActivity.class;
    }

}

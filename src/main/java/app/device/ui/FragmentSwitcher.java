/*
 * Switches fragments inside R.id.main_frame by tag. It reuses a fragment that the FragmentManager
 * already holds under the tag, or asks FragmentFactory for a new one, then builds one transaction
 * that shows, replaces or adds it. currentFragment remembers the last target so that a type-1
 * switch can hide it.
 */
package app.device.ui;

import com.zalderen.app.R;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentSwitcher {
    private FragmentManager fragmentManager = null;

    private FragmentFactory factory = null;

    private Fragment currentFragment = null;

    private AboutFragment.AboutListener listener;

    public FragmentSwitcher(FragmentManager fm, FragmentFactory factory, AboutFragment.AboutListener listener) {
        this.fragmentManager = fm;
        this.factory = factory;
        this.listener = listener;
    }

    public void navigate(String tag, int type, boolean addToBackStack) {
        this.navigateWithArgs(tag, type, addToBackStack, null);
    }

    // type 0 replaces the panel content, type 1 adds on top and hides the current fragment.
    public void navigateWithArgs(String tag, int type, boolean addToBackStack, Bundle bundle) {
        Fragment toFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ftx = this.fragmentManager.beginTransaction();
        if (toFragment != null) {
            // Type 0 still replaces: the other fragments in the panel are removed, this one kept.
            if (type == 0) {
                ftx.replace(R.id.main_frame, toFragment, tag);
            }
            ftx.show(toFragment);
        } else {
            toFragment = this.factory.createFragment(tag);
            if (toFragment == null) {
                return;
            } else {
                if (type == 0) {
                    ftx.replace(R.id.main_frame, toFragment, tag);
                } else {
                    ftx.add(R.id.main_frame, toFragment, tag);
                }
            }
        }

        // Hiding applies only to type 1, because a replace has already removed the other fragments
        // from the panel.
        if (type == 1 && currentFragment != null && currentFragment != toFragment) {
            ftx.hide(currentFragment);
        }

        // Arguments are attached before commit, so a newly created target reads them through
        // getArguments in its onCreate.
        if (bundle != null) {
            toFragment.setArguments(bundle);
        }

        this.currentFragment = toFragment;
        if (addToBackStack) {
            ftx.addToBackStack(null);
        }
        // commit is asynchronous: the switch happens on a later main-thread pass, not before this
        // method returns.
        ftx.commit();

    }
}

package app.device.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.v_2;

/**
 * Owns one fragment transaction per navigation and remembers the last shown fragment for type 1
 * hiding.
 */
public class FragmentSwitcher {
    private n_2 fragmentManager = null;

    private FragmentFactory factory = null;

    private Fragment currentFragment = null;

    private AboutFragment.AboutListener listener;

    public FragmentSwitcher(n_2 fm, FragmentFactory factory, AboutFragment.AboutListener listener) {
        this.fragmentManager = fm;
        this.factory = factory;
        this.listener = listener;
    }

    public void navigate(String tag, int type, boolean addToBackStack) {
        this.navigateWithArgs(tag, type, addToBackStack, null);
    }

    // type 0 replaces the panel content, type 1 adds on top and hides the current fragment.
    public void navigateWithArgs(String tag, int type, boolean addToBackStack, Bundle bundle) {
        // An existing fragment under this tag is reused and shown instead of being created again,
        // keeping its state.
        Fragment toFragment = fragmentManager.g0(tag);
        v_2 ftx = this.fragmentManager.l();
        if (toFragment != null) {
            ftx.q(toFragment);
        } else {
            toFragment = this.factory.createFragment(tag);
            if (toFragment == null) {
                return;
            } else {
                if (type == 0) {
                    ftx.o(2131230968, toFragment, tag);
                } else {
                    ftx.b(2131230968, toFragment, tag);
                }
            }
        }

        // Only type 1 hides the previous fragment; type 0 has already replaced it, and hiding a
        // fragment behind itself would leave the screen blank.
        if (type == 1 && currentFragment != null && currentFragment != toFragment) {
            ftx.l(currentFragment);
        }

        if (bundle != null) {
            // Arguments are set before commit; on a reused fragment this replaces its earlier
            // arguments.
            toFragment.u1(bundle);
        }

        this.currentFragment = toFragment;
        if (addToBackStack) {
            // A null name puts the transaction on the back stack without a name.
            ftx.e(null);
        }
        ftx.f();

    }
}

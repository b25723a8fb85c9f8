/*
 * Maps a navigation tag to a newly created fragment, with one class per tag. FragmentSwitcher
 * calls it only when its FragmentManager holds no fragment under that tag.
 */
package app.device.ui;

import androidx.fragment.app.Fragment;

public class FragmentFactory {
    protected FragmentSwitcher navigator = null;

    /**
     * Returns null for an unknown tag, and FragmentSwitcher then abandons the switch. The tag must
     * be non-null because equals is called on it.
     */
    public Fragment createFragment(String tag) {
        Fragment fragment = null;
        if (tag.equals("tag.step.view.1")) {
            fragment = new StepTwoFragment();
        } else if (tag.equals("tag.step.view.2")) {
            fragment = new SearchingFragment();
        } else if (tag.equals("tag.tab.add.device.view")) {
            fragment = new AddDeviceFragment();
        } else if (tag.equals("tag.tab.device.control.t42905.view")) {
            fragment = new ControlFragment();
        } else if (tag.equals("tag.tab.device.control.w09560.view")) {
            fragment = new SeatHeaterFragment();
        } else if (tag.equals("tag.tab.device.control.yf200.view")) {
            fragment = new DeviceControlFragment();
        } else if (tag.equals("tag.tab.device.list.view")) {
            fragment = new DeviceListFragment();
        } else if (tag.equals("tag.tab.setting.view")) {
            fragment = new DeviceSettingsFragment();
        } else if (tag.equals("tag.tab.info.view")) {
            fragment = new AboutFragment();
        }
        return fragment;
    }

    public void setNavigator(FragmentSwitcher manager) {
        this.navigator = manager;
    }
}

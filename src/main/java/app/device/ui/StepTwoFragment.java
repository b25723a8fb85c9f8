/*
 * Second step of the add-device flow: inflates its layout, sets a header with a back arrow, and
 * looks up the step row and image. Tapping the step row navigates to the "tag.step.view.2" screen
 * through the navigator; the image is looked up but not otherwise used here.
 */
package app.device.ui;

import com.zalderen.app.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StepTwoFragment extends BaseFragment {
    private RelativeLayout nextLayout;
    private ImageView stepImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_step_two, container, false);

        initHeader(view, -1, R.drawable.ic_arrow_back);
        nextLayout = view.findViewById(R.id.ll_step_two);
        stepImage = view.findViewById(R.id.item_step_two);

        nextLayout.setOnClickListener(v -> openStepTwo(v));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void openStepTwo(View v) {
        navigator.navigate("tag.step.view.2", 0, false);
    }

}

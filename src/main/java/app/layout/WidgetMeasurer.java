/*
 * Pins a child widget sized MATCH_PARENT to its parent's edges in a constraint solver system, one
 * axis at a time. For each axis where the parent is not WRAP_CONTENT and the child is
 * MATCH_PARENT, it creates solver variables for both anchors and fixes them to the near margin and
 * the parent size minus the far margin. It then marks that axis resolution 2 and stores the
 * dimension; other axes keep resolution -1.
 */
package app.layout;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

public abstract class WidgetMeasurer {

    /**
     * True only when every bit of flag is set: flags 0b0110 with flag 0b0010 gives true, with flag
     * 0b1010 gives false.
     */
    public static final boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
    
    static boolean[] measureFlags = new boolean[3];
    
    static void measureMatchParent(ConstraintWidgetContainer parent,
                                           LinearSystem system, ConstraintWidget widget) {
        widget.mHorizontalResolution = -1;
        widget.mVerticalResolution = -1;

        if (parent.mListDimensionBehaviors[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && widget.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int l = widget.mLeft.mMargin;
            // Example: parent width 400, left margin 16 and right margin 24 give l = 16 and r =
            // 376.
            int r = parent.getWidth() - widget.mRight.mMargin;

            system.createObjectVariable(widget.mLeft);
            system.createObjectVariable(widget.mRight);

            system.addEquality(widget.mLeft.getSolverVariable(), l);
            system.addEquality(widget.mRight.getSolverVariable(), r);

            widget.mHorizontalResolution = 2;
            widget.setHorizontalDimension(l, r);
        }
        if (parent.mListDimensionBehaviors[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                && widget.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int t = widget.mTop.mMargin;
            int b = parent.getHeight() - widget.mBottom.mMargin;

            system.createObjectVariable(widget.mTop);
            system.createObjectVariable(widget.mBottom);
            system.addEquality(widget.mTop.getSolverVariable(), t);
            system.addEquality(widget.mBottom.getSolverVariable(), b);
            // Baseline is pinned as well when there is a baseline offset or the widget is gone
            if (widget.getBaselineDistance() > 0|| widget.getVisibility() == ConstraintWidget.GONE) {
                system.createObjectVariable(widget.mBaseline);
                // The baseline is placed at the top anchor plus the baseline distance, so a
                // distance of 0 on a gone widget pins it to the top.
                system.addEquality(widget.mBaseline.getSolverVariable(), t + widget.getBaselineDistance());
            }
            widget.mVerticalResolution = 2;
            widget.setVerticalDimension(t, b);
        }
    }
}

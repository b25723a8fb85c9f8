package app.layout;

import app.layout.solver.LinearSystem;

/**
 * Static helpers for pinning a child's edges when its parent has a fixed size on an axis.
 */
public abstract class WidgetMeasurer {

    /**
     * True only when every bit of flag is set in flags, so a multi-bit flag needs all its bits.
     */
    public static final boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
    
    static boolean[] measureFlags = new boolean[3];
    
    /**
     * Fixes a MATCH_PARENT child directly to the parent's bounds, but only on an axis where the
     * parent is not WRAP_CONTENT, since a wrapping parent has no final size yet.
     */
    static void measureMatchParent(ParentWidget parent,
                                           LinearSystem system, ConstraintWidget widget) {
        widget.n = -1;
        widget.o = -1;

        if (parent.S[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && widget.S[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int l = widget.H.g;
            // Right edge is the parent width minus the right margin, e.g. width 300 and margin 16
            // give 284.
            int r = parent.R() - widget.J.g;

            widget.H.i = system.q(widget.H);
            widget.J.i = system.q(widget.J);

            system.f(widget.H.i, l);
            system.f(widget.J.i, r);

            // The value 2 is stored on this axis only after both edges are fixed; -1 above marks
            // an axis left unresolved.
            widget.n = 2;
            widget.y0(l, r);
        }
        if (parent.S[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                && widget.S[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int t = widget.I.g;
            // Bottom edge is the parent height minus the bottom margin.
            int b = parent.v() - widget.K.g;

            widget.I.i = system.q(widget.I);
            widget.K.i = system.q(widget.K);
            system.f(widget.I.i, t);
            system.f(widget.K.i, b);
            // Baseline is pinned as well when there is a baseline offset or the widget is gone
            if (widget.e0 > 0|| widget.Q() == 8) {
                widget.L.i = system.q(widget.L);
                system.f(widget.L.i, t + widget.e0);
            }
            widget.o = 2;
            widget.O0(t, b);
        }
    }
}

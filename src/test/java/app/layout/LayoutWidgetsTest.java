/*
 * Tests ContainerWidget's child bookkeeping, WidgetMeasurer's bit test and
 * WidgetMeasurer.measureMatchParent against the ConstraintLayout core solver. The measuring tests
 * build a widget with fixed margins and let measureMatchParent add equations to a LinearSystem.
 * They then minimize it and read back anchor values and the widget's resolved frame.
 */
package app.layout;

import static androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.MATCH_PARENT;
import static androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
import static org.junit.Assert.*;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import java.util.List;
import org.junit.Test;

public class LayoutWidgetsTest {

    /**
     * Smallest concrete container: relayout does nothing, so only the inherited child handling is
     * tested.
     */
    static class Box extends ContainerWidget {
        @Override
        public void relayout() {
        }
    }

    @Test
    public void containerMovesRemovesAndResetsChildren() {
        Box a = new Box(), b = new Box();
        ConstraintWidget w = new ConstraintWidget(), v = new ConstraintWidget();
        a.addChild(w);
        assertSame(a, w.getParent());
        // Adding a widget to a second container moves it: the parent changes and the first
        // container's list empties.
        b.addChild(w);
        assertSame(b, w.getParent());
        assertTrue(a.getChildren().isEmpty());
        assertEquals(List.of(w), b.getChildren());

        w.setWidth(50);
        // Removing a child clears its parent and resets its width, here from 50 to 0.
        b.removeChild(w);
        assertNull(w.getParent());
        assertEquals(0, w.getWidth());
        assertTrue(b.getChildren().isEmpty());

        a.addChild(w);
        a.addChild(v);
        // Solver variables must exist for the children's anchors afterwards, checked on w's left
        // and v's bottom.
        a.resetSolverVariables(new Cache());
        assertNotNull(w.mLeft.getSolverVariable());
        assertNotNull(v.mBottom.getSolverVariable());
        a.reset();
        assertTrue(a.getChildren().isEmpty());
    }

    @Test
    public void hasFlagNeedsEveryBit() {
        // hasFlag is true only when every bit of the second value is set in the first; 0b100 lacks
        // the 0b010 bit of 0b110.
        assertTrue(WidgetMeasurer.hasFlag(0b110, 0b100));
        assertTrue(WidgetMeasurer.hasFlag(0b110, 0b110));
        assertFalse(WidgetMeasurer.hasFlag(0b100, 0b110));
    }

    private static ConstraintWidget matchParent() {
        ConstraintWidget w = new ConstraintWidget();
        w.setHorizontalDimensionBehaviour(MATCH_PARENT);
        w.setVerticalDimensionBehaviour(MATCH_PARENT);
        // Margins are left 16, right 16, top 8 and bottom 10; the expected positions below derive
        // from them.
        w.mLeft.mMargin = w.mRight.mMargin = 16;
        w.mTop.mMargin = 8;
        w.mBottom.mMargin = 10;
        return w;
    }

    @Test
    public void matchParentPinsEdgesOnFixedAxes() throws Exception {
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer(300, 500);
        ConstraintWidget w = matchParent();
        w.setBaselineDistance(5);
        LinearSystem system = new LinearSystem();
        WidgetMeasurer.measureMatchParent(parent, system, w);
        system.minimize();
        // With a fixed 300 x 500 parent: left 16, right 300 - 16 = 284, top 8, bottom 500 - 10 =
        // 490, baseline 8 + 5 = 13.
        assertEquals(16, system.getObjectVariableValue(w.mLeft));
        assertEquals(284, system.getObjectVariableValue(w.mRight));
        assertEquals(8, system.getObjectVariableValue(w.mTop));
        assertEquals(490, system.getObjectVariableValue(w.mBottom));
        assertEquals(13, system.getObjectVariableValue(w.mBaseline));
        // Both axes are marked resolved with 2, and the frame follows: width 284 - 16 = 268,
        // height 490 - 8 = 482.
        assertEquals(2, w.mHorizontalResolution);
        assertEquals(2, w.mVerticalResolution);
        assertEquals(16, w.getX());
        assertEquals(268, w.getWidth());
        assertEquals(8, w.getY());
        assertEquals(482, w.getHeight());
    }

    @Test
    public void matchParentLeavesWrappingAxisUnresolved() throws Exception {
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer(300, 500);
        // The parent wraps content vertically, so only the horizontal edges are expected to be
        // pinned.
        parent.setVerticalDimensionBehaviour(WRAP_CONTENT);
        ConstraintWidget w = matchParent();
        w.mLeft.mMargin = 30;
        // Pre-set to 2 so the test shows measureMatchParent sets it to -1 on a wrapping axis.
        w.mVerticalResolution = 2;
        LinearSystem system = new LinearSystem();
        WidgetMeasurer.measureMatchParent(parent, system, w);
        system.minimize();
        // The larger left margin moves only the left edge; the right edge stays at 284.
        assertEquals(30, system.getObjectVariableValue(w.mLeft));
        assertEquals(284, system.getObjectVariableValue(w.mRight));
        assertEquals(2, w.mHorizontalResolution);
        // The vertical axis ends unresolved, and its top anchor gets no solver variable.
        assertEquals(-1, w.mVerticalResolution);
        assertNull(w.mTop.getSolverVariable());
    }
}

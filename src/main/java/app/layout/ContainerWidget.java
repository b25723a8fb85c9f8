package app.layout;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class ContainerWidget extends ConstraintWidget {

    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public ArrayList<ConstraintWidget> getChildren(){
        return this.children;
    }

    public abstract void relayout();

    /**
     * Detaches the child and calls reset on it after removing it from the list.
     */
    public void removeChild(ConstraintWidget widget) {
        this.children.remove(widget);
        widget.reset();
    }

    /**
     * A child is added here before it leaves its previous parent, and the parent link is set last,
     * so getParent() still returns the old container during removal.
     */
    public void addChild(ConstraintWidget widget) {
        this.children.add(widget);
        if (widget.getParent() != null) {
            ((ContainerWidget) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    public void removeAllChildren() {
        this.children.clear();
    }

    @Override
    public void reset() {
        // Children are dropped before the superclass runs reset, and are not themselves passed to reset.
        this.children.clear();
        super.reset();
    }

    @Override
    public void resetSolverVariables(Cache metrics) {
        super.resetSolverVariables(metrics);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).resetSolverVariables(metrics);
        }
    }
}

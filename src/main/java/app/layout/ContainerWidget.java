package app.layout;

import app.layout.solver.SolverMetrics;

import java.util.ArrayList;

public abstract class ContainerWidget extends ConstraintWidget {

    public ArrayList children = new ArrayList();

    public ArrayList getChildren(){
        return this.children;
    }

    public abstract void relayout();

    /**
     * Detaches the child and calls h0 on it after removing it from the list.
     */
    public void removeChild(ConstraintWidget widget) {
        this.children.remove(widget);
        widget.h0();
    }

    /**
     * A child is added here before it leaves its previous parent, and the parent link is set last,
     * so I() still returns the old container during removal.
     */
    public void addChild(ConstraintWidget widget) {
        this.children.add(widget);
        if (widget.I() != null) {
            ((ContainerWidget) widget.I()).removeChild(widget);
        }
        widget.L0(this);
    }

    public void removeAllChildren() {
        this.children.clear();
    }

    @Override
    public void h0() {
        // Children are dropped before the superclass runs h0, and are not themselves passed to h0.
        this.children.clear();
        super.h0();
    }

    @Override
    public void j0(SolverMetrics metrics) {
        super.j0(metrics);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            ((ConstraintWidget) this.children.get(i)).j0(metrics);
        }
    }
}

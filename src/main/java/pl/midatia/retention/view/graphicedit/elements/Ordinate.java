package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.Group;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polyline;

/**
 * x points right (+) and left (-), y up(-) and down (+)
 */
public class Ordinate extends Group {

    private double size = 10;
    private double halfSize = size / 2;
    /**
     * When true, the marker is moved left by half its size so the triangle's tip lands on x.
     */
    private boolean moveArrowInX;

    public Ordinate(double x, double y, boolean moveArrowInX) {
        this.moveArrowInX = moveArrowInX;

        Line line = new Line(0, 0, 30, 0);
        // An open V shape, 10 wide and 10 deep, with its tip at (5, 10), just under the line's
        // start.
        Polyline triangle = new Polyline(0, 0, halfSize, size, size, 0);
        getChildren().addAll(line, triangle);

        relocate(x, y);
    }

    public void relocate(double x, double y) {
        // The y - size shift makes the tip of the V touch y.
        super.relocate(x + (moveArrowInX ? -halfSize : 0), y - size);
    }

}

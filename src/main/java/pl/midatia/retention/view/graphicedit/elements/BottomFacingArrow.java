/*
 * Draws a small filled triangle pointing down, 5 units wide and tall, placed so its tip sits on
 * the given point.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.Group;
import javafx.scene.shape.Polygon;

public class BottomFacingArrow extends Group {

    private double size = 5;
    private double halfSize = size / 2;

    public BottomFacingArrow(double x, double y) {
        Polygon triangle = new Polygon(0, 0, size, 0, halfSize, size);
        getChildren().addAll(triangle);

        relocate(x, y);
    }

    public void relocate(double x, double y) {
        // Node.relocate puts the bounds' top-left at the point, so shifting by half the width and
        // the full height moves the tip, at local (2.5, 5), onto (x, y).
        super.relocate(x - halfSize, y - size);
    }

}

/*
 * Draws a small filled triangle pointing left, 5 units across, placed so its tip sits on the given
 * point.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.Group;
import javafx.scene.shape.Polygon;

public class LeftFacingArrow extends Group {

    private double size = 5;
    private double halfSize = size / 2;

    public LeftFacingArrow(double x, double y) {
        Polygon triangle = new Polygon(0, 0, 0, size, -size, halfSize);
        getChildren().addAll(triangle);

        relocate(x, y);
    }

    public void relocate(double x, double y) {
        // The tip at local (-5, 2.5) is the bounds' left edge, so only lifting by half the height
        // is needed to put it on (x, y).
        super.relocate(x, y - halfSize);
    }

}

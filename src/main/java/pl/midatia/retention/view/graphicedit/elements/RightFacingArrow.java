/*
 * Draws a small filled triangle pointing right, 5 units across, placed so its tip sits on the
 * given point.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.Group;
import javafx.scene.shape.Polygon;

public class RightFacingArrow extends Group {

    private double size = 5;
    private double halfSize = size / 2;

    public RightFacingArrow(double x, double y) {
        Polygon triangle = new Polygon(0, 0, 0, size, size, halfSize);
        getChildren().addAll(triangle);

        relocate(x, y);
    }

    public void relocate(double x, double y) {
        // Shifting left by the full 5 and up by 2.5 brings the tip at local (5, 2.5) onto (x, y).
        super.relocate(x - size, y - halfSize);
    }

}

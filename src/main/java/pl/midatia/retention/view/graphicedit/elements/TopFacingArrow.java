/*
 * Draws a small filled triangle pointing up, 5 units wide, placed so its tip sits on the given
 * point.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.Group;
import javafx.scene.shape.Polygon;

public class TopFacingArrow extends Group {

    private double size = 5;
    private double halfSize = size / 2;

    public TopFacingArrow(double x, double y) {
        Polygon triangle = new Polygon(0, 0, size, 0, halfSize, -size);
        getChildren().addAll(triangle);

        relocate(x, y);
    }

    public void relocate(double x, double y) {
        // The tip at local (2.5, -5) forms the bounds' top edge, so only the half-width shift is
        // needed to put it on (x, y).
        super.relocate(x - halfSize, y);
    }

}

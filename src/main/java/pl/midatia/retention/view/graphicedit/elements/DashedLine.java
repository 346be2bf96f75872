/*
 * A Line stroked with a repeating 10-unit dash and 5-unit gap; geometry is passed straight to
 * Line.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.shape.Line;

public class DashedLine extends Line {
    public DashedLine(double startX, double startY, double endX, double endY) {
        super(startX, startY, endX, endY);
        getStrokeDashArray().addAll(10d, 5d);
    }
}

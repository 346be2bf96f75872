/*
 * A Line stroked in a repeating dash-dot pattern: a 9-unit dash, a 5 gap, a 1-unit dot, then
 * another 5 gap.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.shape.Line;

public class DashedDottedLine extends Line {
    public DashedDottedLine(double startX, double startY, double endX, double endY) {
        super(startX, startY, endX, endY);
        getStrokeDashArray().addAll(9d, 5d, 1d, 5d);
    }
}

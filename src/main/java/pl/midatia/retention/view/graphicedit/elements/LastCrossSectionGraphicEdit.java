/*
 * Draws the closing end of the cross-section row: a bold terrain line at y 75, a dash-dotted right
 * boundary, a rotated boundary label, and an arrowed measure line for L at y 350 that stretches
 * left across count middle sections. L is an editable field bound to the shared SoilGlobalValues.
 * getValues writes that field back into the same object and returns it.
 */
package pl.midatia.retention.view.graphicedit.elements;

import javafx.scene.Group;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

import lombok.Getter;

import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.view.bigdecimal.EditableBigDecimalText;
import pl.midatia.retention.view.graphicedit.GraphicEditUtil;

public class LastCrossSectionGraphicEdit extends Group {

    @Getter
    private double width = 100;
    /**
     * Equal to the middle sections' width, so the L line starts count section-widths to the left.
     */
    private double middleCrossSectionWidth = 100;
    private EditableBigDecimalText L;
    /**
     * The object passed in by the caller, kept so getValues can update and return that same
     * instance.
     */
    private SoilGlobalValues soilGlobalValues;

    public LastCrossSectionGraphicEdit(double x, double y, int count, SoilGlobalValues soilGlobalValues) {
        this.soilGlobalValues = soilGlobalValues;

        Line terrainLine = GraphicEditUtil.bold(new Line(0, 75, width, 75));
        double xLineY = 350;
        // For count 3 this is -300, so the line runs from -300 to 100, spanning the middle
        // sections plus this one.
        double xLineStartX = -count * middleCrossSectionWidth;
        Line LLine = new Line(xLineStartX, xLineY, width, xLineY);
        LeftFacingArrow LLineLeftArrow = new LeftFacingArrow(xLineStartX, xLineY);
        RightFacingArrow LLineRightArrow = new RightFacingArrow(width, xLineY);
        DashedDottedLine topBottomRightDashedDottedLine = new DashedDottedLine(width, xLineY, width, 0);
        Text borderText = new Text(width / 2 + 20, 150, "granica zlewni");
        borderText.setRotate(-90);
        // Centred on the left part of the line: for count 3 it sits at -150 + 10 = -140, just
        // above the line.
        L = GraphicEditUtil.initGraphicallyEditText(soilGlobalValues, "L", xLineStartX / 2 + 10, xLineY - 15, 80);

        getChildren().addAll(
                terrainLine,
                LLine,
                LLineLeftArrow,
                LLineRightArrow,
                topBottomRightDashedDottedLine,
                borderText,
                L
        );

        // Adding xLineStartX cancels the leftward reach of the measure line in relocate, so local
        // x 0 lands on x; the group is also shifted 25 down.
        relocate(x + xLineStartX, y + 25);
    }

    /**
     * Mutates the shared SoilGlobalValues instead of copying it, so anyone holding that object
     * sees the new L.
     */
    public SoilGlobalValues getValues() {
        soilGlobalValues.setL(L.getValue());
        return soilGlobalValues;
    }

}

/*
 * Builds the drawing of the first soil cross-section: a gray bottom band, a dashed left edge, a
 * dash-dotted right edge, a bold terrain curve, and editable number fields for T, P, k, nMax, zMin
 * and zp bound to the given section via GraphicEditUtil. Edits to P, k, nMax, zMin or zp run
 * onChangeCallback, which packs the current field values with getValues and hands them to
 * nextCrossSectionChangedCallback if one is set. T gets no change callback, so its edits do not
 * propagate. getValues always reports x as zero for this section.
 */
package pl.midatia.retention.view.graphicedit.elements;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurve;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;

import lombok.Getter;
import lombok.Setter;

import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilCrossSectionGraphicEdit;
import pl.midatia.retention.view.bigdecimal.EditableBigDecimalText;
import pl.midatia.retention.view.graphicedit.GraphicEditUtil;

public class FirstCrossSectionGraphicEdit extends Group {

    /**
     * Copied from the section once so getValues can tag every snapshot with it.
     */
    private Integer sectionNumber;

    /**
     * All horizontal positions are derived from this value: the right edge, both ordinate markers
     * and the column of middle fields.
     */
    @Getter
    private double width = 50;

    private EditableBigDecimalText T;
    private EditableBigDecimalText P;
    private EditableBigDecimalText k;
    private EditableBigDecimalText nMax;
    private EditableBigDecimalText zMin;
    private EditableBigDecimalText zp;

    /**
     * Stays null until a caller sets it; changes made before that are not forwarded anywhere.
     */
    @Setter
    @Getter
    private Consumer<SoilCrossSectionGraphicEdit> nextCrossSectionChangedCallback;

    public FirstCrossSectionGraphicEdit(double x, double y, SoilCrossSection section) {
        sectionNumber = section.getNumber();
        String sectionNumberPrefix = "Profil " + sectionNumber + " -> ";

        // Placed 10 units left of the right edge and 25 above the origin, so the section number
        // sits above the drawing.
        Node crossSectionText = GraphicEditUtil.createBorderedText((width - 10), -25, section.getNumber().toString());

        // The band spans y 225 to 320 and reaches one unit past the right edge line at width.
        Polygon bottomLayer = new Polygon(0, 320, 0, 225, width + 1, 225, width + 1, 320);
        bottomLayer.setFill(Color.GRAY);

        DashedLine topBottomLeftDashedLine = new DashedLine(0, 300, 0, 0);
        DashedDottedLine topBottomRightDashedDottedLine = new DashedDottedLine(width, 350, width, 0);
        // Both control points sit at (width, 100), so the curve runs flat from (0, 100) and bends
        // up at the right edge to end at (width, 75), where the T ordinate is placed.
        CubicCurve terrainCurve = GraphicEditUtil.bold(new CubicCurve(0, 100, width, 100, width, 100, width, 75));
        terrainCurve.setStroke(Color.BLACK);
        // Shapes fill black by default; clearing the fill leaves only the stroked curve.
        terrainCurve.setFill(null);
        T = GraphicEditUtil.initGraphicallyEditText(section, "T", width, 40, sectionNumberPrefix);
        // Marks the terrain level at y 75, the same height where the curve ends and the last
        // section's terrain line is drawn.
        Ordinate TOrdinate = new Ordinate(width, 75, true);
        P = GraphicEditUtil.initGraphicallyEditText(section, "P", width, 190, sectionNumberPrefix, this::onChangeCallback);
        // Marks y 225, the top of the gray band.
        Ordinate POrdinate = new Ordinate(width, 225, true);
        // With width 50 this gives 12.5 + 15 + 50 + 12.5 = 90, and the label x below becomes 90 +
        // 1 - 15 = 76.
        double middleEditTextX = width / 4 + 15 + width + 12.5;
        double middleLabelX = middleEditTextX + 1 - 15;
        double middleTextsY = 95;
        // Longer labels are shifted further left (nMax 23, zMin 20, zp 7) so each ends near its
        // field; every field sits 17 above its label's baseline, and rows step 27 down: 95, 122,
        // 149, 176.
        Text kLabel = new Text(middleLabelX, middleTextsY, "k=");
        k = GraphicEditUtil.initGraphicallyEditText(section, "k", middleEditTextX, middleTextsY - 17, sectionNumberPrefix, this::onChangeCallback);
        middleTextsY = middleTextsY + 27;
        Text nMaxLabel = new Text(middleLabelX - 23, middleTextsY, "nMax=");
        nMax = GraphicEditUtil.initGraphicallyEditText(section, "nMax", middleEditTextX, middleTextsY - 17, sectionNumberPrefix, this::onChangeCallback);
        middleTextsY = middleTextsY + 27;
        Text zMinLabel = new Text(middleLabelX - 20, middleTextsY, "zMin=");
        zMin = GraphicEditUtil.initGraphicallyEditText(section, "zMin", middleEditTextX, middleTextsY - 17, sectionNumberPrefix, this::onChangeCallback);
        middleTextsY = middleTextsY + 27;
        Text zpLabel = new Text(middleLabelX - 7, middleTextsY, "zp=");
        zp = GraphicEditUtil.initGraphicallyEditText(section, "zp", middleEditTextX, middleTextsY - 17, sectionNumberPrefix, this::onChangeCallback);

        // Insertion order is paint order, so later nodes such as the fields are drawn over the
        // band and lines.
        getChildren().addAll(
                crossSectionText,
                bottomLayer,
                topBottomLeftDashedLine,
                topBottomRightDashedDottedLine,
                terrainCurve,
                T,
                TOrdinate,
                P,
                POrdinate,
                kLabel,
                k,
                nMaxLabel,
                nMax,
                zMinLabel,
                zMin,
                zpLabel,
                zp
        );

        // Runs after the children are added, because relocate aligns the whole group's bounds,
        // including the number label drawn at negative y, with the given point.
        relocate(x, y);
    }

    /**
     * Bound as the change handler of P, k, nMax, zMin and zp; sends a fresh snapshot rather than
     * only the field that changed.
     */
    private void onChangeCallback() {
        if (nextCrossSectionChangedCallback != null) {
            nextCrossSectionChangedCallback.accept(getValues());
        }
    }

    /**
     * Reads every field anew on each call, so the result reflects the latest edits; x is fixed to
     * zero instead of being read from a field.
     */
    public SoilCrossSectionGraphicEdit getValues() {
        return SoilCrossSectionGraphicEdit.builder()
                .number(sectionNumber)
                .x(BigDecimal.ZERO)
                .T(this.T.getValue())
                .P(this.P.getValue())
                .k(this.k.getValue())
                .nMax(this.nMax.getValue())
                .zMin(this.zMin.getValue())
                .zp(this.zp.getValue())
                .build();
    }

}

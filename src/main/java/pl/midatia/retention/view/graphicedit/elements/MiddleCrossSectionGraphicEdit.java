/*
 * Builds the drawing of one middle soil cross-section with number fields like the first section,
 * plus an editable x measured along an arrowed line that starts count section-widths to the left.
 * Sections form a chain through nextCrossSectionChangedCallback: a user edit sends this section's
 * own snapshot, while update receives a snapshot from an earlier section, fills this section's
 * empty or untouched P, k, nMax, zMin and zp from it, and passes the same input on. update stops
 * when the input comes from this or a later section, or when nothing here is filled in. T and x
 * are never filled from other sections.
 */
package pl.midatia.retention.view.graphicedit.elements;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;

import lombok.Getter;
import lombok.Setter;

import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilCrossSectionGraphicEdit;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.view.bigdecimal.EditableBigDecimalText;
import pl.midatia.retention.view.graphicedit.GraphicEditUtil;

public class MiddleCrossSectionGraphicEdit extends Group {

    /**
     * Compared against incoming section numbers in update to decide whether an input comes from an
     * earlier section.
     */
    private Integer sectionNumber;

    /**
     * Horizontal step for every section; also sets where the x line starts via -count * width.
     */
    @Getter
    private double width = 100;

    /**
     * Bound with a null change callback, so x edits never notify the next section.
     */
    private EditableBigDecimalText xEdit;
    private EditableBigDecimalText T;
    private EditableBigDecimalText P;
    private EditableBigDecimalText k;
    private EditableBigDecimalText nMax;
    private EditableBigDecimalText zMin;
    private EditableBigDecimalText zp;

    /**
     * Stays null until a caller sets it; when set, both user edits and accepted updates reach the
     * next section.
     */
    @Getter
    @Setter
    private Consumer<SoilCrossSectionGraphicEdit> nextCrossSectionChangedCallback;

    public MiddleCrossSectionGraphicEdit(double x, double y, int count, SoilCrossSection section) {
        sectionNumber = section.getNumber();
        String sectionNumberPrefix = "Profil " + sectionNumber + " -> ";

        Node crossSectionText = GraphicEditUtil.createBorderedText((width - 10), -25, section.getNumber().toString());

        // For count 0 or 1 the gray band starts one unit in from the left edge; otherwise it
        // starts at 0.
        double finalPolygonOffset = count <= 1 ? 1 : 0;
        Polygon bottomLayer = new Polygon(finalPolygonOffset, 320, finalPolygonOffset, 225, width + 1, 225, width + 1, 320);
        bottomLayer.setFill(Color.GRAY);

        Line terrainLine = GraphicEditUtil.bold(new Line(0, 75, width, 75));
        // Each later section's x line sits 8 units lower, e.g. count 3 gives 274, so stacked
        // measure lines do not overlap.
        double xLineY = 250 + count * 8;
        // For count 2 this is -200, so the line runs from -200 to 100, measuring up to this
        // section's right edge.
        double xLineStartX = -count * width;
        Line xLine = new Line(xLineStartX, xLineY, width, xLineY);
        LeftFacingArrow xLineLeftArrow = new LeftFacingArrow(xLineStartX, xLineY);
        RightFacingArrow xLineRightArrow = new RightFacingArrow(width, xLineY);
        DashedDottedLine topBottomRightDashedDottedLine = new DashedDottedLine(width, xLineY, width, 0);
        xEdit = GraphicEditUtil.initGraphicallyEditText(section, "x", width / 4, xLineY - 30, 70, sectionNumberPrefix, null);
        T = GraphicEditUtil.initGraphicallyEditText(section, "T", width, 40, sectionNumberPrefix);
        Ordinate TOrdinate = new Ordinate(width, 75, true);
        P = GraphicEditUtil.initGraphicallyEditText(section, "P", width, 190, sectionNumberPrefix, this::onChangeCallback);
        Ordinate POrdinate = new Ordinate(width, 225, true);
        // With width 100 this gives 25 + 15 + 100 = 140, and the labels start at 126.
        double middleEditTextX = width / 4 + 15 + width;
        double middleLabelX = middleEditTextX + 1 - 15;
        double middleTextsY = 95;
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

        getChildren().addAll(
                crossSectionText,
                bottomLayer,
                terrainLine,
                xLine,
                xLineLeftArrow,
                xLineRightArrow,
                topBottomRightDashedDottedLine,
                xEdit,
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

        // Adding xLineStartX cancels the leftward reach of the x line in relocate, so local x 0
        // lands on x.
        relocate(x + xLineStartX, y);
    }

    /**
     * Example: section 3 receiving input from section 1 goes on, while section 1 receiving input
     * from section 3 returns at once. If nothing here is filled in, the input is neither applied
     * nor forwarded.
     */
    public void update(SoilCrossSectionGraphicEdit input) {
        if (sectionNumber <= input.getNumber() || !hasAnythingFilledIn()) {
            return;
        }
        overrideIfCurrentIsNullOrZeroOrWasNeverEditedByTheUser(P, input.getP());
        overrideIfCurrentIsNullOrZeroOrWasNeverEditedByTheUser(k, input.getK());
        overrideIfCurrentIsNullOrZeroOrWasNeverEditedByTheUser(nMax, input.getNMax());
        overrideIfCurrentIsNullOrZeroOrWasNeverEditedByTheUser(zMin, input.getZMin());
        overrideIfCurrentIsNullOrZeroOrWasNeverEditedByTheUser(zp, input.getZp());

        if (nextCrossSectionChangedCallback != null) {
            // Forwards the original input, not this section's values, so one earlier section's
            // data keeps going down the chain.
            nextCrossSectionChangedCallback.accept(input);
        }
    }

    /**
     * Builds a full snapshot only to ask the model whether any value is set.
     */
    private boolean hasAnythingFilledIn() {
        return getValues().hasAnythingFilledIn();
    }

    private void onChangeCallback() {
        if (nextCrossSectionChangedCallback != null) {
            nextCrossSectionChangedCallback.accept(getValues());
        }
    }

    private void overrideIfCurrentIsNullOrZeroOrWasNeverEditedByTheUser(EditableBigDecimalText editableBigDecimalText, BigDecimal value) {
        BigDecimal currentValue = editableBigDecimalText.getValue();
        BigDecimal firstValue = editableBigDecimalText.getFirstValue();
        // Overwrites a field that is null or zero now, or one the user never touched whose
        // starting value was null or zero; a user-edited nonzero value is always kept.
        if (nullOrZero(currentValue) || (!editableBigDecimalText.isHasBeenChangedByUser() && nullOrZero(firstValue))) {
            editableBigDecimalText.setValue(value);
        }
    }

    /**
     * Zero is tested through CompareToUtil rather than equals, so the BigDecimal's scale is not
     * part of the check.
     */
    private boolean nullOrZero(BigDecimal input) {
        return input == null || CompareToUtil.equals(BigDecimal.ZERO, input);
    }

    /**
     * Unlike the first section, x is read from its editable field.
     */
    public SoilCrossSectionGraphicEdit getValues() {
        return SoilCrossSectionGraphicEdit.builder()
                .number(sectionNumber)
                .x(this.xEdit.getValue())
                .T(this.T.getValue())
                .P(this.P.getValue())
                .k(this.k.getValue())
                .nMax(this.nMax.getValue())
                .zMin(this.zMin.getValue())
                .zp(this.zp.getValue())
                .build();
    }

    private String addSectionNumber(String input) {
        return "Profil " + sectionNumber + " -> " + input;
    }

}

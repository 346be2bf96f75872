/*
 * Opens a modal dialog that draws a river cross-section and places an editable number field for
 * each parameter on the drawing. The drawing is a flat bottom with three slope segments and a
 * ledge on each side, flat top lines, and dimension lines with arrows. Every coordinate is an
 * offset from four anchor values. On "Zapisz" the result converter copies each field's current
 * value into a RiverCrossSectionGraphicEdit. updateAfterEdit is called only with that result.
 * Cancelling or closing the dialog changes nothing.
 */
package pl.midatia.retention.view.graphicedit;

import static pl.midatia.retention.view.graphicedit.GraphicEditUtil.*;

import java.util.List;
import java.util.Optional;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverCrossSectionGraphicEdit;
import pl.midatia.retention.view.graphicedit.elements.BottomFacingArrow;
import pl.midatia.retention.view.graphicedit.elements.LeftFacingArrow;
import pl.midatia.retention.view.graphicedit.elements.Ordinate;
import pl.midatia.retention.view.graphicedit.elements.RightFacingArrow;
import pl.midatia.retention.view.graphicedit.elements.TopFacingArrow;

public class RiverGraphicEdit {

    public static void editGraphically(RiverCrossSection riverCrossSection, List<RiverCrossSection> allCrossSections) {

        var dialog = new Dialog<RiverCrossSectionGraphicEdit>();
        dialog.setHeaderText("Przekrój: " + riverCrossSection.getNumber());
        dialog.setTitle("Edytuj graficznie przekrój");
        ButtonType savePressed = new ButtonType("Zapisz", ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelPressed = new ButtonType("Anuluj", ButtonBar.ButtonData.CANCEL_CLOSE);
        DialogPane dialogPane = dialog.getDialogPane();
        dialogPane.getButtonTypes().addAll(savePressed, cancelPressed);

        // The bottom b1 runs from x=310 to x=391 at y=300. startY equals endY, so it is
        // horizontal. All shapes and fields below are offsets from these anchors, inside a pane
        // fixed at 700x500.
        double startX = 310;
        double endX = 391;
        double startY = 300;
        double endY = 300;

        // Dimension 1
        Line bottomB1 = bold(new Line(startX, startY, endX, endY));
        // The b1 dimension has ticks dropping 35px from each end of the bottom, a horizontal line
        // at y=335 and an arrow at each end.
        Line bottomB1DimensionLeft = new Line(startX, startY, startX, endY + 35);
        Line bottomB1DimensionBottom = new Line(startX, startY + 35, endX, endY + 35);
        Line bottomB1DimensionRight = new Line(endX, startY, endX, endY + 35);
        RightFacingArrow bottomB1DimensionRightArrow = new RightFacingArrow(endX, endY + 35);
        LeftFacingArrow bottomB1DimensionLeftArrow = new LeftFacingArrow(startX, endY + 35);

        // Dimension 2
        Line rightM1 = bold(new Line(endX, endY, endX + 50, endY - 50));
        // Each side mirrors the other. m1 rises 50 over 50, a 45 degree line. m2 rises 25 over 50.
        // b2 is a flat 50px ledge at y=225. m3 rises 25 over 50 to y=200, and a 100px top line
        // follows. On the right side x runs 391, 441, 491, 541, 591, 691.
        Line leftM1 = bold(new Line(startX, endY, startX - 50, endY - 50));
        Line rightM2 = bold(new Line(endX + 50, endY - 50, endX + 100, endY - 75));
        Line leftM2 = bold(new Line(startX - 50, endY - 50, startX - 100, endY - 75));
        Line rightB2 = bold(new Line(endX + 100, endY - 75, endX + 150, endY - 75));
        Line leftB2 = bold(new Line(startX - 100, endY - 75, startX - 150, endY - 75));
        Line leftM3 = bold(new Line(startX - 150, endY - 75, startX - 200, endY - 100));
        Line rightM3 = bold(new Line(endX + 150, endY - 75, endX + 200, endY - 100));
        Line TlLine = bold(new Line(startX - 200, endY - 100, startX - 300, endY - 100));
        Line TrLine = bold(new Line(endX + 200, endY - 100, endX + 300, endY - 100));

        // Dimension 3
        Line bottomB2DimensionLeft = new Line(startX - 150, endY - 75, startX - 150, endY + 80);
        // The b2 dimension spans x=160 to x=541, the outer ends of the two b2 ledges. Its ticks
        // run from the ledge level y=225 down to y=380.
        Line bottomB2DimensionBottom = new Line(startX - 150, startY + 80, endX + 150, endY + 80);
        Line bottomB2DimensionRight = new Line(endX + 150, endY - 75, endX + 150, endY + 80);
        RightFacingArrow bottomB2DimensionRightArrow = new RightFacingArrow(endX + 150, endY + 80);
        LeftFacingArrow bottomB2DimensionLeftArrow = new LeftFacingArrow(startX - 150, endY + 80);

        // Dimension 4
        Line h1TopDimension = new Line(endX + 50, endY - 50, endX + 75, endY - 50);
        // h1 is measured at x=466 between the bottom (y=300) and the top of m1 (y=250). The bottom
        // reference line extends to x=506 so that h2 shares it.
        Line h1BottomDimension = new Line(endX, endY, endX + 115, endY);
        Line h1RightDimension = new Line(endX + 75, endY, endX + 75, endY - 50);
        BottomFacingArrow h1DimensionBottomArrow = new BottomFacingArrow(endX + 75, endY);
        TopFacingArrow h1DimensionTopArrow = new TopFacingArrow(endX + 75, endY - 50);

        // Dimension 5
        Line h2RightDimension = new Line(endX + 115, endY, endX + 115, endY - 75);
        // h2 is measured at x=506 from the bottom up to the b2 ledge level, y=225.
        BottomFacingArrow h2DimensionBottomArrow = new BottomFacingArrow(endX + 115, endY);
        TopFacingArrow h2DimensionTopArrow = new TopFacingArrow(endX + 115, endY - 75);

        // Text entries and labels
        var D = initGraphicallyEditText(riverCrossSection, "D", startX, startY - 35);
        // The D field sits 35px above the bottom's left end, with an Ordinate marker placed at
        // that same point.
        var dOrdinate = new Ordinate(startX, startY, false);
        var b1 = initGraphicallyEditText(riverCrossSection, "b1", startX + 3, startY + 5);
        var b2 = initGraphicallyEditText(riverCrossSection, "b2", startX + 3, startY + 50);

        var m1 = initGraphicallyEditText(riverCrossSection, "m1", endX - 5, startY - 35, 45);
        // The slope fields and their "1:" labels are rotated to follow their lines. They use -45
        // for m1 and -26.6 for m2 and m3, since atan(25/50) is about 26.57 degrees. Their width is
        // 45 instead of the default 60.
        m1.setRotate(-45);
        Text m1Label = new Text(endX - 5, startY - 15, "1:");
        m1Label.setRotate(-45);
        var m2 = initGraphicallyEditText(riverCrossSection, "m2", endX + 50, startY - 85, 45);
        m2.setRotate(-26.6);
        Text m2Label = new Text(endX + 47, startY - 65, "1:");
        m2Label.setRotate(-26.6);
        var m3 = initGraphicallyEditText(riverCrossSection, "m3", endX + 150, startY - 110, 45);
        m3.setRotate(-26.6);
        Text m3Label = new Text(endX + 147, startY - 90, "1:");
        m3Label.setRotate(-26.6);

        var h1 = initGraphicallyEditText(riverCrossSection, "h1", endX + 50, startY - 35);
        var h2 = initGraphicallyEditText(riverCrossSection, "h2", endX + 85, startY - 65);

        Text Llabel = new Text(startX - 10, startY - 133, "L=");
        // L, Q and n are stacked 25px apart above the bottom, each 80 wide, with their labels 10px
        // to the left of x=310.
        var L = initGraphicallyEditText(riverCrossSection, "L", startX + 3, startY - 150, 80);

        Text Qlabel = new Text(startX - 10, startY - 108, "Q=");
        var Q = initGraphicallyEditText(riverCrossSection, "Q", startX + 3, startY - 125, 80);

        Text nlabel = new Text(startX - 10, startY - 83, "n=");
        var n = initGraphicallyEditText(riverCrossSection, "n", startX + 3, startY - 100, 80);

        // Tl and Tr sit 35px above the top lines at y=200, each beside an Ordinate at the line
        // level.
        var Tl = initGraphicallyEditText(riverCrossSection, "Tl", startX - 275, endY - 135);
        var TlOrdinate = new Ordinate(startX - 275, endY - 100, false);
        var Tr = initGraphicallyEditText(riverCrossSection, "Tr", endX + 225, endY - 135);
        var TrOrdinate = new Ordinate(endX + 225, endY - 100, false);

        // Min, max and preferred size are set to the same value, so the dialog cannot be resized
        // away from the absolute coordinates used above.
        dialogPane.setMinSize(700, 500);
        dialogPane.setMaxSize(700, 500);
        dialogPane.setPrefSize(700, 500);

        // Children are painted in list order, so the text fields, added last, appear above the
        // lines and arrows they overlap.
        dialogPane.getChildren().addAll(dOrdinate, Qlabel, nlabel, Llabel,
                m1Label, m2Label, m3Label, TrOrdinate, TlOrdinate,
                bottomB1, bottomB1DimensionRightArrow, bottomB1DimensionLeftArrow, bottomB1DimensionLeft, bottomB1DimensionRight, bottomB1DimensionBottom,
                h1TopDimension, h1BottomDimension, h1RightDimension, h1DimensionBottomArrow, h1DimensionTopArrow,
                h2RightDimension, h2DimensionTopArrow, h2DimensionBottomArrow,
                rightM1, leftM1, rightM2, leftM2, leftM3, rightM3, rightB2, leftB2,
                TlLine, TrLine,
                bottomB2DimensionLeft, bottomB2DimensionBottom, bottomB2DimensionRight,
                bottomB2DimensionRightArrow, bottomB2DimensionLeftArrow,
                b1, b2, D, h1, h2, Q, n, L, m1, m2, m3, Tr, Tl);

        // Only the "Zapisz" button builds a result, carrying the section number plus each field's
        // value. Any other button returns null.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == savePressed) {
                return RiverCrossSectionGraphicEdit.builder()
                        .number(riverCrossSection.getNumber())
                        .L(L.getValue())
                        .D(D.getValue())
                        .Q(Q.getValue())
                        .b1(b1.getValue())
                        .b2(b2.getValue())
                        .m1(m1.getValue())
                        .m2(m2.getValue())
                        .m3(m3.getValue())
                        .h1(h1.getValue())
                        .h2(h2.getValue())
                        .Tl(Tl.getValue())
                        .Tr(Tr.getValue())
                        .n(n.getValue())
                        .build();
            }
            return null;
        });

        // showAndWait blocks until the dialog closes. The Optional is empty whenever the converter
        // returned null.
        Optional<RiverCrossSectionGraphicEdit> result = dialog.showAndWait();
        result.ifPresent(r -> {
            // The edit is applied with the whole list of cross-sections passed along.
            riverCrossSection.updateAfterEdit(r, allCrossSections);
        });
    }

}

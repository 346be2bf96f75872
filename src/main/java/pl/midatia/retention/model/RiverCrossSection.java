/*
 * Models one river cross-section as a row of an editable table: the @Column fields hold inputs for
 * a three-stage trapezoidal channel (bottom width b1, slopes m1, m2 and m3, stage depths h1 and
 * h2, top width b2), flow Q, roughness n, bank levels and two water levels, Ws and W. Flow area A
 * and wetted perimeter U are each computed piecewise by depth stage, and the stages build on one
 * another. R = A/U, velocity Q/A, the slope calcJ and the discharge calcQForWa are all built from
 * A and U. validateInput checks one section alone or against the next one. calculateAdditional
 * interpolates sections between two given ones. updateAfterEdit copies a graphical edit in, then
 * fills the empty marked columns of later given sections by reflection.
 */
package pl.midatia.retention.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.nevec.rjm.BigDecimalMath;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.calc.Calculator;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.util.MathUtil;
import pl.midatia.retention.util.ReflectionUtil;
import pl.midatia.retention.util.ValidateUtil;
import pl.midatia.retention.view.bigdecimal.DecimalFormatter;

/**
 * Lombok supplies accessors and a field-value equals and hashCode, except setW, which is written
 * by hand. The builder goes through the all-args constructor, so it never calls setW, and it
 * leaves n null unless n is passed.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RiverCrossSection extends SupportsCrossSection implements SupportsDeepClone {

    /**
     * Set to false by calculateAdditional for interpolated sections. Only sections with true here
     * receive values in applyValueToLaterSections.
     */
    private boolean givenOrCalculated;

    /**
     * Null for interpolated sections; 1 marks the first section, which isFirstCrossSection and
     * validateInput treat specially.
     */
    @Column(caption = "Przekrój", editable = false)
    private Integer number;

    @Column(caption = "L", descriptionField = "LDescription", decimalPlaces = 2)
    private BigDecimal L;
    @JsonIgnore
    public static String LDescription = "odległość od budowli piętrzącej, m";

    @Column(caption = "D", descriptionField = "DDescription", decimalPlaces = 2)
    private BigDecimal D;
    @JsonIgnore
    public static String DDescription = "rzędna dna cieku, m n.p.m.";

    /**
     * Columns with applyValueToLaterSections set are Q, b1, b2, m1, m2, m3, h1, h2 and n.
     * updateAfterEdit collects them by reflection and copies them into later sections.
     */
    @Column(caption = "Q", descriptionField = "QDescription", decimalPlaces = 3, applyValueToLaterSections = true)
    private BigDecimal Q;
    @JsonIgnore
    public static String QDescription = "natężenie przepływy m³/s";

    @Column(caption = "b1", descriptionField = "b1Description", decimalPlaces = 2, applyValueToLaterSections = true)
    private BigDecimal b1;
    @JsonIgnore
    public static String b1Description = "szerokość cieku w dnie, m";

    @Column(caption = "b2", descriptionField = "b2Description", decimalPlaces = 2, applyValueToLaterSections = true)
    private BigDecimal b2;
    @JsonIgnore
    public static String b2Description = "szerokość cieku górą, m";

    @Column(caption = "m1", descriptionField = "m1Description", decimalPlaces = 1, applyValueToLaterSections = true)
    private BigDecimal m1;
    @JsonIgnore
    public static String m1Description = "współczynnik nachylenia skarpy dolnej, stosunek wysokości skarpy (w pionie) do jej podstawy (w poziomie)";

    @Column(caption = "m2", descriptionField = "m2Description", decimalPlaces = 1, applyValueToLaterSections = true)
    private BigDecimal m2;
    @JsonIgnore
    public static String m2Description = "współczynnik nachylenia skarpy środkowej, stosunek wysokości skarpy (w pionie) do jej podstawy (w poziomie)";

    @Column(caption = "m3", descriptionField = "m3Description", decimalPlaces = 1, applyValueToLaterSections = true)
    private BigDecimal m3;
    @JsonIgnore
    public static String m3Description = "współczynnik nachylenia skarpy górnej, stosunek wysokości skarpy (w pionie) do jej podstawy (w poziomie)";

    @Column(caption = "h1", descriptionField = "h1Description", decimalPlaces = 2, applyValueToLaterSections = true)
    private BigDecimal h1;
    @JsonIgnore
    public static String h1Description = "pierwsza głębokość cieku (wysokość skarpy dolnej), m";

    @Column(caption = "h2", descriptionField = "h2Description", decimalPlaces = 2, applyValueToLaterSections = true)
    private BigDecimal h2;
    @JsonIgnore
    public static String h2Description = "druga głębokość cieku (wysokość skarpy dolnej i środkowej), m";

    /**
     * The default applies only to the no-arg constructor. Because n counts in hasAnythingFilledIn,
     * a freshly constructed section already reports something filled in.
     */
    @Column(caption = "n", descriptionField = "nDescription", decimalPlaces = 3, applyValueToLaterSections = true, popupGraphicWhileEditing = "z7.png")
    private BigDecimal n = new BigDecimal("0.070");
    @JsonIgnore
    public static String nDescription = "współczynnik szorstkości do wzoru Manninga";

    @Column(caption = "Tl", descriptionField = "TlDescription")
    private BigDecimal Tl;
    @JsonIgnore
    public static String TlDescription = "rzędna brzegu lewego cieku, m n.p.m.";

    @Column(caption = "Tr", descriptionField = "TrDescription")
    private BigDecimal Tr;
    @JsonIgnore
    public static String TrDescription = "rzędna brzegu prawego cieku, m n.p.m.";

    /**
     * editableMethod names isFirstCrossSection below, which returns true only when number is 1.
     */
    @Column(caption = "Ws", descriptionField = "WsDescription", editableMethod = "isFirstCrossSection", decimalPlaces = 2)
    private BigDecimal Ws; // rzędna zwierciadła wody spiętrzonej m n.p.m.
    @JsonIgnore
    public static String WsDescription = "rzędna zwierciadła wody spiętrzonej, m n.p.m.";

    @Column(caption = "W", descriptionField = "WDescription", editableMethod = "isFirstCrossSection", decimalPlaces = 2, userEditField = "userPutInW")
    private BigDecimal W;
    /**
     * Named by userEditField on W. setW resets it to false, so code that records a user edit must
     * set this flag after setting W.
     */
    private boolean userPutInW;
    public static String WDescription = "rzędna zwierciadła wody nie spiętrzonej, m n.p.m.";

    @Column(caption = "J", descriptionField = "JDescription", editableMethod = "isFirstCrossSection", decimalPlaces = 5)
    private BigDecimal J;
    public static String JDescription = "spadek zwierciadła wody w pierwszym przekroju";

    @Column(caption = "V", descriptionField = "VDescription", editable = false, decimalPlaces = 3)
    private BigDecimal V;
    public static String VDescription = "prędkość przepływu wody spiętrzonej, m/s";

    @JsonIgnore
    public boolean isFirstCrossSection() {
        // A null number gives false rather than an exception.
        return number != null && number.equals(1);
    }

    @JsonIgnore
    public BigDecimal getMinNotNullT() {
        // Returns the lower bank level, or the only one set, or null. For example, Tl = 102.5 and
        // Tr = 101.8 give 101.8.
        if (Tl != null && Tr != null) {
            return Tl.min(Tr);
        } else if (Tl != null) {
            return Tl;
        } else if (Tr != null) {
            return Tr;
        } else {
            return null;
        }
    }

    private BigDecimal calcWsH() {
        return Ws.subtract(D);
    }

    /**
     * Replaces the Lombok setter so that every assignment through it, including programmatic ones,
     * clears userPutInW.
     */
    public void setW(BigDecimal W) {
        this.userPutInW = false;
        this.W = W;
    }

    private BigDecimal calcWH() {
        return W.subtract(D);
    }

    /**
     * Depth above the bed D: true uses Ws and false uses W. The chosen level and D must be
     * non-null, or subtract throws a NullPointerException.
     */
    public BigDecimal calcH(boolean wsOrw) {
        if (wsOrw) {
            return calcWsH();
        } else {
            return calcWH();
        }
    }

    /**
     * Height of Ws above W, for example 105.40 − 104.90 = 0.50.
     */
    public BigDecimal calcAdditionalWater() {
        return Ws.subtract(W);
    }

    public boolean filledInJ() {
        // A null J and a zero J both count as not filled in.
        return J != null && !CompareToUtil.equals(J, BigDecimal.ZERO);
    }

    @JsonIgnore
    public boolean hasInputDataFilledIn() {
        // Requires all eleven geometry and flow inputs. Tl, Tr, Ws, W, J and V are not needed.
        return L != null && D != null && Q != null &&
                b1 != null && b2 != null &&
                m1 != null && m2 != null && m3 != null &&
                h1 != null && h2 != null &&
                n != null;
    }

    @Override
    @JsonIgnore
    public boolean hasAnythingFilledIn() {
        // True if any one of the same eleven inputs is set.
        return L != null || D != null || Q != null ||
                b1 != null || b2 != null ||
                m1 != null || m2 != null || m3 != null ||
                h1 != null || h2 != null ||
                n != null;
    }

    public void validateInput(RiverCrossSection next) throws CalculatorException {
        // Equal distances pass; only a next section with a smaller L is rejected.
        if (CompareToUtil.less(next.L, this.L)) {
            throw new CalculatorException(CalculatorException.NEEDS_TO_BE_MORE_THAN_PREVIOUS_CROSS_SECTION, LDescription);
        }
    }

    public void validateInput() throws CalculatorException {
        // The first section must sit at L = 0, and every other section needs a positive L.
        if (this.number != null && this.number.equals(1)) {
            ValidateUtil.throwExceptionIfNotZero(this.L, LDescription);
        } else {
            ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.L, LDescription);
        }
        // Each of D through n must be non-null and greater than zero. These checks run before
        // calcMinValueForB2, which would otherwise hit nulls.
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.D, DDescription);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.Q, QDescription);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.b1, b1Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.b2, b2Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.m1, m1Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.m2, m2Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.m3, m3Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.h1, h1Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.h2, h2Description);
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(this.n, nDescription);
        ValidateUtil.throwExceptionIfLeftIsntSmallerOrEqualToRight(this.b1, this.b2, b1Description, b2Description);
        ValidateUtil.throwExceptionIfLeftIsntSmallerOrEqualToRight(this.h1, this.h2, h1Description, h2Description);
        // b2 must reach the channel width at h2. For example, b1 = 2, m1 = 1.5, h1 = 1, m2 = 2 and
        // h2 = 1.5 give 2 + 3 + 2 = 7, so b2 must be at least 7.
        BigDecimal minB2 = calcMinValueForB2();
        ValidateUtil.throwExceptionIfLeftIsntBiggerOrEqualToRight(this.b2, minB2, b2Description, new DecimalFormatter(10).toString(minB2));
    }

    public static List<RiverCrossSection> calculateAdditional(RiverCrossSection first, RiverCrossSection second, int noOfItemsToCalculate) {
        // A negative noOfItemsToCalculate makes the ArrayList constructor throw
        // IllegalArgumentException. A value of 0 or 1 yields an empty list.
        List<RiverCrossSection> result = new ArrayList<>(noOfItemsToCalculate);
        // Produces noOfItemsToCalculate − 1 sections, at positions 1 through noOfItemsToCalculate
        // − 1. The endpoints are the given first and second sections themselves.
        for (int i = 0; i < noOfItemsToCalculate - 1; i++) {
            // Ws, W, J and V stay null, and number stays null, on interpolated sections. Those
            // values are left for later calculation.
            RiverCrossSection toAdd = RiverCrossSection.builder()
                    .givenOrCalculated(false)
                    .number(null)
                    .L(MathUtil.interpolate(first.getL(), second.getL(), noOfItemsToCalculate, i + 1))
                    .D(MathUtil.interpolate(first.getD(), second.getD(), noOfItemsToCalculate, i + 1))
                    .Q(MathUtil.interpolate(first.getQ(), second.getQ(), noOfItemsToCalculate, i + 1))
                    .b1(MathUtil.interpolate(first.getB1(), second.getB1(), noOfItemsToCalculate, i + 1))
                    .b2(MathUtil.interpolate(first.getB2(), second.getB2(), noOfItemsToCalculate, i + 1))
                    .m1(MathUtil.interpolate(first.getM1(), second.getM1(), noOfItemsToCalculate, i + 1))
                    .m2(MathUtil.interpolate(first.getM2(), second.getM2(), noOfItemsToCalculate, i + 1))
                    .m3(MathUtil.interpolate(first.getM3(), second.getM3(), noOfItemsToCalculate, i + 1))
                    .h1(MathUtil.interpolate(first.getH1(), second.getH1(), noOfItemsToCalculate, i + 1))
                    .h2(MathUtil.interpolate(first.getH2(), second.getH2(), noOfItemsToCalculate, i + 1))
                    .n(MathUtil.interpolate(first.getN(), second.getN(), noOfItemsToCalculate, i + 1))
                    .Tl(MathUtil.interpolate(first.getTl(), second.getTl(), noOfItemsToCalculate, i + 1))
                    .Tr(MathUtil.interpolate(first.getTr(), second.getTr(), noOfItemsToCalculate, i + 1))
                    .build();
            result.add(toAdd);
        }
        return result;
    }

    public void updateAfterEdit(RiverCrossSectionGraphicEdit graphicEdit, List<RiverCrossSection> allCrossSections) {
        // A null edit leaves this section and the list unchanged.
        if (graphicEdit == null) {
            return;
        }
        // Overwrites all thirteen input fields, nulls included, with the edited values.
        this.L = graphicEdit.getL();
        this.D = graphicEdit.getD();
        this.Q = graphicEdit.getQ();
        this.b1 = graphicEdit.getB1();
        this.b2 = graphicEdit.getB2();
        this.m1 = graphicEdit.getM1();
        this.m2 = graphicEdit.getM2();
        this.m3 = graphicEdit.getM3();
        this.h1 = graphicEdit.getH1();
        this.h2 = graphicEdit.getH2();
        this.Tl = graphicEdit.getTl();
        this.Tr = graphicEdit.getTr();
        this.n = graphicEdit.getN();

        // indexOf uses the Lombok value equals, so the position found is the first section whose
        // fields equal this one's. If none matches, index is −1 and the loop below starts at 0.
        int index = allCrossSections.indexOf(this);
        // getDeclaredFields sees only fields declared on the runtime class, not those of
        // SupportsCrossSection.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        List<Field> fieldsToApplyValues = new ArrayList<>();
        for (Field field : declaredFields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                if (column.applyValueToLaterSections()) {
                    fieldsToApplyValues.add(field);
                }
            }
        }

        // Only sections after this one in the list are touched; earlier ones keep their values.
        for (int i = index + 1; i < allCrossSections.size(); i++) {
            RiverCrossSection nextCrossSection = allCrossSections.get(i);
            applyValueToLaterSections(this, nextCrossSection, fieldsToApplyValues);
        }
    }

    private void applyValueToLaterSections(RiverCrossSection template, RiverCrossSection toUpdate, List<Field> fieldsToApplyValues) {
        for (Field field : fieldsToApplyValues) {
            // Skips interpolated sections and sections with none of the eleven inputs set.
            if (toUpdate.isGivenOrCalculated() && toUpdate.hasAnythingFilledIn()) {
                Object currentFieldValue = ReflectionUtil.getFieldValue(field, toUpdate);
                // Fills only null fields and keeps values already present. For example, a later
                // section with Q = 5 and b1 null takes b1 from this section but keeps Q = 5.
                if (currentFieldValue == null) {
                    ReflectionUtil.setFieldValue(field, toUpdate, ReflectionUtil.getFieldValue(field, template));
                }
            }
        }
    }

    /**
     * Stage boundaries: H < h1 uses the first stage, h1 ≤ H < h2 the second, and H ≥ h2 the third.
     * At H = h1 the second stage gives exactly the first stage's area, so A has no jump.
     */
    private BigDecimal calcA(BigDecimal H) {
        if (CompareToUtil.less(H, h1)) {
            return calcAFirst(H);
        } else if (CompareToUtil.less(H, h2)) {
            return calcASecond(H);
        } else { // >= h2
            return calcAThird(H);
        }
    }

    private BigDecimal calcAFirst(BigDecimal H) {
        // Trapezoid area b1·H + m1·H². For b1 = 2, m1 = 1.5 and H = 0.5: 1 + 0.375 = 1.375.
        return b1.multiply(H).add(m1.multiply(H.pow(2)));
    }

    private BigDecimal calcASecond(BigDecimal H) {
        BigDecimal firstPart = calcAFirst(h1); // H = h1
        BigDecimal Hsubh1 = H.subtract(h1);
        // Adds a trapezoid whose bottom is the width at h1, b1 + 2·m1·h1. With the numbers above
        // plus m2 = 2 and H = 1.2: 3.5 + 5·0.2 + 2·0.04 = 4.58.
        BigDecimal secondPart = (b1.add(Calculator.TWO.multiply(m1).multiply(h1))).multiply(Hsubh1).add(m2.multiply(Hsubh1.pow(2)));
        return firstPart.add(secondPart);
    }

    private BigDecimal calcAThird(BigDecimal H) {
        // With h2 = 1.5, b2 = 8, m3 = 3 and H = 2: the lower part is 3.5 + 2.5 + 0.5 = 6.5 and the
        // upper part is 8·0.5 + 3·0.25 = 4.75, giving 11.25.
        BigDecimal secondPart = calcASecond(h2); // H = h2
        // Bottom width here is b2: the top width of the second stage plus the berm that calcUThird
        // adds to the perimeter.
        BigDecimal thirdPart = b2
                .multiply(H.subtract(h2))
                .add(m3.multiply(H.subtract(h2).pow(2)));
        return secondPart.add(thirdPart);
    }

    /**
     * Uses the same stage boundaries as calcA, so A and U always describe the same wetted shape.
     */
    private BigDecimal calcU(BigDecimal H) {
        if (CompareToUtil.less(H, h1)) {
            return calcUFirst(H);
        } else if (CompareToUtil.less(H, h2)) {
            return calcUSecond(H);
        } else { // >= h2
            return calcUThird(H);
        }
    }

    private BigDecimal calcUFirst(BigDecimal H) {
        // Bottom width plus two sloped sides of length H·√(1 + m1²). For b1 = 2, m1 = 0.75 and H =
        // 0.8: 2 + 2·0.8·1.25 = 4.
        return b1.add(Calculator.TWO.multiply(H).multiply(BigDecimal.ONE.add(m1.pow(2)).sqrt(new MathContext(15))));
    }

    private BigDecimal calcUSecond(BigDecimal H) {
        BigDecimal firstPart = calcUFirst(h1); // H = h1
        BigDecimal secondPart = Calculator.TWO.multiply(H.subtract(h1)).multiply(BigDecimal.ONE.add(m2.pow(2)).sqrt(new MathContext(15)));
        return firstPart.add(secondPart);
    }

    private BigDecimal calcUThird(BigDecimal H) {
        BigDecimal secondPart = calcUSecond(h2); // H = h2
        // The middle term is b2 minus the width at h2, which is the horizontal berm added to the
        // perimeter. With b2 = 8 and a width of 7 at h2 it adds 1. validateInput keeps this term
        // non-negative.
        BigDecimal thirdPart = b2.subtract(b1).subtract(Calculator.TWO.multiply(m1).multiply(h1)).subtract(Calculator.TWO.multiply(m2).multiply(h2.subtract(h1)))
                .add(Calculator.TWO.multiply(H.subtract(h2)).multiply(BigDecimal.ONE.add(m3.pow(2)).sqrt(new MathContext(15))));
        return secondPart.add(thirdPart);
    }

    public BigDecimal calcV(boolean wsOrw) {
        return calcV(calcH(wsOrw));
    }

    public BigDecimal calcV(BigDecimal H) {
        // Result has 15 decimal places. A zero area, for example at H = 0, makes divide throw an
        // ArithmeticException.
        return Q.divide(calcA(H), 15, RoundingMode.HALF_UP);
    }

    public BigDecimal calcJ(BigDecimal H) {
        // Slope from V²·n² divided by R raised to Calculator.FOUR_THIRDS. It relies on calcV,
        // calcA and calcU, so every geometry field and Q must be set.
        return calcV(H).pow(2).multiply(n.pow(2)).divide(BigDecimalMath.pow(calcR(H), Calculator.FOUR_THIRDS), 15, RoundingMode.HALF_UP);
    }

    public BigDecimal calcJ(boolean wsOrw) {
        return calcJ(calcH(wsOrw));
    }

    private BigDecimal calcR(BigDecimal H) {
        // Hydraulic radius A/U, rounded half-up to 15 places.
        return calcA(H).divide(calcU(H), 15, RoundingMode.HALF_UP);
    }

    public RiverCrossSection calcB2ForExampleData() {
        // Sets b2 to its smallest valid value, so data built this way passes the b2 check in
        // validateInput. Returns this so the call can be chained.
        this.b2 = calcMinValueForB2();
        return this;
    }

    public BigDecimal calcMinValueForB2() {
        // Channel width at depth h2: b1 plus both lower slopes over h1, plus both middle slopes
        // over h2 − h1.
        return b1.add(Calculator.TWO.multiply(m1).multiply(h1)).add(Calculator.TWO.multiply(m2).multiply(h2.subtract(h1)));
    }

    public BigDecimal calcQForWa(BigDecimal h, BigDecimal Ja) {
        // Manning-form discharge A·(1/n)·R^TWO_THIRDS·Ja^HALF at depth h. The exponents come from
        // the Calculator constants, and n must be non-zero for the 1/n division.
        return calcA(h)
                .multiply(BigDecimal.ONE.divide(n, 15, RoundingMode.HALF_UP).multiply(BigDecimalMath.pow(calcR(h), Calculator.TWO_THIRDS)))
                .multiply(BigDecimalMath.pow(Ja, Calculator.HALF));
    }

    public BigDecimal calcDeltaA() {
        // Extra flow area between depth Ws − D and depth W − D. It requires Ws, W and D to be set.
        return calcA(calcWsH()).subtract(calcA(calcWH()));
    }

    @Override
    public Object deepClone() {
        // BigDecimal values are immutable, so sharing the references is enough for an independent
        // copy. userPutInW is not passed to the builder, so the clone's flag is false.
        return RiverCrossSection.builder()
                .givenOrCalculated(this.givenOrCalculated)
                .number(this.number)
                .L(this.L)
                .D(this.D)
                .Q(this.Q)
                .b1(this.b1)
                .b2(this.b2)
                .m1(this.m1)
                .m2(this.m2)
                .m3(this.m3)
                .h1(this.h1)
                .h2(this.h2)
                .n(this.n)
                .Tl(this.Tl)
                .Tr(this.Tr)
                .Ws(this.Ws)
                .W(this.W)
                .J(this.J)
                .V(this.V)
                .build();
    }
}

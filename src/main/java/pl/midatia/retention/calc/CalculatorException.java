/*
 * Defines a checked exception for rejected input or failed calculation steps, so callers must
 * declare or catch it. Message templates are public constants in Polish, some with %s placeholders
 * and some with embedded line breaks. The constructor taking one, two or three extra strings feeds
 * them to String.format, while the message-only constructor keeps the text unchanged. Each
 * template must therefore be paired with the constructor whose argument count matches its
 * placeholders.
 */
package pl.midatia.retention.calc;

/*
    Represents an exception that is thrown when input numbers are incorrect.
    There are lots of predefined values that we will use for errors.
 */
public class CalculatorException extends Exception {

    /**
     * Has one placeholder, the name of the offending value, so it needs the two-argument
     * constructor.
     */
    public static final String NEEDS_TO_BE_ZERO_MESSAGE = "Wartość: %s musi być równa 0.";

    public static final String NEEDS_TO_BE_MORE_THAN_PREVIOUS_CROSS_SECTION =
            "Wartość: %s musi być większa niż we wcześniejszym przekroju.";

    public static final String NULL_OR_ZERO_MESSAGE = "Wartość: %s ma brak wartości lub wartość równą zero.";

    /**
     * Has two placeholders, the checked value then the limit it must not exceed, so it needs the
     * three-string constructor.
     */
    public static final String NEEDS_TO_BE_SMALLER_OR_EQUALS_MESSAGE =
            "Wartość: %s musi być mniejsza lub równa do wartości: %s";

    public static final String NEEDS_TO_BE_BIGGER_OR_EQUALS_MESSAGE =
            "Wartość: %s musi być większa lub równa do wartości: %s";

    public static final String UNKNOWN_ERROR = "Wystąpił błąd";

    /**
     * Has no placeholders and contains a line break, so it belongs with the message-only
     * constructor.
     */
    public static final String CALC_A_ERROR_LESS_THAN_ZERO = "Wystąpił błąd w czasie liczenia wysokości warstwy " +
            "ociekania wody po skarpie, \nwspółczynnik jest mniejszy niż zero.";

    public static final String SECOND_CROSS_SECTION_IS_TOO_CLOSE_TO_THE_BEGINNING =
            "Drugi przekrój jest za blisko cieku/zbiornika.";

    public static final String NO_DISTANCES_FILLED_IN =
            "Ani jeden dystans of cieku/zbiornika nie został wypełniony.";

    public static final String ODCIEKALNOSC_ELSE = "Wystąpił błąd w czasie wyliczenia odciekalności, żaden z " +
            "warunków nie został spełniony.";

    public static final String MISSING_RIVER_COFKA_RANGE_PLEASE_CALCULATE_IT = "Brakuje zasięgu cofki w retencji " +
            "korytowej, \nproszę przełączyć się oraz wyliczyć retencję korytową.";

    public static final String MISSING_SOIL_RESERVOIR_COFKA_RANGE_PLEASE_CALCULATE_IT = "Brakuje zasięgu cofki w " +
            "retencji glebowo-gruntowej dla zbiornika, \nproszę się przełączyć oraz wyliczyć retencję glebowo-" +
            "gruntową dla zbiornika.";

    public static final String INVALID_ALPHA_COULD_NOT_DETERMINE_WS = "Niepoprawna wartość współczynnika cofki, " +
            "nie można było wyliczyć początkowego Ws.";

    public static final String INVALID_ALPHA_COULD_NOT_DETERMINE_W = "Niepoprawna wartość współczynnika cofki, " +
            "nie można było wyliczyć początkowego W.";

    public static final String INVALID_ALPHA_COULD_NOT_DETERMINE_COFKA = "Niepoprawna wartość współczynnika cofki.";

    public static final String D_COMPARED_TO_W_RIVER = "Wpisz właściwą rzędną W (W > D) lub pozostaw puste miejsce.";

    /**
     * Has three placeholders, the value then its lower and upper bounds, so only the four-string
     * constructor fills it.
     */
    public static final String VALUE_NEEDS_TO_BE_IN_THE_RANGE = "Wartość: %s musi być większe od: %s oraz mniejsze " +
            "od %s";

    public static final String COFKA_OUTSIDE_OF_LAST_CROSS_SECTION = "Obliczenie zasięgu cofki i retencji korytowej " +
            "nie możliwe. \nWprowadź kolejne przekroje i kontynuuj obliczenia lub też zwiększ kryterium zasięgu " +
            "cofki ΔWc.";

    public static final String SOIL_COFKA_OUTSIDE_OF_LAST_CROSS_SECTION = "Zasięg spiętrzenia poza ostatnim " +
            "profilem. \nWprowadź nowe profile i kontynuuj obliczenia lub zwiększ kryterium zasięgu spiętrzenia ΔWg.";

    public static final String MAX_X_CANNOT_BE_MORE_THAN_L = "Ostatni przekrój przekracza granicę zlewni.";

    public final static String TO_GENERATE_SUMMARY_YOU_NEED_TO_CALCULATE_THE_RESULT = "Aby wygenerować podsumowanie " +
            "należy najpierw wyliczyć.";

    public final static String NEGATIVE_JA_CALCULATED = "Wpisz wartość spadku J zwierciadła wody w pierwszym " +
            "przekroju. Jeżeli to jest niemożliwe wpisz przybliżoną rzędną W zwierciadła wody w pierwszym przekroju " +
            "(W > D).";

    /**
     * String.format fills placeholders in order and ignores surplus arguments. Too few arguments
     * throw MissingFormatArgumentException, so passing NEEDS_TO_BE_SMALLER_OR_EQUALS_MESSAGE here
     * fails before the exception is built.
     */
    public CalculatorException(String message, String arg1) {
        super(String.format(message, arg1));
    }

    public CalculatorException(String message, String arg1, String arg2) {
        super(String.format(message, arg1, arg2));
    }

    public CalculatorException(String message, String arg1, String arg2, String arg3) {
        super(String.format(message, arg1, arg2, arg3));
    }

    /**
     * Keeps the message verbatim, so a template passed here would show its literal %s; it suits
     * the fixed messages such as UNKNOWN_ERROR.
     */
    public CalculatorException(String message) {
        super(message);
    }

}

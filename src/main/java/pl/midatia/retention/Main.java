/*
 * Entry point that hands the program arguments straight to the JavaFX launcher class.
 */
package pl.midatia.retention;

public class Main {
    public Main() {
    }

    public static void main(String[] args) {
        MainJavaFx.main(args);
    }
}

/*
 * Adds only a constructor; all tick behaviour comes from DateTicksGenerator.
 */
package com.dalrivia.csvgrapher.graph;

public class TicksGenerator extends DateTicksGenerator {

    public TicksGenerator(double start, double end) {
        super(start, end);
    }
}

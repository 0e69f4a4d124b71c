/*
 * Indexed read access to points, plus whether x holds dates.
 */
package com.dalrivia.csvgrapher.graph;

public interface XYData {
    double getX(int n);
    double getY(int n);
    boolean isDateX();
    int count();
}

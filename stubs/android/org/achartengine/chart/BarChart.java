// Stand-in for achartengine's BarChart: only its bar layout type, which ChartFactory takes.
package org.achartengine.chart;

public class BarChart {

    /** How the bars of several series sit; DEFAULT puts them side by side. */
    public enum Type {
        DEFAULT
    }
}

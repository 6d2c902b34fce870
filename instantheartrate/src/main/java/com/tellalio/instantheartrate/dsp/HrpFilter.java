/*
 * Applies two static filters shared by all callers, one sample per call. _dcFilter computes y =
 * x[n] − x[n−1] + 0.929977907300027·y[n−1], a first-order high-pass. _lpFilter sums the last four
 * inputs. Each call stores its input in a ring indexed by cnt and then advances cnt, so calls must
 * come in sample order.
 */
package com.tellalio.instantheartrate.dsp;

public class HrpFilter {
    public static FilterT _dcFilter = new FilterT();
    public static FilterT _lpFilter = new FilterT();
    public static boolean initialized = false;
    private final static int HRP_MAX_FILTER_WIDTH = 50;

    static {
        initFilters();
    };

    /**
     * Trace with _dcFilter for two inputs of 100: the first gives 100, the second gives 0 +
     * 0.93·100 ≈ 93, and the output then decays toward 0. When aSize is 1 the feedback loop is
     * skipped.
     */
    public static double hrp_filter(FilterT filterT, double v)
    {
        int i;
        double value = 0;
        double value_FIR = 0;
        double value_IIR = 0;

        filterT.x[filterT.cnt % filterT.bSize] = v;

        for (i=0; i<filterT.bSize; i++)
        {
            value_FIR += filterT.x[(filterT.cnt+filterT.bSize-i)%filterT.bSize]*filterT.b[i];
        }
        for (i=1; i<filterT.aSize; i++)
        {
            value_IIR -= filterT.y[(filterT.cnt+filterT.aSize-i)%filterT.aSize]*filterT.a[i];
        }
        value = value_FIR + value_IIR;

        filterT.y[filterT.cnt%filterT.aSize] = value;
        filterT.cnt++;
        return value;
    }

    public static void initFilters()
    {
        if (initialized) return;
        _dcFilter.b[0] = 1;
        _dcFilter.b[1] = -1;
        _dcFilter.bSize = 2;
        _dcFilter.a[0] = 1;
        _dcFilter.a[1] = -0.929977907300027;
        _dcFilter.aSize = 2;
        _dcFilter.cnt = 0;
        _lpFilter.b[0] = 1;
        _lpFilter.b[1] = 1;
        _lpFilter.b[2] = 1;
        _lpFilter.b[3] = 1;
        _lpFilter.bSize = 4;
        _lpFilter.a[0] = 1;
        _lpFilter.aSize = 1;
        _lpFilter.cnt = 0;
        initialized = true;
    }

    public static class FilterT {
        double[] b = new double[HRP_MAX_FILTER_WIDTH];
        double[] a = new double[HRP_MAX_FILTER_WIDTH];
        double[] x = new double[HRP_MAX_FILTER_WIDTH];
        double[] y = new double[HRP_MAX_FILTER_WIDTH];
        int bSize, aSize;
        int cnt;

        FilterT() {}
    };
}

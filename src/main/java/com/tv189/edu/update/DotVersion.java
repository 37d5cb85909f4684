/*
 * Parses the dotted text into an int array once, at construction, and uses that array for
 * ordering, equality and printing back to dotted form.
 */
package com.tv189.edu.update;

/**
 * 点分隔的整数版本号（如 1.2.3），比较时从左到右逐位比较。
 */
public class DotVersion extends Version {

    private int[] mValue;
    
    public DotVersion(String value) {
        mValue = strToValue(value);
    }
    
    public DotVersion(int[] value) {
        mValue = value;
    }
    
    /**
     * Returns the difference of the first unequal components; for an equal prefix the longer
     * version ranks higher, so 1.2.3 against 1.2 gives 1 and 1.2 against 1.2.3 gives -1. Any other
     * Version type gives 1.
     */
    @Override
    protected int compareTo(Version version) {
        if (version instanceof DotVersion) {
            int[] curValue = ((DotVersion)version).getValue();
            int ix = 0;
            for (; ix < mValue.length; ++ix) {
                if (ix >= curValue.length) {
                    return 1;
                }
                if (mValue[ix] != curValue[ix]) {
                    return mValue[ix] - curValue[ix];
                }
            }
            
            return ix == curValue.length ? 0 : -1;
        }
        
        return 1;
    }

    public final int[] getValue() {
        return mValue;
    }
    
    /**
     * Two versions are equal when they share the same array or have the same length and elements,
     * so 1.2 and 1.2.0 are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DotVersion) {
            DotVersion v = (DotVersion)o;
            if (mValue == v.mValue) {
                return true;
            }
            if (mValue != null && v.mValue != null && mValue.length == v.mValue.length) {
                for (int ix = 0; ix < mValue.length; ++ix) {
                    if (mValue[ix] != v.mValue[ix]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int value: mValue) {
            builder.append(value).append(".");
        }
        // Drops the trailing dot that the loop leaves, turning 1.2.3. into 1.2.3.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
    
    /**
     * Any parse failure, such as the non-numeric part in 1.a, falls back to the single value 0.
     */
    private int[] strToValue(String value) {
        try {
            String[] s = value.split("\\.");
            int[] v = new int[s.length];
            for (int ix = 0; ix < v.length; ++ix) {
                v[ix] = Integer.parseInt(s[ix]);
            }
            return v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[] {0};
    }
}

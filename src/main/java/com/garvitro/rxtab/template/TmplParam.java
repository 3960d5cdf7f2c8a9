/*
 * Holds one template slot: a type letter, optional prefix and postfix text, a numeric size or
 * picker range or else a list of options, and the current value. Template fills these fields while
 * parsing and later reads them back through the string methods to show samples, rebuild the
 * definition and render the typed value.
 */
package com.garvitro.rxtab.template;

import java.util.List;

public class TmplParam {

    private String type;
    private String postFix;
    private Integer size;
    private List<String> options;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostFix() {
        // Returned trimmed, while toSampleString, toString and toValueString append the raw field.
        return postFix == null ? null : postFix.trim();
    }

    public void setPostFix(String postFix) {
        this.postFix = postFix;
    }

    public Integer getSize() {
        return size == null ? 0 : size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOptions(List<String> values) {
        this.options = values;
    }

    public List<String> getOptions() {
        return options;
    }

    public boolean isEmpty() {
        // True unless the param is N with a max above zero, or O or C with at least one option.
        // Because getMax defaults to 100, an N param whose max was never set is not empty.
        return (!"N".equals(getType()) || getMax() <= 0) && (!("C".equals(getType()) || "O".equals(getType())) || getOptions() == null || getOptions().size() <= 0);
    }

    /**
     * An N param with prefix "x" and postfix "mg" gives "x_ mg"; an O param with options 120 and
     * 100 and an empty postfix gives "[120,100]".
     */
    public String toSampleString() {
        /*
        When the param is NUMBER
            Param_ PostFix
        else   BTH
            [opt1,opt2] PostFix
         */


        StringBuilder sb = new StringBuilder();

        if ("N".equals(getType())) {
            sb.append(getPreFix() != null ? getPreFix() : "");
            sb.append("_");
        } else {
            if (options != null) {
                sb.append("[");
                boolean first = true;
                for (String s : options) {
                    if (!first) {
                        sb.append(",");
                    }
                    sb.append(s);
                    first = false;
                }
                sb.append("]");
            }
        }
        sb.append(" ");
        if (postFix != null) {
            sb.append(postFix);
        }
        return sb.toString().trim();
    }

    /**
     * Produces the bracketed form that createParam reads. N writes prefix?N[size]postfix, with
     * size 0 when unset, while other types write ?T[options]postfix and leave the prefix out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (!"N".equals(getType())) {
            sb.append("?" + getType()).append("[");
            if (options != null) {
                boolean first = true;
                for (String s : options) {
                    if (!first) {
                        sb.append(",");
                    }
                    sb.append(s);
                    first = false;
                }
            }
            sb.append("]");
        } else {

            sb.append(getPreFix() != null ? getPreFix() : "");
            sb.append("?" + getType()).append("[");
            sb.append(getSize()).append("]");
        }
        if (postFix != null) {
            sb.append(postFix);
        }
        return sb.toString();
    }


    /**
     * Joins prefix, value and postfix directly, adding a leading space for C and O; prefix "x",
     * value "3" and postfix "mg" give "x3mg". A null or empty value gives "".
     */
    public String toValueString() {
        if (value != null && !value.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            if ("C".equals(getType()) || "O".equals(getType())) {
                sb.append(" ");
            }
            if (getPreFix() != null) {
                sb.append(getPreFix());
            }
            sb.append(value);
            if (postFix != null) {
                sb.append(postFix);
            }
            return sb.toString();
        }
        return "";
    }

    private String preFix;
    private Integer min, max, increment, defaultValue;

    public String getPreFix() {
        return preFix == null ? preFix : preFix.trim();
    }

    public void setPreFix(String preFix) {
        this.preFix = preFix;
    }

    public Integer getMin() {
        return min == null ? 0 : min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max == null ? 100 : max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getIncrement() {
        // Unset, zero or negative increments all fall back to 1.
        return increment == null || increment <= 0 ? 1 : increment;
    }

    public void setIncrement(Integer increment) {
        this.increment = increment;
    }

    public Integer getDefaultValue() {
        return defaultValue == null ? 0 : defaultValue;
    }

    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }
}

/*
 * Parses definitions of the form name#param#param into a name and a list of TmplParam slots, and
 * renders them back as definition, sample and value text. It also reads a typed line back into the
 * param values. Three static parsers share the split on '#' but read each param segment
 * differently: create and createPicker use bracketed config, and createOld reads a type letter
 * with an optional single-digit size. Any segment that fails to parse makes the whole factory
 * return null. A parsed template is filled by position through setValues or from text through
 * assignValue, cleared by reset, and read out through toValueString and hasValue.
 */
package com.garvitro.rxtab.template;

import android.text.TextUtils;
import android.util.Log;

import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Template {

    private String name;
    /**
     * Starts as an empty list so the factories can add params without a null check.
     */
    private List<TmplParam> params = new ArrayList<TmplParam>();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String tempalte;


    /**
     * Private, so instances come only from the static factories.
     */
    private Template() {
    }

    /**
     * Returns null when the name is null or empty, or when the list is null or empty. Otherwise
     * the params are copied into the template's own list, though the TmplParam objects themselves
     * stay shared with the caller.
     */
    public static Template create(String name, List<TmplParam> lst) {

        if (name == null || TextUtils.isEmpty(name) || lst == null || lst.isEmpty()) {

            return null;
        }
        Template t = new Template();
        t.params.addAll(lst);
        t.setName(name);
        return t;
    }

    public static Template create(String text) {

        //name#param
        if (text == null) {
            return null;
        }
        // Java's split drops trailing empty pieces, so "Bp#" yields one piece and is rejected
        // below. "Bp##?N[3]" yields an empty middle segment, which createParam rejects because it
        // has no '?'.
        String[] params = text.split("#");
        if (params == null || params.length < 2) {
            return null;
        }

        Template tmpl = new Template();
        tmpl.setName(params[0]);

        // Each remaining piece is one param, kept in definition order; setValues and assignValue
        // rely on that order.
        for (int i = 1; i < params.length; i++) {
            TmplParam p = createParam(params[i]);

            if (p == null) {
                return null;
            }
            tmpl.getParams().add(p);
        }
        return tmpl;
    }


    /**
     * Reads one segment shaped as prefix?T[config]postfix, where T must be N, O or C. For example,
     * "x?N[3]mg" gives prefix "x", type N, size 3 and postfix "mg", and "?O[120,100]" gives
     * options 120 and 100 with an empty postfix.
     */
    private static TmplParam createParam(String text) {
        try {
            int index = text.indexOf('?');
            if (index < 0) {
                return null;
            }
            TmplParam p = new TmplParam();
            if (index > 0) {
                p.setPreFix(text.substring(0, index));
            }


            // If '?' is the last character, charAt throws and the catch below turns that into
            // null.
            p.setType("" + text.charAt(index + 1));
            if (!(p.getType().equals("N") || p.getType().equals("O") || p.getType().equals("C"))) {
                return null;
            }
            // Both brackets are searched from the '?' onward, so brackets inside the prefix are
            // ignored. A missing ']' makes substring throw, which also ends in null.
            int configStart = text.indexOf('[', index);
            int configEnds = text.indexOf(']', index);
            String[] tokens = text.substring(configStart + 1, configEnds).split(",");
            if ("N".equals(p.getType())) {
                // Only the first token counts for N; for O and C every comma-separated token
                // becomes an option, in order.
                p.setSize(CommonUtils.asInt(tokens[0], 0));
            } else {
                // Arrays.asList returns a fixed-size list backed by the token array, so options
                // cannot be added or removed later.
                p.setOptions(Arrays.asList(tokens));
            }
            // Everything after ']' is the postfix, so "?N[3]" stores an empty postfix rather than
            // null.
            String postFix = text.substring(configEnds + 1);
            p.setPostFix(postFix);
            return p;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Tmpl", text);
        }
        return null;
    }


    /**
     * Uses the same outer parsing and all-or-nothing rule as create, but reads each param with the
     * picker reader.
     */
    public static Template createPicker(String text) {

        //name#param
        if (text == null) {
            return null;
        }
        String[] params = text.split("#");
        if (params == null || params.length < 2) {
            return null;
        }

        Template tmpl = new Template();
        tmpl.setName(params[0]);

        for (int i = 1; i < params.length; i++) {
            TmplParam p = createParamPicker(params[i]);

            if (p == null) {
                return null;
            }
            tmpl.getParams().add(p);
        }
        return tmpl;
    }

    /**
     * Works like createParam, except that an N param needs four tokens: min, max, increment and
     * default, as in "?N[0,200,5,10]". With fewer tokens the array index throws, so the param, and
     * with it the template, comes back null. Size is never set here.
     */
    private static TmplParam createParamPicker(String text) {
        try {
            int index = text.indexOf('?');
            if (index < 0) {
                return null;
            }
            TmplParam p = new TmplParam();
            if (index > 0) {
                p.setPreFix(text.substring(0, index));
            }


            p.setType("" + text.charAt(index + 1));
            if (!(p.getType().equals("N") || p.getType().equals("O") || p.getType().equals("C"))) {
                return null;
            }
            int configStart = text.indexOf('[', index);
            int configEnds = text.indexOf(']', index);
            String[] tokens = text.substring(configStart + 1, configEnds).split(",");
            if ("N".equals(p.getType())) {
                p.setMin(CommonUtils.asInt(tokens[0], 0));
                p.setMax(CommonUtils.asInt(tokens[1], 100));
                p.setIncrement(CommonUtils.asInt(tokens[2], 1));
                p.setDefaultValue(CommonUtils.asInt(tokens[3], 0));
            } else {
                p.setOptions(Arrays.asList(tokens));
            }
            String postFix = text.substring(configEnds + 1);
            p.setPostFix(postFix);
            return p;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Tmpl", text);
        }
        return null;
    }

    /**
     * Parses definitions in the older bracket-free shorthand read by createParamOld, with the same
     * '#' splitting and all-or-nothing rule.
     */
    public static Template createOld(String text) {

        //name#param
        if (text == null) {
            return null;
        }
        String[] params = text.split("#");
        if (params == null || params.length < 2) {
            return null;
        }

        Template tmpl = new Template();
        tmpl.setName(params[0]);

        for (int i = 1; i < params.length; i++) {
            TmplParam p = createParamOld(params[i]);

            if (p == null) {
                return null;
            }
            tmpl.getParams().add(p);
        }
        return tmpl;
    }


    /**
     * Reads prefix?T followed by the rest, where T is N, D, T, O or C and no brackets are used.
     */
    private static TmplParam createParamOld(String text) {
        int index = text.indexOf('?');
        if (index < 0) {
            return null;
        }
        TmplParam p = new TmplParam();
        if (index > 0) {
            p.setPreFix(text.substring(0, index));
        }


        // N, D and T may carry a size digit right after the type letter; O and C never do.
        boolean canHavePostix = false;
        int len = text.length();
        if (index + 1 < len && text.charAt(index + 1) == 'N') {
            p.setType("N");
            canHavePostix = true;
        } else if (index + 1 < len && text.charAt(index + 1) == 'D') {
            p.setType("D");
            canHavePostix = true;
        } else if (index + 1 < len && text.charAt(index + 1) == 'T') {
            p.setType("T");
            canHavePostix = true;
        } else if (index + 1 < len && text.charAt(index + 1) == 'O') {
            p.setType("O");
        } else if (index + 1 < len && text.charAt(index + 1) == 'C') {
            p.setType("C");
        } else {
            return null;
        }
        int postFixIndex = index + 2;

        if (canHavePostix) {
            // Only one digit is read, so "?N12mg" gives size 1 and postfix "2mg", while "Temp?D2C"
            // gives size 2 and postfix "C". Without a digit the size is 6.
            if ((index + 2 < len) && Character.isDigit(text.charAt(index + 2))) {
                p.setSize(Integer.parseInt("" + text.charAt(index + 2)));
                postFixIndex = index + 3;
            } else {
                p.setSize(6);//default
            }
        } else {
            p.setSize(6);//default
        }


        // For O and C, the text after the type letter is the comma-separated option list and no
        // postfix is stored; "?Oyes,no" gives options yes and no.
        if ("O".equals(p.getType()) || "C".equals(p.getType())) {
            String str = text.substring(postFixIndex);
            if (str != null) {
                String[] op = str.split(",");
                if (op != null)
                    p.setOptions(Arrays.asList(op));
            }
            if (p.getOptions() == null || p.getOptions().isEmpty()) {
                return null;
            }
        } else {
            p.setPostFix(text.substring(postFixIndex));
        }
        return p;
    }


    /**
     * Returns null instead of throwing when the text is null or is not a whole int in range, such
     * as "12a" or "99999999999".
     */
    public static Integer toInt(String txt) {
        Integer val = null;
        try {
            val = Integer.parseInt(txt);
        } catch (Exception ex) {
        }
        return val;
    }

    /**
     * Joins the name and each param's sample form with single spaces, showing the expected input.
     */
    public String toSampleString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        for (TmplParam p : params) {
            sb.append(" ");
            sb.append(p.toSampleString());
        }
        return sb.toString();
    }

    /**
     * Writes name#param#param using each TmplParam.toString, which is the bracketed form that
     * create reads back.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        for (TmplParam p : params) {
            sb.append("#");
            sb.append(p.toString());
        }
        return sb.toString();
    }

    /**
     * Concatenates the params' value strings with no separator, then puts the name and a space in
     * front. If no param has a value, the result is empty rather than just the name. For example,
     * name "Bp" with value "120" and postfix "/" followed by value "80" gives "Bp 120/80".
     */
    public String toValueString() {
        StringBuilder sb = new StringBuilder();
        for (TmplParam p : params) {
            sb.append(p.toValueString());
        }
        return sb.length() > 0 ? name + " " + sb.toString() : "";
    }

    /**
     * Equality and hash code use only the name, so templates with the same name but different
     * params count as equal; hashCode throws if the name is null.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean val = false;
        if (o instanceof Template) {
            val = getName().equals(((Template) o).getName());
        }
        return val;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TmplParam> getParams() {
        return params;
    }

    public void setParams(List<TmplParam> params) {
        this.params = params;
    }

    /**
     * Assigns values by position, trimming each one. Extra values are ignored, and params past the
     * end of the list keep their current value.
     */
    public void setValues(List<String> values) {
        for (int i = 0; i < getParams().size(); i++) {
            TmplParam p = getParams().get(i);
            if (i < values.size()) {
                p.setValue(values.get(i).trim());
            }
        }
    }

    /**
     * Holds for any template built by the factories, since each of them requires a name and at
     * least one param.
     */
    public boolean isValid() {
        return getName() != null && !getParams().isEmpty();
    }

    public String getTempalte() {
        return tempalte;
    }

    public void setTempalte(String tempalte) {
        this.tempalte = tempalte;
    }

    /**
     * Clears every value to null, after which hasValue returns false.
     */
    public void reset() {
        List<TmplParam> params = getParams();
        for (int i = 0; i < params.size(); i++) {
            params.get(i).setValue(null);
        }
    }

    /**
     * True when at least one param has a non-empty value, because toValueString is empty exactly
     * when none do.
     */
    public boolean hasValue() {
        return !TextUtils.isEmpty(toValueString());
    }

    /**
     * Reads a typed line that starts with the name and assigns param values from the text after
     * the name, one param at a time in order. Returns false only when the line is null, empty or
     * does not start with the name, or when parsing throws; a line equal to the name alone throws
     * on the substring and so returns false. Otherwise it returns true, even if no param matched.
     */
    public boolean assignValue(String t) {
        if (t != null && !t.isEmpty() && t.startsWith(getName())) {
            try {
                //advia#2500,400,70/2

                String temp = t.substring(getName().length() + 1);
                //OPD Bp O[120,100] O[85,90]
                List<TmplParam> params = getParams();
                // Worked example for a template Bp with params ?N[3]/ and ?N[3]: the line "Bp
                // 120/80" leaves "120/80". The first param ends at "/" and gets "120", leaving
                // "80". The second has an empty postfix and finds no space, so it takes "80". The
                // text is then used up and the method returns true.
                for (int i = 0; i < params.size(); i++) {
                    temp = temp.trim();
                    TmplParam p = params.get(i);
                    int start = 0;
                    int end = -1;
                    // A param whose prefix is not at the front of the remaining text is skipped
                    // and keeps its old value.
                    if (p.getPreFix() != null && !p.getPreFix().trim().isEmpty()) {
                        if (temp.trim().startsWith(p.getPreFix().trim())) {
                            start = p.getPreFix().length();
                        } else {
                            // hack to avoid the error
                            continue;
                        }
                    }
                    // The value runs up to the postfix, and the param is skipped if the postfix is
                    // not found. Without a postfix, the value runs to the next space, or to the
                    // end of the text.
                    if (p.getPostFix() != null && !p.getPostFix().isEmpty()) {
                        end = temp.indexOf(p.getPostFix(), start);
                        if (end == -1) {
                            // hack to avoid the error
                            continue;
                        }
                    } else {
                        end = temp.indexOf(" ", start);
                    }
                    if (end == -1) {
                        end = temp.length();
                    }

                    // Options are tried in list order after the prefix, and each is taken only if
                    // the remaining text starts with it. Matches are joined with spaces. A param with
                    // no match gets "" rather than null. Here the text is advanced past the prefix
                    // and the matched options.
                    if (p.getOptions() != null) {
                        //121 not 120
                        temp = temp.substring(start);
                        StringBuilder sb = new StringBuilder();
                        for (String s : p.getOptions()) {
                            temp = temp.trim();
                            if (temp.startsWith(s)) {
                                if (sb.length() > 0) {
                                    sb.append(" ");
                                }
                                sb.append(s);
                                temp = temp.substring(s.length());
                                temp = temp == null ? "" : temp;
                                temp = temp.trim();
                            }
                        }
                        p.setValue(sb.toString());
                    } else {
                        // For N and D the trimmed value must parse as a double, otherwise it
                        // becomes null; other types keep the raw slice.
                        String val = temp.substring(start, end);
                        if (val != null && ("N".equals(p.getType()) || "D".equals(p.getType()))) {
                            try {
                                val = val.trim();
                                Double.parseDouble(val);
                                p.setValue(val);
                            } catch (Exception ex) {
                                // optional value null should be eupdated
                                p.setValue(null);
                            }
                        } else {
                            p.setValue(val);
                        }
                        // Moves past the value and its postfix so the next param starts after
                        // them.
                        temp = temp.substring(end + (p.getPostFix() != null ? p.getPostFix().length() : 0));
                    }

                    // Stops once the text is used up; any later params keep their old values.
                    if (temp == null || temp.length() == 0) {
                        return true;
                    }
                }
                return true;
                //take text behind the name# and #
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


}

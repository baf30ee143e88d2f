package com.weldaza.fma.model.views;

/**
 * The state of one account field: its label and hint resources, the parameter name it is sent
 * under, and its current value. A field widget and its AccountField share one instance, so edits
 * in the widget are what the validators and the submit read.
 */
public class CreateAccountFieldInfo {

    /**
     * String resource ids; 0 until set, which is not a valid resource id.
     */
    private int label;
    private int hint;
    private String parameterName;
    /**
     * Null until entered or set; every holder of this shared instance sees the change.
     */
    private String value;

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

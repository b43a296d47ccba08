package com.kk.formula.data.model.chapter;

/**
 * A chapter row: its id, its name and the group it belongs to.
 */
public class FormulaItem {
    public int id;
    public String name;
    public String groupName;
}

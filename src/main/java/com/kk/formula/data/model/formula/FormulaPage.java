package com.kk.formula.data.model.formula;

/**
 * One formula page of a chapter: its id, its title and its HTML body.
 */
public class FormulaPage {
    public int id;
    public String title;
    public String html;
}

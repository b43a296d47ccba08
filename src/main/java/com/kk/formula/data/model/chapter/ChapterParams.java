/*
 * Holds the chapter context that FormulaDetailActivity hands to its fragments: grade and chapter
 * names plus subject, chapter and summary ids, each with a getter and setter that do no checking.
 */
package com.kk.formula.data.model.chapter;

public class ChapterParams {

    /**
     * No constructor assigns these fields, so an unset string reads as null and an unset id reads
     * as 0.
     */
    private String gradeName;
    private String chapterName;
    private int subjectId;
    private int chapterId;
    private int summaryId;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(int summaryId) {
        this.summaryId = summaryId;
    }

}

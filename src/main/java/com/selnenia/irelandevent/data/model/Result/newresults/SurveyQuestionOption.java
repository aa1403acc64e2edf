package com.selnenia.irelandevent.data.model.Result.newresults;

/**
 * One option of a survey question, filled by Gson; selected marks the user's choice.
 */
public class SurveyQuestionOption {

    private Integer id;
    private boolean selected;

    public Integer getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }
}

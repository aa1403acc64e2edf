package com.selnenia.irelandevent.data.model.request;

import java.util.List;

/**
 * Body of a survey answer sent to the event server. Gson leaves out the field that is not set.
 */
public class RequestSaveSurveyQuestion {

    private List<Integer> options;
    private String freeText;

    public void setOptions(List<Integer> options) {
        this.options = options;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }
}

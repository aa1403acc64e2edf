/*
 * Sends survey answers to the server. One overload turns a question's option list into the ids of
 * the selected options, and the other sends free text. Both hand the request to ManagerAPI and
 * return its LiveData. The fields are filled by the Dagger component built in the constructor, so
 * they are set before either method can run.
 */
package com.selnenia.irelandevent.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.selnenia.irelandevent.EventApplication;
import com.selnenia.irelandevent.data.model.Result.newresults.SurveyQuestionOption;
import com.selnenia.irelandevent.data.model.request.RequestSaveSurveyQuestion;
import com.selnenia.irelandevent.data.model.response.Response;
import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.data.repository.remote.ManagerAPI;
import com.selnenia.irelandevent.di.components.DaggerComponentViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ViewModelSurvey extends AndroidViewModel {
    @Inject
    @Named("normal")
    ManagerAPI mManagerAPI;

    @Inject
    DatabaseManger mDatabaseManger;

    @Inject
    public ViewModelSurvey(@NonNull Application application) {
        super(application);
        EventApplication eventApplication = (EventApplication) application;

        DaggerComponentViewModel.builder().componentApplication(eventApplication.getComponent())
                .build().inject(this);
    }

    public LiveData<Response> saveQuestionSurveyOption(Integer surveyId,Integer surveyQuestionId,List<SurveyQuestionOption> selectedList){
        RequestSaveSurveyQuestion request = new RequestSaveSurveyQuestion();
        // Only selected options are sent, in list order. For example, options with ids 4, 7 and 9,
        // where only 7 and 9 are selected, give [7, 9]. None selected gives an empty list rather
        // than null.
        List<Integer> options= new ArrayList<>();
        for (SurveyQuestionOption option:selectedList) {
            if(option.isSelected()){
                options.add(option.getId());
            }
        }
        request.setOptions(options);
        return mManagerAPI.saveOptionForSurveyQuestion(surveyId,surveyQuestionId,request);
    }

    public LiveData<Response> saveQuestionSurveyOption(Integer surveyId,Integer surveyQuestionId,String freeText){
        RequestSaveSurveyQuestion request = new RequestSaveSurveyQuestion();
        // Only freeText is set here, so the options field keeps whatever RequestSaveSurveyQuestion
        // starts with.
        request.setFreeText(freeText);
        return mManagerAPI.saveOptionForSurveyQuestion(surveyId,surveyQuestionId,request);
    }
}

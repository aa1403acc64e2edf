package com.selnenia.irelandevent.di.components;

import com.selnenia.irelandevent.di.scopes.ViewModelScope;
import com.selnenia.irelandevent.viewmodel.ViewModelSecondarySplash;
import com.selnenia.irelandevent.viewmodel.ViewModelSurvey;

import dagger.Component;

/**
 * Fills the injected fields of the view models from the application component.
 */
@ViewModelScope
@Component(dependencies = ComponentApplication.class)
public interface ComponentViewModel {

    void inject(ViewModelSecondarySplash viewModelSecondarySplash);

    void inject(ViewModelSurvey viewModelSurvey);
}

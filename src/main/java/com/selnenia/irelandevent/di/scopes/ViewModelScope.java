package com.selnenia.irelandevent.di.scopes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of ComponentViewModel, which depends on the singleton application component.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewModelScope {
}

/*
 * Dagger component of the whole app, built once from ModuleApplication and kept by the application
 * object. Dependent components such as the view-model component can only reach the objects exposed
 * here.
 */
package com.selnenia.irelandevent.di.components;

import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.data.repository.remote.ManagerAPI;
import com.selnenia.irelandevent.di.modules.ModuleApplication;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Component;

/**
 * Application-wide component. It exposes the objects that dependent components inject.
 */
@Singleton
@Component(modules = ModuleApplication.class)
public interface ComponentApplication {

    /**
     * The qualifier must match the one on the provider method, or Dagger finds no binding for
     * ManagerAPI.
     */
    @Named("normal")
    ManagerAPI managerAPI();

    DatabaseManger databaseManger();
}

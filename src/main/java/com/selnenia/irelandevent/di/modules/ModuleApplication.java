/*
 * Dagger module that builds the server client and the database, each once per application
 * component because of @Singleton. It holds the Application so the database can be opened with the
 * app's context.
 */
package com.selnenia.irelandevent.di.modules;

import android.app.Application;

import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.data.repository.remote.ManagerAPI;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Creates the app's server client and local database.
 */
@Module
public class ModuleApplication {

    private final Application mApplication;

    public ModuleApplication(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    @Named("normal")
    ManagerAPI provideManagerAPI() {
        // The client always points at the fixed BASE_URL.
        return new ManagerAPI(ManagerAPI.BASE_URL);
    }

    @Provides
    @Singleton
    DatabaseManger provideDatabaseManger() {
        // Built with the Application, so the database helper does not hold an activity context.
        return new DatabaseManger(mApplication);
    }
}

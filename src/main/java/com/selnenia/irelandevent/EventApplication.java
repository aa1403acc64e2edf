package com.selnenia.irelandevent;

import android.app.Application;

import com.selnenia.irelandevent.di.components.ComponentApplication;
import com.selnenia.irelandevent.di.components.DaggerComponentApplication;
import com.selnenia.irelandevent.di.modules.ModuleApplication;

/**
 * The app's start, named in the manifest. It builds the application component once; the view
 * models build their own component on top of it.
 */
public class EventApplication extends Application {

    private ComponentApplication mComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        mComponent = DaggerComponentApplication.builder()
                .moduleApplication(new ModuleApplication(this))
                .build();
    }

    public ComponentApplication getComponent() {
        return mComponent;
    }
}

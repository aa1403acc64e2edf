/*
 * Supplies a screen with event data and venue choices. It reads the stored event id, venue
 * selection and splash URL from AppPrefs, and wraps DatabaseManger's local event query in a
 * MediatorLiveData. Its injected fields are filled by the Dagger component built in the
 * constructor. getLocations takes the list those LiveData emit and returns the venues of its first
 * event. updateSelectedVenue stores the choice that isLocationSelected later checks.
 */
package com.selnenia.irelandevent.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.selnenia.irelandevent.EventApplication;
import com.selnenia.irelandevent.data.model.Result.EventDetails;
import com.selnenia.irelandevent.data.model.Result.newresults.EventVenue;
import com.selnenia.irelandevent.data.repository.local.AppPrefs;
import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.data.repository.remote.ManagerAPI;
import com.selnenia.irelandevent.di.components.DaggerComponentViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

public class ViewModelSecondarySplash extends AndroidViewModel {
    @Inject
    @Named("normal")
    ManagerAPI mManagerAPI;

    @Inject
    DatabaseManger mDatabaseManger;

    /**
     * Kept as EventApplication so that the component lookup and every AppPrefs call use it. The
     * cast throws ClassCastException if another Application type is passed.
     */
    private EventApplication mApplication;

    @Inject
    public ViewModelSecondarySplash(@NonNull Application application) {
        super(application);
        mApplication = (EventApplication) application;

        DaggerComponentViewModel.builder().componentApplication(mApplication.getComponent())
                .build().inject(this);
    }

    /**
     * Each call returns a new LiveData that mirrors the local events for the event id stored in
     * prefs. The source is observed only while the returned LiveData has an active observer.
     */
    public MutableLiveData<List<EventDetails>> getEvent(){
        MediatorLiveData<List<EventDetails>> eventDetails = new MediatorLiveData<>();
        LiveData<List<EventDetails>> eventObservable =
                mDatabaseManger.getLocalEvents(AppPrefs.getEventId(mApplication));
        eventDetails.addSource(eventObservable, eventDetails::setValue);
        return eventDetails;
    }

    public boolean isLocationSelected(){
        // A stored venue id of 0 is read as no venue chosen.
        return AppPrefs.getSelectedVenue(mApplication).intValue()!=0;
    }

    public int getEventVenuesSize(){
        return AppPrefs.getEventVenuesSize(mApplication);
    }

    public void updateSelectedVenue(EventVenue eventVenue){
        AppPrefs.setSelectedVenue(mApplication, eventVenue.getId());
        // The time zone is saved only when the venue has an address with a country time zone.
        // Otherwise any earlier stored time zone is left as it was.
        if(eventVenue.getAddress() != null && eventVenue.getAddress().getCountryTimeZone() != null)
            AppPrefs.setSelectedVenueTimeZone(mApplication, eventVenue.getAddress().getCountryTimeZone().getTimeZoneCode());
    }

    /**
     * Runs the same query as getEvent but returns it as plain LiveData. Each call creates a new
     * mediator and a new database source.
     */
    public LiveData<List<EventDetails>> getEventDetails(){
        MediatorLiveData<List<EventDetails>> eventDetailsObservable = new MediatorLiveData<>();
        LiveData<List<EventDetails>> eventObservable =
                mDatabaseManger.getLocalEvents(AppPrefs.getEventId(mApplication));
        eventDetailsObservable.addSource(eventObservable, eventDetailsObservable::setValue);
        return eventDetailsObservable;
    }

    public List<EventVenue> getLocations(List<EventDetails> eventDetails){
        List<EventVenue> eventVenues = new ArrayList<>();
        // Only the first event's venues are used. An empty input returns a new empty list, while a
        // null venue list in that first event throws NullPointerException.
        if(eventDetails.size()>0){
            eventVenues = Objects.requireNonNull(eventDetails.get(0).getEventVenues());
        }
        return eventVenues;
    }

    public String getSecondarySplashUrl() {
        return AppPrefs.getSecondarySplashUrl(mApplication);
    }
}

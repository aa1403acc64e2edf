/*
 * Sends survey answers to the event server as JSON POSTs using HttpURLConnection on a single
 * background thread. The caller gets a LiveData at once and the parsed Response is posted to it
 * later; the same Gson both writes the request and reads the reply. Any exception on the way
 * (connection, writing, reading, parsing) posts null instead.
 */
package com.selnenia.irelandevent.data.repository.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.selnenia.irelandevent.data.model.request.RequestSaveSurveyQuestion;
import com.selnenia.irelandevent.data.model.response.Response;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Client of the event server. Each call runs off the main thread and posts the server's reply to
 * the LiveData it returns (null when no reply could be read).
 */
public class ManagerAPI {

    /** The event server; here the stand-in in stubs/ on this machine. */
    public static final String BASE_URL = "http://localhost:18090/";

    /**
     * Base URL must end with a slash, because paths are appended to it directly.
     */
    private final String mBaseUrl;
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Gson mGson = new Gson();

    public ManagerAPI(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public LiveData<Response> saveOptionForSurveyQuestion(Integer surveyId, Integer surveyQuestionId,
                                                          RequestSaveSurveyQuestion request) {
        // For surveyId 4 and question 5 this is "surveys/4/questions/5/answer", added to the base
        // URL.
        String path = "surveys/" + surveyId + "/questions/" + surveyQuestionId + "/answer";
        MutableLiveData<Response> reply = new MutableLiveData<>();
        mExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // The body is fully written and the stream closed before the response code is
                // asked for.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mGson.toJson(request).getBytes(StandardCharsets.UTF_8));
                }
                // Codes 400 and above read the error stream, so a server error reply with a JSON
                // body is still parsed into a Response; if that stream is null the reader throws
                // and the catch posts null.
                InputStream in = connection.getResponseCode() < 400
                        ? connection.getInputStream() : connection.getErrorStream();
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    reply.postValue(mGson.fromJson(reader, Response.class));
                }
            } catch (Exception e) {
                // A failure gives the observer null, so callers cannot tell a network fault from
                // an unreadable reply.
                reply.postValue(null);
            }
        });
        return reply;
    }
}

package com.ralsario.received;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the JS side of a callback in the tests: keeps what each call answered, in order.
 */
public class RecordingCallback implements UniJSCallback {
    /**
     * invoke answers go here and invokeAndKeepAlive answers go to the list below, so tests can
     * tell which one the module used.
     */
    public final List<Object> answers = new ArrayList<>();
    public final List<Object> keptAliveAnswers = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        answers.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        keptAliveAnswers.add(data);
    }
}

// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer to a task call. A FINISHED or FAILED task ends; a RUNNING one is polled again after
 * delayTillNextPoll milliseconds with its executionContext sent back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalTaskResult {

    /** The states a task can report. */
    public enum State {
        FINISHED, FAILED, RUNNING
    }

    private State state;
    private String result;
    private String detailedStatus;
    private Float progress;
    private Long delayTillNextPoll;
    private Map<String, String> executionContext;
    private Map<String, String> outputParameters = new HashMap<>();

    /** A task that ended well. */
    public static ExternalTaskResult createResponseForFinished(String result, String detailedStatus) {
        return create(State.FINISHED, result, detailedStatus);
    }

    /** A task that ended in failure. */
    public static ExternalTaskResult createResponseForFailure(String result, String detailedStatus) {
        return create(State.FAILED, result, detailedStatus);
    }

    /** A task still at work, to be polled again with the given execution context. */
    public static ExternalTaskResult createResponseForRunning(String result, String detailedStatus, float progress,
            long delayTillNextPoll, Map<String, String> executionContext) {
        ExternalTaskResult taskResult = create(State.RUNNING, result, detailedStatus);
        taskResult.progress = progress;
        taskResult.delayTillNextPoll = delayTillNextPoll;
        taskResult.executionContext = executionContext;
        return taskResult;
    }

    private static ExternalTaskResult create(State state, String result, String detailedStatus) {
        ExternalTaskResult taskResult = new ExternalTaskResult();
        taskResult.state = state;
        taskResult.result = result;
        taskResult.detailedStatus = detailedStatus;
        return taskResult;
    }

    /** Sets an output parameter that later tasks can read. */
    public void setOutputParameter(String key, String value) {
        outputParameters.put(key, value);
    }

    public State getState() {
        return state;
    }

    public String getResult() {
        return result;
    }

    public String getDetailedStatus() {
        return detailedStatus;
    }

    public Float getProgress() {
        return progress;
    }

    public Long getDelayTillNextPoll() {
        return delayTillNextPoll;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public Map<String, String> getOutputParameters() {
        return outputParameters;
    }
}

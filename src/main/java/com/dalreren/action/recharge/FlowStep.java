/*
 * Holds one step of a PayFlowTask flow: its request data (title, url, cookie, payload), a
 * FlowState and a retry counter. Each mark method sets its state, resets the counter to 0 and
 * returns the step for chaining. countRetryOrNotify instead raises the counter and moves to
 * NOTIFY_FINISH once it exceeds 3.
 */
package com.dalreren.action.recharge;

class FlowStep {
    final PayFlowTask owner;
    /**
     * 1--3 重测
     * >3 notification failed finish
     */
    int retryCount;

    public FlowState state;
    String title;
    String url;
    String cookie;
    String payload;

    FlowStep(PayFlowTask owner, String title, String url, String cookie, String payload) {
        this.owner = owner;
        this.retryCount = 0;
        this.state = FlowState.UN_INIT;
        this.title = title;
        this.url = url;
        this.cookie = cookie;
        this.payload = payload;
    }

    FlowStep markRestart() {
        retryCount = 0;
        state = FlowState.RESTART;
        return this;
    }

    FlowStep markRetry() {
        retryCount = 0;
        state = FlowState.RETRY;
        return this;
    }

    FlowStep markFinish() {
        retryCount = 0;
        state = FlowState.FINISH;
        return this;
    }

    FlowStep countRetryOrNotify() {
        // Example: calls one to three give RETRY and clear url; the fourth call makes 4 > 3, sets
        // NOTIFY_FINISH and leaves url as it was.
        if (++retryCount > 3) {
            state = FlowState.NOTIFY_FINISH;
        } else {
            //重试时清空 url
            url = "";
            state = FlowState.RETRY;
        }
        return this;
    }
}

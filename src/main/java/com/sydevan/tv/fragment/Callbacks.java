package com.sydevan.tv.fragment;

/**
 * Receives events with their arguments; {@link #NULL_CALLBACKS} ignores them.
 */
public interface Callbacks {
    /**
     * Event codes are plain ints; the 100s mark navigation/state events and 110–115 actions, so
     * new codes must avoid these values.
     */
    public final static int EVENT_EMPTY_CONTENT=100;
    public final static int EVENT_BACK=101;

    public final static int EVENT_ACTION_GO=110;
    public final static int EVENT_ACTION_1=111;
    public final static int EVENT_ACTION_2=112;
    public final static int EVENT_ACTION_3=113;
    public final static int EVENT_ACTION_4=114;
    public final static int EVENT_ACTION_5=115;

    /**
     * Delivers an event code with two int arguments and an optional object.
     */
    public void onCallback(int event, int status, int id, Object arg);
    
    /**
     * Shared no-op instance to hold instead of null, so callers can invoke onCallback without a
     * null check.
     */
    public final static Callbacks NULL_CALLBACKS = new Callbacks() {
        @Override
        public void onCallback(int event, int status, int id, Object arg) {
        }
    };
}

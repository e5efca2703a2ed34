package controller;

import records.ViewRecord;

/** Handed in by whoever posts TypedRunnable kind 1. */
public interface WebViewController {
    void attach(ViewRecord record, boolean flag);
}

package com.elderix.sdk.tracker.impl;

import com.elderix.sdk.service.Tracker;

public class TrackerImpl implements Tracker {
}

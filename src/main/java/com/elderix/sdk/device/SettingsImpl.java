package com.elderix.sdk.device;

import com.elderix.sdk.service.Settings2;

public class SettingsImpl implements Settings2 {
}

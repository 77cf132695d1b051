// Stand-in for the Flutter generated plugin registrant; this app uses no plugins, so it registers nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}

// Stand-in for the Flutter method call: a method name with its arguments (a Map or a JSONObject).
package io.flutter.plugin.common;

import org.json.JSONObject;

import java.util.Map;

public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            Object value = ((JSONObject) arguments).opt(key);
            // JSONObject.NULL becomes null in this stub. Flutter's MethodCall returns the value of
            // opt as it is, NULL included.
            return value == JSONObject.NULL ? null : (T) value;
        }
        throw new ClassCastException("arguments are neither a Map nor a JSONObject");
    }
}

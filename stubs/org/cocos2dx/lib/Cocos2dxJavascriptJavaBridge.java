/*
 * Stand-in for the Cocos2d-x engine's script bridge, which can't be had here. There is no script
 * engine: evalString prints each script it is given and keeps it for a caller to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static synchronized int evalString(String script) {
        System.out.println("evalString: " + script);
        scripts.add(script);
        return 1;
    }

    public static synchronized List<String> getScripts() {
        return new ArrayList<>(scripts);
    }
}

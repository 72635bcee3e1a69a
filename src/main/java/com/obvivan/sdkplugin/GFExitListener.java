/*
 * Exit result: onExit when the platform handled the exit (the game then quits), onNoExitProvide
 * when the platform has no exit dialog and the game must handle the back press itself.
 */
package com.obvivan.sdkplugin;

public interface GFExitListener {
    void onExit();

    void onNoExitProvide();
}

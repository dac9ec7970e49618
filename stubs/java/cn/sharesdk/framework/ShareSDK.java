// Stand-in for Mob's ShareSDK, which no registry serves. There are no share platforms to set up:
// OnekeyShare hands the content to the system's share chooser instead.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
